/*
 * Maps trace directions to byte codes. getDirection finds the constant by scanning all values. For
 * example, 0x10 gives UPLINK, while 0x30 throws IllegalArgumentException instead of returning
 * null.
 */
package com.ericsson.ltt.client.relay.in;

public enum Direction {

    NOT_APPLICABLE((byte) 0x00),
    UPLINK((byte) 0x10),
    DOWNLINK((byte) 0x20);

    private byte value;

    private Direction(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static Direction getDirection(byte value) {

        for (Direction direction : values()) {
            if (direction.getValue() == value) {
                return direction;
            }
        }

        throw new IllegalArgumentException("Invalid Direction value");
    }
}
