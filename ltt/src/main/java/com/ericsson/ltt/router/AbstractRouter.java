/*
 * Base for the router threads: a subclass fills the shared receive buffer, then calls sendTrace,
 * which frames the bytes and forwards them to the clients the model maps to the sending address.
 * The router registers itself as a model listener. Each client change swaps in a freshly built
 * ClientHandlerList, wired to this router's datagram channel, while the receiving thread keeps
 * reading through the volatile reference. Subclasses call close when they stop so the model drops
 * the listener.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.ChannelUtility;
import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

public abstract class AbstractRouter implements Runnable, IModelChangeListener, IEventCounter {

    /**
     * Static, so the "Received trace from" line is printed once per source address across every
     * router in the process, not once per router.
     */
    private static Set<InetAddress> sources = Collections.synchronizedSet(new HashSet<InetAddress>());
    private final TraceType type;
    private final DatagramChannel datagramChannel;
    private final ByteBuffer byteBuffer;
    private final Model model;
    /**
     * Replaced from the thread that changes the model while the router thread reads it, so
     * volatile makes the new snapshot visible to the reader.
     */
    private volatile ClientHandlerList clientHandlerList;
    private long traceCount;
    private boolean verbose;

    public AbstractRouter(final TraceType type, final int port, final Model model, final InetAddress address)
            throws IOException {
        this.type = type;
        this.model = model;
        traceCount = 0;
        // getReceiveBufferSize is called here, before subclass constructors run, so overrides must
        // not depend on subclass instance fields.
        byteBuffer = ByteBuffer.allocate(getReceiveBufferSize());
        datagramChannel = ChannelUtility.create(address, port);
        // Handlers are built before the listener is registered, so clientHandlerList is never null
        // once the constructor returns.
        updateClientHandlers();
        this.model.addModelChangeListener(this);
        try {
            LoggerUtility.LOGGER.log(Level.INFO,
                    String.format("RECV_SIZE %s = %d",
                                            datagramChannel.socket().getLocalSocketAddress(),
                                            datagramChannel.socket().getReceiveBufferSize()));
            // Records the size the socket actually reports, keyed by "RECV-" plus the port, for
            // example RECV-0 for a TCP event router.
            this.model.setBufferSize("RECV-" + port, datagramChannel.socket().getReceiveBufferSize());
        } catch (final SocketException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to set buffer size", e);
        }
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public abstract void run();

    protected void close() {
        model.removeModelChangeListener(this);
    }

    protected TraceType getType() {
        return type;
    }

    protected abstract int getReceiveBufferSize();

    /**
     * Expects byteBuffer in write mode, with its position at the end of the received bytes; flip
     * turns that into the readable range.
     */
    protected void sendTrace(final InetAddress address) throws IOException {
        // The check outside the lock skips locking for sources already seen; the second check
        // inside stops two routers printing the same new address.
        if (verbose && !sources.contains(address)) {
            synchronized (sources) {
                if (!sources.contains(address)) {
                    System.out.println();
                    System.out.println("Received trace from: " + address.toString().substring(1));
                    sources.add(address);
                }
            }
        }
        byteBuffer.flip();
        // Read once, so both sends use the same handler snapshot even if modelChanged replaces it
        // during the call.
        final ClientHandlerList handlers = clientHandlerList;
        if (handlers.hasAddressHandler(address)) {
            handlers.getAddressHandler(address).send(byteBuffer, type, address);
            // Sending consumes the buffer up to its limit, so rewind lets the generic handler send
            // the same bytes again.
            byteBuffer.rewind();
        }
        if (handlers.hasGenericListeners()) {
            handlers.getGenericHandler().send(byteBuffer, type, address);
        }
        traceCount++;
        // Empties the buffer for the subclass's next read.
        byteBuffer.clear();
    }

    @Override
    public void modelChanged() {
        updateClientHandlers();
    }

    private void updateClientHandlers() {
        final ClientHandlerList handlers = model.generateHandlers(getReceiveBufferSize());
        handlers.setDatagramChannel(datagramChannel);
        clientHandlerList = handlers;
    }

    protected ClientHandlerList getClientHandlerList() {
        return clientHandlerList;
    }

    @Override
    public long getEventCount() {
        return traceCount;
    }

    protected DatagramChannel getDatagramChannel() {
        return datagramChannel;
    }

    protected ByteBuffer getByteBuffer() {
        return byteBuffer;
    }
}
