/*
 * Holds the fixed radio description of an RRC trace. Each concrete subclass passes its direction
 * and its physical, transport and logical channel types to the protected constructor. The final
 * fields keep those values for the object's life, and the getters return them unchanged.
 */
package com.ericsson.ltt.client.relay.in;

/**
 * An RRC message: its direction and the physical, transport and logical channels that carry it.
 */
public abstract class AbstractRrcTraceInformation extends TraceInformation {

    private final Direction direction;

    private final PhysicalChannelType physicalChannelType;

    private final TransportChannelType transportChannelType;

    private final LogicalChannelType logicalChannelType;

    protected AbstractRrcTraceInformation(Direction direction,
                                          PhysicalChannelType physicalChannelType,
                                          TransportChannelType transportChannelType,
                                          LogicalChannelType logicalChannelType) {
        this.direction = direction;
        this.physicalChannelType = physicalChannelType;
        this.transportChannelType = transportChannelType;
        this.logicalChannelType = logicalChannelType;
    }

    /**
     * Answers TraceInformation's getDirection with the direction the subclass chose, not one
     * worked out from the message.
     */
    @Override
    public Direction getDirection() {
        return direction;
    }

    public PhysicalChannelType getPhysicalChannelType() {
        return physicalChannelType;
    }

    public TransportChannelType getTransportChannelType() {
        return transportChannelType;
    }

    public LogicalChannelType getLogicalChannelType() {
        return logicalChannelType;
    }
}
