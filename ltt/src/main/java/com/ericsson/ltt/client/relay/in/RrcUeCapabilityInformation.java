package com.ericsson.ltt.client.relay.in;

/**
 * RRC UE capability information, sent on the uplink dedicated control channel.
 */
public class RrcUeCapabilityInformation extends AbstractRrcTraceInformation {

    public RrcUeCapabilityInformation() {
        super(Direction.UPLINK, PhysicalChannelType.PUSCH, TransportChannelType.UL_SCH, LogicalChannelType.DCCH);
    }
}
