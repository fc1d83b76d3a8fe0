/*
 * Sends one heartbeat datagram each time the timer fires. Each run builds a heartbeat trace
 * stamped with the next number from the sequence generator it shares with the relay receiver. It
 * serializes the trace into a reusable buffer and sends it to the fixed target. A failed send is
 * logged at INFO and does not end the task, so later periods still send.
 */
package com.ericsson.ltt.client.relay;

import com.ericsson.ltt.client.relay.out.JdsuHeartbeatTrace;
import com.ericsson.ltt.common.LoggerUtility;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.TimerTask;
import java.util.logging.Level;

public class HeartbeatTimerTask extends TimerTask {

    private final DatagramChannel channel;

    private final SocketAddress target;

    /**
     * Allocated once and reused on every run, so each run must leave the buffer positioned for the
     * next write.
     */
    private final ByteBuffer outBuffer = ByteBuffer.allocate(0xffff);

    private final TraceSequenceNumberGenerator traceSequenceNumberGenerator;

    public HeartbeatTimerTask(DatagramChannel channel,
                              SocketAddress target,
                              TraceSequenceNumberGenerator traceSequenceNumberGenerator) {

        this.channel = channel;
        this.target = target;
        this.traceSequenceNumberGenerator = traceSequenceNumberGenerator;
    }

    @Override
    public void run() {

        JdsuHeartbeatTrace heartbeatTrace = new JdsuHeartbeatTrace(traceSequenceNumberGenerator.next());
        heartbeatTrace.write(outBuffer);
        // The flip sets the limit to the serialized length and the position to 0, so send
        // transmits exactly this heartbeat.
        outBuffer.flip();

        try {
            channel.send(outBuffer, target);
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.INFO, "Failed to send heartbeat", e);
        }

        // The rewind sets the position back to 0 so the next run writes from the start of the
        // buffer.
        outBuffer.rewind();
    }
}
