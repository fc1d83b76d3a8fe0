package com.ericsson.ltt.client.relay.in;

/**
 * RRC DL-DCCH message: downlink dedicated control.
 */
public class RrcDlDcch extends AbstractRrcTraceInformation {

    public RrcDlDcch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.DL_SCH, LogicalChannelType.DCCH);
    }
}
