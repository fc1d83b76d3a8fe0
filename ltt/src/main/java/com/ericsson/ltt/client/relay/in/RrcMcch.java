/*
 * Fixes a downlink MCCH trace to the PMCH physical channel and the MCH transport channel.
 */
package com.ericsson.ltt.client.relay.in;

/**
 * RRC MCCH message: multicast control.
 */
public class RrcMcch extends AbstractRrcTraceInformation {

    public RrcMcch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PMCH, TransportChannelType.MCH, LogicalChannelType.MCCH);
    }
}
