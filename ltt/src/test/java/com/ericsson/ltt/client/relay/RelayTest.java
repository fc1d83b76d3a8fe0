/*
 * Starts one router and one TraceRelay on daemon threads for the whole class. The relay is given
 * the test's loopback socket, on a free port, through -ta and -tp, and the setup waits until the
 * router counts the relay as a viewer. Both tests read that one socket, and heartbeats keep
 * arriving between data frames, so receive drops frames of the kind not asked for.
 */
package com.ericsson.ltt.client.relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ericsson.ltt.TestSupport;
import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.remote.TraceType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The relay against a router in this JVM, with the test as the analyser.
 */
public class RelayTest {

    /**
     * The timeout makes receive throw if no frame arrives within TIMEOUT_MS, so a missing frame
     * fails the test instead of hanging it.
     */
    private static DatagramSocket analyser;

    @BeforeClass
    public static void startRouterAndRelay() throws Exception {
        ISessionFactory router = TestSupport.startRouter();
        analyser = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        analyser.setSoTimeout((int) TestSupport.TIMEOUT_MS);
        TestSupport.startDaemon(() -> TraceRelay.main(new String[] {"-m", "127.0.0.1", "-ta", "127.0.0.1",
            "-tp", String.valueOf(analyser.getLocalPort()), "-H", "300"}));
        TestSupport.awaitViewers(router, 1);
    }

    /**
     * The next frame of the kind asked for, after checking that its length field is its length.
     */
    private static ByteBuffer receive(boolean data) throws Exception {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            analyser.receive(packet);
            // Copying only the datagram's length makes limit the frame length, which the length
            // field at offset 2 is checked against.
            ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(packet.getData(), packet.getLength()));
            assertEquals(4, frame.get(0));
            assertEquals(frame.limit(), frame.getShort(2));
            // Bit 0x40 of byte 1 marks a data frame, so heartbeats are skipped when data is asked
            // for, and data frames are skipped when a heartbeat is asked for.
            if (((frame.get(1) & 0x40) != 0) == data) {
                return frame;
            }
        }
    }

    @Test
    public void relaysRrcAndS1TracesOfTheMonitoredSourceAsDataFrames() throws Exception {
        TestSupport.send("127.0.0.2", TraceType.CPP_TRACE_AND_ERROR.getPort(),
                TestSupport.cppRecord("enb", "RRCDL_DCCH_Message from another node,", new byte[] {1}));
        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR, TestSupport.cppRecord("enb", "no kind", new byte[] {1}));
        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR,
                TestSupport.cppRecord("enb", "S1AP PDU without data", new byte[0]));
        TestSupport.send(TraceType.HICAP, TestSupport.cppRecord("enb", "RRCDL_DCCH_Message", new byte[] {1}));
        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR, TestSupport.cppRecord("enb",
                "RRCDL_DCCH_Message CellId 12, RacUeRef 7, rest", new byte[] {10, 11, 12}));

        ByteBuffer frame = receive(true);
        // 41 is the 23 bytes before offset 23 plus the 18 compared below.
        assertEquals(41, frame.limit());
        assertEquals(5, frame.get(4));
        assertEquals((byte) 0x90, frame.get(5));
        // Offset 9 holds the source address as an int, here 127.0.0.1.
        assertEquals(0x7F000001, frame.getInt(9));
        assertEquals(0x40 | 0x10 | 0x08, frame.get(13));
        assertEquals(0x20, frame.get(14));
        // The seconds are read as unsigned and must be within 10 of the clock.
        long seconds = frame.getInt(15) & 0xFFFFFFFFL;
        assertEquals(System.currentTimeMillis() / 1000, seconds, 10);
        byte[] rest = new byte[frame.limit() - 23];
        frame.position(23).get(rest);
        assertArrayEquals(new byte[] {8, 0, 12, 4, 0, 0, 7, 0x40, 4, 0x70, 4, 1, 2, 0, 3, 10, 11, 12}, rest);

        // Two 656-byte records, each the size of one cppRecord, sent in one datagram give two data
        // frames in record order, the S1 one first.
        byte[] twoRecords = new byte[2 * 656];
        ByteBuffer.wrap(twoRecords).put(TestSupport.cppRecord("enb", "S1AP PDU first", new byte[] {5, 6}))
                .put(TestSupport.cppRecord("enb", "RRCUL_CCCH_Message second", new byte[] {7}));
        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR, twoRecords);
        frame = receive(true);
        assertEquals(0x40, frame.get(13));
        assertEquals(0x00, frame.get(14));
        // array() is indexed absolutely because receive wraps a fresh copy that starts at offset
        // 0.
        assertArrayEquals(new byte[] {0x40, 23, 0, 2, 5, 6}, Arrays.copyOfRange(frame.array(), 23, 29));
        frame = receive(true);
        assertEquals(0x10, frame.get(14));
        assertArrayEquals(new byte[] {0x40, 4, 0x70, 6, 3, 1, 0, 1, 7}, Arrays.copyOfRange(frame.array(), 23, 32));
    }

    @Test
    public void sendsHeartbeatsNumberedFromTheSharedCounter() throws Exception {
        // The first heartbeat only supplies the number to compare the next one with.
        ByteBuffer first = receive(false);
        ByteBuffer second = receive(false);
        // A heartbeat is 24 bytes long and ends in a single 0 at offset 23.
        assertEquals(24, second.limit());
        assertEquals(0x40, second.get(13));
        assertEquals(0x00, second.get(14));
        assertEquals(0, second.get(23));
        // Consecutive heartbeats take consecutive numbers modulo 64, so 63 is followed by 0.
        assertEquals((first.get(1) + 1) % 64, second.get(1));
    }
}
