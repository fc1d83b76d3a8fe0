/*
 * Holds one CPP trace copied out of a receive buffer. parse copies the given number of bytes. It
 * then derives the message text, the timestamp and the location of the binary payload through
 * Convert, and classifies the message into a TraceInformation. relayTrace reports whether
 * classification succeeded. writeData copies only the binary payload slice into an outgoing
 * buffer.
 */
package com.ericsson.ltt.client.relay.in;

import com.ericsson.ltt.client.Convert;

import java.nio.ByteBuffer;

public class EricssonCppTrace {

    /**
     * Private copy of the raw trace bytes, so the source buffer can be reused after parsing.
     */
    private byte[] data;

    private String message;

    private long millisecondsSinceEpoch;

    private int binaryDataLength;

    private int binaryDataOffset;

    private TraceInformation traceInformation;

    protected EricssonCppTrace() {
    }

    public static EricssonCppTrace parse(ByteBuffer buffer, int length) {

        EricssonCppTrace ericssonCppTrace = new EricssonCppTrace();
        ericssonCppTrace.parseData(buffer, length);
        return ericssonCppTrace;
    }
    
    public boolean relayTrace() {
        return traceInformation != null;
    }

    public String getMessage() {
        return message;
    }

    public long getMillisecondsSinceEpoch() {
        return millisecondsSinceEpoch;
    }

    public int getBinaryDataLength() {
        return binaryDataLength;
    }

    public int getBinaryDataOffset() {
        return binaryDataOffset;
    }

    private void parseData(ByteBuffer data, int dataLength) {

        this.data = new byte[dataLength];

        // Reads exactly dataLength bytes from the current position and advances it; it throws
        // BufferUnderflowException if fewer bytes remain.
        data.get(this.data);
        this.message = Convert.getMessage(this.data);
        this.millisecondsSinceEpoch = Convert.getMillisecondsSinceEpoch(this.data);
        this.binaryDataLength = Convert.getBinaryDataLength(this.data);
        this.binaryDataOffset = Convert.getBinaryDataOffset(this.data);

        // Classification runs last because it needs the message and binaryDataLength derived just
        // above.
        this.traceInformation = TraceInformation.extractInformation(message, binaryDataLength);
    }

    public void writeData(ByteBuffer buffer) {

        // Copies binaryDataLength bytes starting at binaryDataOffset within the stored copy; the
        // target buffer must have that much room or BufferOverflowException is thrown.
        buffer.put(data, getBinaryDataOffset(), getBinaryDataLength());
    }

    public TraceInformation getTraceInformation() {
        return traceInformation;
    }
}
