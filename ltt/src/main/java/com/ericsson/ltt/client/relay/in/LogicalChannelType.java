/*
 * Maps logical channel types to byte codes 0x00 through 0x06. getLogicalChannelType finds the
 * constant by a linear scan over values(), and throws IllegalArgumentException for any unmatched
 * code such as 0x07.
 */
package com.ericsson.ltt.client.relay.in;

public enum LogicalChannelType {

    BCCH((byte) 0x00),
    CCCH((byte) 0x01),
    DCCH((byte) 0x02),
    DTCH((byte) 0x03),
    PCCH((byte) 0x04),
    MCCH((byte) 0x05),
    MTCH((byte) 0x06);
    
    private byte value;
    
    private LogicalChannelType(byte value) {
        this.value = value;
    }
    
    public byte getValue() {
        return value;
    }
    
    public static LogicalChannelType getLogicalChannelType(byte value) {

        for (LogicalChannelType logicalChannelType : values()) {
            if (logicalChannelType.getValue() == value) {
                return logicalChannelType;
            }
        }
        
        throw new IllegalArgumentException("Invalid LogicalChannelType value");
    }
}
