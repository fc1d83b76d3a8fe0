package com.ericsson.ltt.client.relay.in;

/**
 * An S1AP PDU. It travels between the node and the core network, not over the radio, so it has
 * no direction and no radio channels.
 */
public class S1TraceInformation extends TraceInformation {

    @Override
    public Direction getDirection() {
        return Direction.NOT_APPLICABLE;
    }
}
