/*
 * Sends UDP test packets from a chosen local address to a fixed router host and port. The
 * constructor resolves the router and binds the socket, send swaps the data into the same reusable
 * packet, and close releases the socket.
 */
package com.ericsson.ltt.client.viewer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends UDP test packets to a router.
 *
 */
public class UDPTransmitter {
    private final DatagramSocket udpSocket;
    private final DatagramPacket udpPacket;

    public UDPTransmitter(InetAddress address, String routerAddress, int routerPort) throws SocketException,
                                                                                    UnknownHostException {
        InetAddress destAddress = InetAddress.getByName(routerAddress);
        // Port 0 binds an ephemeral port on the given local address.
        udpSocket = new DatagramSocket(0, address);
        udpPacket = new DatagramPacket(new byte[0], 0, destAddress, routerPort);
    }

    public void send(byte[] data) throws IOException {
        // setData(byte[]) also sets the packet length to the whole array, so each send transmits
        // exactly the given bytes.
        udpPacket.setData(data);
        udpSocket.send(udpPacket);
    }

    public void close() {
        udpSocket.close();
    }
}
