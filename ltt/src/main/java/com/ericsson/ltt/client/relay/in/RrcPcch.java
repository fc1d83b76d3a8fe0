/*
 * Fixes a downlink paging trace to PDSCH and the PCH transport channel, where the other PDSCH
 * messages here use DL-SCH.
 */
package com.ericsson.ltt.client.relay.in;

/**
 * RRC PCCH message: paging.
 */
public class RrcPcch extends AbstractRrcTraceInformation {

    public RrcPcch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PDSCH, TransportChannelType.PCH, LogicalChannelType.PCCH);
    }
}
