/*
 * Routes events arriving over one accepted TCP connection. Each event is read into the base buffer
 * as a two-byte length followed by the rest, then forwarded like a UDP trace under the
 * connection's remote address. The first event is also kept as a header copy, and modelChanged
 * sends it to clients that join after the connection started. The thread ends when the stream
 * closes or an I/O error occurs, then unregisters and closes both channels.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.IClientInfo;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;

public class EventTcpRouter extends AbstractRouter {

    private static final int RECV_BUF_SIZE = 0xFFFF;
    private final SocketChannel socketChannel;
    private ByteBuffer tcpHeaderBuffer;

    public EventTcpRouter(final Model model, final SocketChannel socketChannel, final InetAddress address)
            throws IOException {
        // Port 0 is passed for this router's own outgoing datagram channel, so the model records
        // its buffer size under RECV-0.
        super(TraceType.EVENT, 0, model, address);
        this.socketChannel = socketChannel;
    }

    @Override
    public void run() {
        try {
            readEvent();
            // Copied before the first sendTrace, which would otherwise clear the buffer.
            saveTcpHeaderEvent();
            // The loop only ends by exception; the IllegalStateException from read means the peer
            // closed the connection.
            do {
                sendTrace(getSourceAddress());
                readEvent();
            } while (true);
        } catch (final IOException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to read/send event", e);
        } catch (final IllegalStateException e) {
            // Stream closed
            LoggerUtility.LOGGER.log(Level.FINEST, "Stream closed", e);
        }
        close();
        try {
            socketChannel.close();
            getDatagramChannel().close();
        } catch (final IOException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to close event connection", e);
        }
    }

    private InetAddress getSourceAddress() {
        return socketChannel.socket().getInetAddress();
    }

    @Override
    public void modelChanged() {
        final InetAddress sourceAddress = getSourceAddress();
        final ClientHandlerList oldClientHandlerList = getClientHandlerList();
        super.modelChanged();
        for (final ClientHandler handler : getClientHandlerList().getClientHandlers(sourceAddress)) {
            for (final IClientInfo client : handler.getClientList()) {
                // Only clients missing from the handler list built before this change get the
                // saved header, and nothing is sent until the first event has been read.
                if (tcpHeaderBuffer != null && !oldClientHandlerList.containsClient(client)) {
                    try {
                        handler.sendToClient(tcpHeaderBuffer, getType(), sourceAddress, client);
                        // sendToClient consumes the header buffer, so it is rewound for the next
                        // new client.
                        tcpHeaderBuffer.rewind();
                    } catch (final IOException e) {
                        LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to send TCP header", e);
                    }
                }
            }

        }
    }

    private void saveTcpHeaderEvent() {
        getByteBuffer().flip();
        tcpHeaderBuffer = ByteBuffer.allocate(getByteBuffer().limit());
        tcpHeaderBuffer.put(getByteBuffer());
        tcpHeaderBuffer.flip();
    }

    private void readEvent() throws IOException {
        final int eventLength = readEventLength();
        readEventBody(eventLength);
    }

    /**
     * The length arrives big-endian, so bytes 0x01 0x02 give (1 << 8) + 2 = 258. It counts from
     * the start of the buffer and so includes these two bytes; the position stays at 2 and
     * readEventBody reads the next 256.
     */
    private int readEventLength() throws IOException {
        read(2);
        getByteBuffer().flip();
        final int highByte = getByteBuffer().get() & 0xFF;
        final int lowByte = getByteBuffer().get() & 0xFF;
        return (highByte << 8) + lowByte;
    }

    private void readEventBody(final int eventLength) throws IOException {
        read(eventLength);
    }

    /**
     * Reads until the buffer holds length bytes counted from its start, with the limit set to
     * length so no bytes of the next event are taken; a return of -1 means the stream closed.
     */
    private void read(final int length) throws IOException {
        long readSize;
        int inBuffer = getByteBuffer().position();
        getByteBuffer().limit(length);
        while (inBuffer != length) {
            readSize = socketChannel.read(getByteBuffer());
            if (readSize == -1) {
                // Stream closed
                throw new IllegalStateException("Stream closed");
            }
            inBuffer += readSize;
        }
    }

    @Override
    protected int getReceiveBufferSize() {
        return RECV_BUF_SIZE;
    }
}
