package com.ericsson.ltt.client.relay.in;

/**
 * RRC BCCH-BCH message: the master information block on the broadcast channel.
 */
public class RrcBcchBch extends AbstractRrcTraceInformation {

    public RrcBcchBch() {
        super(Direction.DOWNLINK, PhysicalChannelType.PBCH, TransportChannelType.BCH, LogicalChannelType.BCCH);
    }
}
