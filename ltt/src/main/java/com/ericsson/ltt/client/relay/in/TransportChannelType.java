/*
 * Maps transport channel types to byte codes 0x00 through 0x05. getTransportChannelType finds the
 * constant by scanning all values, and throws IllegalArgumentException for any code without a
 * match, for example 0x06.
 */
package com.ericsson.ltt.client.relay.in;

public enum TransportChannelType {

    BCH((byte) 0x00),
    DL_SCH((byte) 0x01),
    PCH((byte) 0x02),
    UL_SCH((byte) 0x03),
    RACH((byte) 0x04),
    MCH((byte) 0x05);
    
    private byte value;
    
    private TransportChannelType(byte value) {
        this.value = value;
    }
    
    public byte getValue() {
        return value;
    }
    
    public static TransportChannelType getTransportChannelType(byte value) {

        for (TransportChannelType transportChannelType : values()) {
            if (transportChannelType.getValue() == value) {
                return transportChannelType;
            }
        }
        
        throw new IllegalArgumentException("Invalid TransportChannelType value");
    }
}
