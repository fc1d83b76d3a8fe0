package com.ericsson.ltt.client.relay.in;

/**
 * RRC DL-CCCH message: downlink common control.
 */
public class RrcDlCcch extends AbstractRrcTraceInformation {

    public RrcDlCcch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.DL_SCH, LogicalChannelType.CCCH);
    }
}
