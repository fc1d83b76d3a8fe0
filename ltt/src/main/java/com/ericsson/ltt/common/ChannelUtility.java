package com.ericsson.ltt.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Opens the UDP channels that the router and the clients receive on.
 */
public final class ChannelUtility {

    private ChannelUtility() {
    }

    /**
     * A blocking channel bound to the address and port: a null address means all addresses, port 0
     * any free port.
     */
    public static DatagramChannel create(final InetAddress address, final int port) throws IOException {
        final DatagramChannel channel = DatagramChannel.open();
        channel.configureBlocking(true);
        channel.socket().bind(new InetSocketAddress(address, port));
        return channel;
    }
}
