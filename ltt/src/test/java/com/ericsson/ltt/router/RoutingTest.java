/*
 * Drives router parts directly against a Model: a UdpRouter for each trace type, a Session that
 * registers and removes a client, and an EventTcpServer that splits a TCP stream into EVENT
 * traces. Each client is a loopback UDP socket whose ClientInfo, with an optional source address
 * and trace type, goes into the model. receive checks and strips the header in front of each
 * forwarded trace. It returns null after a 500 ms wait, so a test asserts that nothing came by
 * waiting that long.
 */
package com.ericsson.ltt.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.ltt.TestSupport;
import com.ericsson.ltt.remote.ClientInfo;
import com.ericsson.ltt.remote.TraceType;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import org.junit.Test;

public class RoutingTest {

    /**
     * JUnit creates an instance for each test, so each test has its own Model and client count.
     */
    private final Model model = new Model();

    private int startRouter(TraceType type) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the router's channel.
        UdpRouter router = new UdpRouter(type, 0, model, null);
        TestSupport.startDaemon(router::run);
        return router.getDatagramChannel().socket().getLocalPort();
    }

    /**
     * A client socket and the information the client would register with, for the given source.
     */
    private static DatagramSocket client(ClientInfo info, String source, TraceType type) throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // Every receive waits at most 500 ms, after which it returns null.
        socket.setSoTimeout(500);
        info.setUsername("tester");
        info.setAddress((InetSocketAddress) socket.getLocalSocketAddress());
        // A null source or type leaves that filter unset, and the tests expect such a client to
        // get traces of every source or type.
        if (source != null) {
            info.addSource(InetAddress.getByName(source));
        }
        if (type != null) {
            info.addTraceType(type);
        }
        return socket;
    }

    /**
     * The trace the router forwarded, after checking the header it puts before it, or null.
     */
    private static byte[] receive(DatagramSocket socket, String source, TraceType type) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
        // The header is an address length byte with the 4 or 16 address bytes, then the type value
        // byte and an int length, then the trace. remaining must be 0, so nothing may follow the
        // trace.
        byte[] address = new byte[buffer.get()];
        buffer.get(address);
        assertEquals(InetAddress.getByName(source), InetAddress.getByAddress(address));
        assertEquals(type.getValue(), buffer.get());
        byte[] trace = new byte[buffer.getInt()];
        buffer.get(trace);
        assertEquals(0, buffer.remaining());
        return trace;
    }

    @Test
    public void routesEachTraceToTheClientsOfItsSourceAndType() throws Exception {
        int cppPort = startRouter(TraceType.CPP_TRACE_AND_ERROR);
        int hicapPort = startRouter(TraceType.HICAP);
        ClientInfo allInfo = new ClientInfo();
        ClientInfo secondInfo = new ClientInfo();
        ClientInfo hicapInfo = new ClientInfo();
        DatagramSocket all = client(allInfo, null, null);
        DatagramSocket second = client(secondInfo, "127.0.0.2", null);
        DatagramSocket hicap = client(hicapInfo, null, TraceType.HICAP);
        model.add(allInfo);
        model.add(secondInfo);
        model.add(hicapInfo);
        byte[] trace = {1, 2, 3};

        TestSupport.send("127.0.0.1", cppPort, trace);
        assertArrayEquals(trace, receive(all, "127.0.0.1", TraceType.CPP_TRACE_AND_ERROR));
        assertNull(receive(second, "127.0.0.1", TraceType.CPP_TRACE_AND_ERROR));
        assertNull(receive(hicap, "127.0.0.1", TraceType.CPP_TRACE_AND_ERROR));

        // Both clients that match the source get it. hicap is not read here, but had it received
        // this CPP trace, the type check in its next receive would fail.
        TestSupport.send("127.0.0.2", cppPort, trace);
        assertArrayEquals(trace, receive(second, "127.0.0.2", TraceType.CPP_TRACE_AND_ERROR));
        assertArrayEquals(trace, receive(all, "127.0.0.2", TraceType.CPP_TRACE_AND_ERROR));

        TestSupport.send("127.0.0.2", hicapPort, trace);
        assertArrayEquals(trace, receive(hicap, "127.0.0.2", TraceType.HICAP));
        assertArrayEquals(trace, receive(second, "127.0.0.2", TraceType.HICAP));
        assertArrayEquals(trace, receive(all, "127.0.0.2", TraceType.HICAP));
    }

    @Test
    public void closedSessionReceivesNothingMore() throws Exception {
        int port = startRouter(TraceType.RTT_STREAM);
        ClientInfo info = new ClientInfo();
        DatagramSocket socket = client(info, null, null);
        // Here the client is registered only through the session, not through model.add. After
        // close, the count is 0 and nothing more is forwarded.
        Session session = new Session(model, info);
        byte[] trace = {9, 8, 7};

        session.open();
        TestSupport.send("127.0.0.1", port, trace);
        assertArrayEquals(trace, receive(socket, "127.0.0.1", TraceType.RTT_STREAM));

        session.close();
        TestSupport.send("127.0.0.1", port, trace);
        assertNull(receive(socket, "127.0.0.1", TraceType.RTT_STREAM));
        assertEquals(0, model.getClientCount());
    }

    @Test
    public void eventStreamIsPassedOnAndItsFirstEventResentToClientsThatJoinLater() throws Exception {
        int port;
        // Binding a ServerSocket to port 0 and closing it gives a port that is free at that moment
        // for EventTcpServer.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TestSupport.startDaemon(new EventTcpServer(model, new Monitor(model), null, port)::run);
        // Each event begins with a two-byte big-endian length that counts the whole event, 5 and 4
        // here. Written back to back, the two events must still come out as two traces.
        byte[] first = {0, 5, 1, 1, 1};
        byte[] second = {0, 4, 2, 2};

        // The socket is kept in an array so that the awaited lambda can store it.
        Socket[] node = new Socket[1];
        TestSupport.await("the event port", () -> {
            node[0] = new Socket("127.0.0.1", port);
            return true;
        });
        // The early client joins once the router has the connection, before its first event.
        TestSupport.await("the event connection", () -> model.getBufferSizes().containsKey("RECV-0"));
        ClientInfo earlyInfo = new ClientInfo();
        DatagramSocket early = client(earlyInfo, null, null);
        model.add(earlyInfo);
        DataOutputStream out = new DataOutputStream(node[0].getOutputStream());
        out.write(first);
        out.write(second);
        out.flush();
        assertArrayEquals(first, receive(early, "127.0.0.1", TraceType.EVENT));
        assertArrayEquals(second, receive(early, "127.0.0.1", TraceType.EVENT));

        ClientInfo lateInfo = new ClientInfo();
        DatagramSocket late = client(lateInfo, "127.0.0.1", null);
        model.add(lateInfo);
        // The late client gets the first event again, while the early client, which already had
        // it, gets no resend.
        assertArrayEquals(first, receive(late, "127.0.0.1", TraceType.EVENT));
        assertNull(receive(early, "127.0.0.1", TraceType.EVENT));

        // Once the node ends its connection the router closes its side too.
        node[0].shutdownOutput();
        // The timeout makes a connection that stays open fail the read instead of hanging; -1
        // means the router closed its end.
        node[0].setSoTimeout(2000);
        assertEquals(-1, node[0].getInputStream().read());
        node[0].close();
    }
}
