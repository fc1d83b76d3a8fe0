/*
 * Sends one received trace to a group of clients as datagrams. Each payload is framed with its
 * source address, trace type and length in a reusable buffer, then sent from the channel given by
 * setDatagramChannel, which must be set before any send.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.remote.IClientInfo;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

public class ClientHandler {

    private final ByteBuffer data;
    private final List<IClientInfo> clients = new ArrayList<>();
    private DatagramChannel channel;

    public ClientHandler(final int bufferSize) {
        data = ByteBuffer.allocate(bufferSize);
    }

    public void add(final IClientInfo client) {
        clients.add(client);
    }

    public boolean containsClient(final IClientInfo client) {
        return clients.contains(client);
    }

    public List<IClientInfo> getClientList() {
        return clients;
    }

    public void setDatagramChannel(final DatagramChannel channel) {
        this.channel = channel;
    }

    public void send(final ByteBuffer buffer, final TraceType type, final InetAddress address) throws IOException {
        sendToClientList(buffer, type, address, clients);
    }

    public void sendToClient(final ByteBuffer buffer, final TraceType type, final InetAddress address,
            final IClientInfo client) throws IOException {
        final List<IClientInfo> list = new ArrayList<>();
        list.add(client);
        sendToClientList(buffer, type, address, list);
    }

    /**
     * Frame layout is one byte of address length, the address bytes, one type byte, a four-byte
     * big-endian payload length, then the payload. For an IPv4 source with 100 payload bytes that
     * is 1+4+1+4+100 = 110 bytes. Copying the payload advances buffer to its limit.
     */
    public void sendToClientList(final ByteBuffer buffer, final TraceType type, final InetAddress address,
            final List<IClientInfo> clientList) throws IOException {
        final byte[] addressBytes = address.getAddress();
        data.put((byte) addressBytes.length);
        data.put(addressBytes);
        data.put(type.getValue());
        data.putInt(buffer.limit());
        data.put(buffer);
        data.flip();
        for (final IClientInfo client : clientList) {
            // A client whose trace types are null or empty receives every type.
            if (client.getTraceTypes() == null || client.getTraceTypes().isEmpty()
                    || client.getTraceTypes().contains(type)) {
                channel.send(data, client.getAddress());
                // send advances data to its limit, so it is rewound before the next client.
                data.rewind();
            }
        }
        data.clear();
    }
}
