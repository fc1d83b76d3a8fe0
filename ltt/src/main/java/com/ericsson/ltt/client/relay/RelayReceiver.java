/*
 * Relays CPP trace-and-error traces from the inherited receive path to a target address.
 * handleTrace drops every other trace type and splits a long trace into at most two pieces.
 * sendTrace parses each piece into an EricssonCppTrace. A piece with a recognized message is
 * wrapped in a JdsuDataTrace carrying the next shared sequence number and the eNB address, and
 * sent on the channel. The output buffer is reused and cleared after every piece.
 */
package com.ericsson.ltt.client.relay;

import com.ericsson.ltt.client.AbstractReceiver;
import com.ericsson.ltt.client.Decoder;
import com.ericsson.ltt.client.relay.in.EricssonCppTrace;
import com.ericsson.ltt.client.relay.out.JdsuDataTrace;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class RelayReceiver extends AbstractReceiver {

    /**
     * Maximum length handed to a single sendTrace. If the trace is longer
     * than MAX_SINGLE_TRACE_LENGTH, a second sendTrace is done with the
     * remaining length.
     */
    private static final int MAX_SINGLE_TRACE_LENGTH = Decoder.CTE_LENGTH;

    private final ByteBuffer outBuffer = ByteBuffer.allocate(0xffff);

    private final TraceSequenceNumberGenerator traceSequenceNumberGenerator;

    /**
     * Null until setTarget is called; it must be set before any trace is sent.
     */
    private SocketAddress socketAddress;

    public RelayReceiver(DatagramChannel channel,
                         TraceSequenceNumberGenerator traceSequenceNumberGenerator) {

        super(channel);

        this.traceSequenceNumberGenerator = traceSequenceNumberGenerator;
    }

    @Override
    protected void handleTrace(byte traceType,
                               byte[] enbAddress,
                               ByteBuffer traceData,
                               int traceLength) throws IOException {

        if (traceType != TraceType.CPP_TRACE_AND_ERROR.getValue()) {
            return;
        }

        // Both calls read from the same traceData in order, because parsing advances its position.
        // With traceLength = MAX_SINGLE_TRACE_LENGTH + 10, the first call takes
        // MAX_SINGLE_TRACE_LENGTH bytes and the second takes the remaining 10.
        sendTrace(enbAddress, traceData, Math.min(traceLength, MAX_SINGLE_TRACE_LENGTH));

        if (traceLength > MAX_SINGLE_TRACE_LENGTH) {
            sendTrace(enbAddress, traceData, traceLength - MAX_SINGLE_TRACE_LENGTH);
        }
    }

    private void sendTrace(byte[] enbAddress, ByteBuffer traceData, int traceLength) throws IOException {

        EricssonCppTrace ericssonCppTrace = EricssonCppTrace.parse(traceData, traceLength);

        // A piece whose message is not recognized is not sent and consumes no sequence number.
        if (ericssonCppTrace.relayTrace()) {

            JdsuDataTrace jdsuDataTrace = new JdsuDataTrace(traceSequenceNumberGenerator.next(), ericssonCppTrace);
            jdsuDataTrace.setEnbAddress(enbAddress);
            jdsuDataTrace.write(outBuffer);
            outBuffer.flip();
            getChannel().send(outBuffer, socketAddress);
        }
        // Clearing runs whether or not anything was sent, so the next piece always writes from
        // position 0 with full capacity.
        outBuffer.clear();
    }

    public void setTarget(SocketAddress socketAddress) {
        this.socketAddress = socketAddress;
    }
}
