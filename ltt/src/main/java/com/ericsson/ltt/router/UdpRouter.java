/*
 * Forwards UDP trace datagrams. The constructors hand the trace type, port (by default the type's
 * own port), model and local address to AbstractRouter. run loops forever, receiving each datagram
 * into the inherited buffer and passing the sender's address to sendTrace.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.logging.Level;

public class UdpRouter extends AbstractRouter {

    private static final int RECV_BUF_SIZE = 4096;

    public UdpRouter(TraceType type, Model model, InetAddress inetAddress)
            throws IOException {
        super(type, type.getPort(), model, inetAddress);
    }
    public UdpRouter(TraceType type, int port, Model model, InetAddress inetAddress)
            throws IOException {
        super(type, port, model, inetAddress);
    }
  
    @Override
    public void run() {
        // Never returns; an IOException from receive or sendTrace is logged and the loop continues
        // with the next datagram.
        while (true) {
            try {
                InetSocketAddress remote = (InetSocketAddress) getDatagramChannel()
                        .receive(getByteBuffer());
                // DatagramChannel.receive returns null when a non-blocking channel has no datagram
                // waiting.
                if (remote != null) {
                    sendTrace(remote.getAddress());
                }
            } catch (IOException e) {
                LoggerUtility.LOGGER.log(Level.SEVERE,
                        "Failed to send trace", e);
            }
        }
    }

    @Override
    protected int getReceiveBufferSize() {
        return RECV_BUF_SIZE;
    }
}
