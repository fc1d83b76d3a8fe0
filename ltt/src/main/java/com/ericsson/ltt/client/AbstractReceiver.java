package com.ericsson.ltt.client;

import com.ericsson.ltt.common.LoggerUtility;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.logging.Level;

/**
 * Abstract receiver.
 *
 */
public abstract class AbstractReceiver {

    /*
     * see /usr/include/limits.h for : unsigned short int max = 65535
     */
    public static final int RECV_BUF_SIZE = 65535;

    private final DatagramChannel channel;

    /**
     * Constructor with channel.
     * @param channel c
     */
    public AbstractReceiver(DatagramChannel channel) {
        this.channel = channel;
    }

    /**
     * Activate the receiver.
     * @throws IOException e
     */
    public void activate() throws IOException {
        try {
            process();
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.INFO, "IO error in activate", e);
        }
    }

    private void process() throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(RECV_BUF_SIZE);

        while (true) {
            try {
                receiveTrace(buf, channel);
            } catch (IOException e) {
                LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to receive trace", e);
            }
        }
    }

    /**
     * Receive traces to the log.
     * @param buf b
     * @param channel c
     * @throws IOException e
     */
    protected void receiveTrace(ByteBuffer buf, DatagramChannel channel) throws IOException {
        InetSocketAddress remoteAddress = (InetSocketAddress) channel.receive(buf);

        if (remoteAddress != null) {
            buf.flip();
            if (buf.hasRemaining()) {
                int len = buf.get();

                if (len >= 0 && buf.remaining() >= len + 1 + 4) {
                    byte[] address = new byte[len];
                    buf.get(address);

                    byte traceType = buf.get();
                    int traceLength = buf.getInt();

                    handleTrace(traceType, address, buf, traceLength);
                }
            }
        }

        buf.clear();
    }

    /**
     * Handle trace.
     * @param traceType t
     * @param address a
     * @param buf b
     * @param traceLength l
     * @throws IOException e
     */
    protected abstract void handleTrace(byte traceType, byte[] address, ByteBuffer buf, int traceLength)
            throws IOException;

    public DatagramChannel getChannel() {
        return this.channel;
    }
}
