package com.ericsson.ltt.client.relay.in;

/**
 * RRC handover command, sent on the downlink dedicated control channel.
 */
public class RrcHandoverCommand extends AbstractRrcTraceInformation {

    public RrcHandoverCommand() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.DL_SCH, LogicalChannelType.DCCH);
    }
}
