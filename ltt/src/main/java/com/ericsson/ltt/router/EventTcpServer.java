/*
 * Accepts TCP event connections on the event port and gives each one its own EventTcpRouter
 * thread, registering that router's counter with the monitor. The accept loop stops only when
 * opening, binding or accepting throws; the try-with-resources then closes the listening socket.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.LoggerUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;

public class EventTcpServer implements Runnable {

    private final Model model;
    private final Monitor monitor;
    private final InetAddress address;
    private final int eventPort;
    /**
     * Copied into each new router, so it must be set before run starts.
     */
    private boolean verbose;

    public EventTcpServer(final Model model, final Monitor monitor, final InetAddress address, final int eventPort) {
        this.model = model;
        this.monitor = monitor;
        this.address = address;
        this.eventPort = eventPort;
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public void run() {
        try (ServerSocketChannel serverSocketChannel = ServerSocketChannel.open()) {
            serverSocketChannel.configureBlocking(true);
            serverSocketChannel.socket().bind(new InetSocketAddress(address, eventPort));
            do {
                final SocketChannel socketChannel = serverSocketChannel.accept();
                try {
                    final EventTcpRouter router = new EventTcpRouter(model, socketChannel, address);
                    router.setVerbose(verbose);
                    monitor.addTraceCounter(router);
                    new Thread(router).start();
                } catch (final IOException e) {
                    LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to set up event router", e);
                    // Only this connection is dropped; the server keeps accepting.
                    socketChannel.close();
                }
            } while (true);
        } catch (final IOException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to setup tcp server", e);
        }
    }
}
