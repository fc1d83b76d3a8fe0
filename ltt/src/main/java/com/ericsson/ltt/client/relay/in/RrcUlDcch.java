package com.ericsson.ltt.client.relay.in;

/**
 * RRC UL-DCCH message: uplink dedicated control.
 */
public class RrcUlDcch extends AbstractRrcTraceInformation {

    public RrcUlDcch() {
        super(Direction.UPLINK, PhysicalChannelType.PUSCH, TransportChannelType.UL_SCH, LogicalChannelType.DCCH);
    }
}
