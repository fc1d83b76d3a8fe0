/*
 * Serializes one trace frame into a ByteBuffer as a 15-byte generic header, an 8-byte time
 * section, then a body written by the subclass. write fixes that order. Subclasses supply the
 * control flag, presence flags, direction, timestamp and body length that are used while the
 * header is written. The length in the header is computed from getSubclassFrameLength before any
 * body byte exists, so that value must match what writeData writes. The eNB address stays four
 * zero bytes until setEnbAddress is called.
 */
package com.ericsson.ltt.client.relay.out;

import com.ericsson.ltt.client.relay.in.Direction;

import java.nio.ByteBuffer;

public abstract class AbstractJdsuTrace {

    private static final int VERSION = 4;
    private static final int ERICSSON_VENDOR_ID = 5;

    private static final int LENGTH_GENERIC_SECTION = 15;
    private static final int LENGTH_SYSTEM_TIME_SECTION = 8;

    private final int traceSequenceNumber;
    /**
     * Always exactly 4 bytes long, so the generic section stays 15 bytes.
     */
    private final byte[] enbAddress = new byte[4];

    public AbstractJdsuTrace(int traceSequenceNumber) {
        this.traceSequenceNumber = traceSequenceNumber;
    }

    public void setEnbAddress(byte[] enbAddress) {
        // A shorter array replaces only the leading bytes. One longer than 4 makes arraycopy
        // throw.
        System.arraycopy(enbAddress, 0, this.enbAddress, 0, enbAddress.length);
    }

    public void write(ByteBuffer buffer) {
        // Header, time and body must go out in this order, since the frame has no per-section tags
        // for the header and time parts.
        addGenericInformation(buffer);
        addSystemTime(buffer);
        writeData(buffer);
    }

    protected abstract void writeData(ByteBuffer buffer);

    protected abstract boolean isControlTrace();

    protected abstract long getTimeInMillisecondsSinceEpoch();

    protected abstract Direction getDirection();

    protected abstract int getSubclassFrameLength();

    protected abstract boolean hasCellId();

    protected abstract boolean hasUeIdentity();

    private void addGenericInformation(ByteBuffer buffer) {
        buffer.put((byte) VERSION);
        if (isControlTrace()) {
            // Control frames keep the sequence number's low byte as is. Data frames set bit 0x40
            // on it.
            buffer.put((byte) traceSequenceNumber);
        } else {
            buffer.put((byte) (0x40 | traceSequenceNumber));
        }
        // The length is computed before the body is written, e.g. a heartbeat gives 15 + 8 + 1 =
        // 24.
        buffer.putShort((short) getFrameLength());
        buffer.put((byte) ERICSSON_VENDOR_ID);
        buffer.put((byte) 0x90);
        buffer.put(new byte[3]);
        buffer.put(enbAddress);

        // Bit 0x40 is always set. A data trace with both a cell id and a UE identity gives 0x40 |
        // 0x10 | 0x08 = 0x58.
        byte presenceFlags = 0x40;
        if (hasCellId()) {
            presenceFlags |= 0x10;
        }
        if (hasUeIdentity()) {
            presenceFlags |= 0x08;
        }
        buffer.put(presenceFlags);
        buffer.put(getDirection().getValue());
    }

    private void addSystemTime(ByteBuffer buffer) {
        long sinceEpoch = getTimeInMillisecondsSinceEpoch();
        // For 1500 ms this gives 1 second and 500 * 1,000,000 = 500,000,000 nanoseconds.
        int seconds = (int) (sinceEpoch / 1000);
        int nanoseconds = (int) ((sinceEpoch % 1000) * 1000000);
        buffer.putInt(seconds);
        buffer.putInt(nanoseconds);
    }

    private int getFrameLength() {
        // 15 + 8 plus the body length.
        return LENGTH_GENERIC_SECTION + LENGTH_SYSTEM_TIME_SECTION
                + getSubclassFrameLength();
    }

}
