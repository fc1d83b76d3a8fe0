package com.ericsson.ltt.client.relay.in;

/**
 * RRC system information block type 1, broadcast on the downlink shared channel.
 */
public class RrcSystemInformationBlockType1 extends AbstractRrcTraceInformation {

    public RrcSystemInformationBlockType1() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.DL_SCH, LogicalChannelType.BCCH);
    }
}
