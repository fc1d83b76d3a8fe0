package com.ericsson.ltt.client.relay.in;

/**
 * RRC UL-CCCH message: uplink common control.
 */
public class RrcUlCcch extends AbstractRrcTraceInformation {

    public RrcUlCcch() {
        super(Direction.UPLINK, PhysicalChannelType.PUSCH, TransportChannelType.UL_SCH, LogicalChannelType.CCCH);
    }
}
