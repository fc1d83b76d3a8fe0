package com.ericsson.ltt.client.relay.in;

/**
 * RRC BCCH-DL-SCH message: system information on the downlink shared channel.
 */
public class RrcBcchDlSch extends AbstractRrcTraceInformation {

    public RrcBcchDlSch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.DL_SCH, LogicalChannelType.BCCH);
    }
}
