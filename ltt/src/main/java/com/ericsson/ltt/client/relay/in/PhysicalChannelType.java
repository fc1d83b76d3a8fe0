/*
 * Maps physical channel types to byte codes 0x00 through 0x08. getPhysicalChannelType returns the
 * constant whose code matches by a linear scan, and throws IllegalArgumentException for any other
 * code, for example 0x09.
 */
package com.ericsson.ltt.client.relay.in;

public enum PhysicalChannelType {

    PBCH((byte) 0x00),
    PCFICH((byte) 0x01),
    PDCCH((byte) 0x02),
    PHICH((byte) 0x03),
    PDSCH((byte) 0x04),
    PUCCH((byte) 0x05),
    PUSCH((byte) 0x06),
    PRACH((byte) 0x07),
    PMCH((byte) 0x08);
    
    private byte value;
    
    private PhysicalChannelType(byte value) {
        this.value = value;
    }
    
    public byte getValue() {
        return value;
    }
    
    public static PhysicalChannelType getPhysicalChannelType(byte value) {

        for (PhysicalChannelType physicalChannelType : values()) {
            if (physicalChannelType.getValue() == value) {
                return physicalChannelType;
            }
        }
        
        throw new IllegalArgumentException("Invalid PhysicalChannelType value");
    }
}
