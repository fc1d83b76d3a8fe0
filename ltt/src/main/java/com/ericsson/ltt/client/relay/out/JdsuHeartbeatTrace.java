/*
 * Builds a control frame with no cell or UE sections and direction NOT_APPLICABLE. It is stamped
 * with the clock time at write and has a single zero body byte, giving 15 + 8 + 1 = 24 bytes.
 */
package com.ericsson.ltt.client.relay.out;

import com.ericsson.ltt.client.relay.in.Direction;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class JdsuHeartbeatTrace extends AbstractJdsuTrace {

    private static final int LENGTH_DATA_SECTION = 1;

    public JdsuHeartbeatTrace(int traceSequenceNumber) {
        super(traceSequenceNumber);
    }

    @Override
    protected long getTimeInMillisecondsSinceEpoch() {
        // Read each time write runs, so the stamp is the moment of serialization.
        return Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void writeData(ByteBuffer buffer) {
        buffer.put((byte) 0);
    }

    @Override
    protected boolean isControlTrace() {
        // True, so the sequence byte is written without the 0x40 bit.
        return true;
    }

    @Override
    protected boolean hasCellId() {
        return false;
    }

    @Override
    protected boolean hasUeIdentity() {
        return false;
    }

    @Override
    protected Direction getDirection() {
        return Direction.NOT_APPLICABLE;
    }

    @Override
    protected int getSubclassFrameLength() {
        return LENGTH_DATA_SECTION;
    }

}
