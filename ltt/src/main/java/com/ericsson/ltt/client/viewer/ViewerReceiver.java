/*
 * Receives trace datagrams in viewer mode and hands each one to a TraceWriter that it owns.
 * handleTrace copies the packet bytes out of the shared buffer before writing them, and the two
 * setters only configure that writer.
 */
package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.client.AbstractReceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * ViewerReceiver is an {@link AbstractReceiver} extension that recieves traces when in the TraceViewer case.
 *
 */
public class ViewerReceiver extends AbstractReceiver {
    private final TraceWriter traceWriter = new TraceWriter();

    public ViewerReceiver(DatagramChannel channel) {
        super(channel);
    }

    @Override
    @SuppressWarnings({"PMD.UseArraysAsList"})
    protected void handleTrace(byte traceType, byte[] sourceAddressOctets, ByteBuffer buffer, int packetLength)
        throws IOException {
        byte[] traceBytes = new byte[packetLength];
        // Reads packetLength bytes from the buffer's current position and moves the position
        // forward; if fewer bytes remain, ByteBuffer throws BufferUnderflowException.
        buffer.get(traceBytes);

        traceWriter.write(traceType, sourceAddressOctets, traceBytes);
    }

    public void setTraceOutputStream(OutputStream traceOutputStream) {
        traceWriter.setTraceOutputStream(traceOutputStream);
    }

    public void setShowSource(boolean showSource) {
        traceWriter.setShowSource(showSource);
    }
}
