/*
 * Builds pcap files in memory around hand-made IPv4 and IPv6 UDP packets and feeds each one to a
 * new FileControl with sources shown, comparing the text it prints. The files vary in byte order,
 * link type and destination port. Broken input must end in an IOException or a ViewerException
 * carrying an exact message.
 */
package com.ericsson.ltt.client.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.ltt.TestSupport.Output;
import com.ericsson.ltt.remote.TraceType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Pcap files as other tools write them, read by the viewer's file mode.
 */
public class FileControlTest {

    /**
     * The printed 2057/1543 are bytes 8–9 and bytes 6–7 of this payload read as big-endian shorts,
     * 0x0809 and 0x0607.
     */
    private static final byte[] PAYLOAD = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * An IPv4 or IPv6 and a UDP header to the given port, then the payload.
     */
    private static byte[] udp(boolean ipv6, int port, byte[] payload) {
        // 20 bytes of IPv4 or 40 of IPv6, then 8 of UDP, then the payload: 38 bytes in all for
        // IPv4 with PAYLOAD.
        ByteBuffer packet = ByteBuffer.allocate((ipv6 ? 40 : 20) + 8 + payload.length);
        if (ipv6) {
            // Version 6 goes in the top four bits, then a payload length of UDP header plus
            // payload, next header 17 for UDP and hop limit 64, then source ::1 and an all-zero
            // destination.
            packet.putInt(6 << 28).putShort((short) (8 + payload.length)).put((byte) 17).put((byte) 64);
            packet.put(new byte[15]).put((byte) 1).put(new byte[16]);
        } else {
            packet.put((byte) 0x45).put((byte) 0).putShort((short) packet.capacity()).putInt(0);
            packet.put((byte) 64).put((byte) 17).putShort((short) 0).putInt(0x0A000001).putInt(0x0A000002);
        }
        // Source port is 5000; the destination port is what separates the printed packet from the
        // skipped port-53 one.
        packet.putShort((short) 5000).putShort((short) port).putShort((short) (8 + payload.length)).putShort((short) 0);
        return packet.put(payload).array();
    }

    /**
     * A pcap file in the given byte order and link type, one record for each packet.
     */
    private static byte[] pcap(ByteOrder order, int linkType, byte[]... packets) {
        ByteBuffer file = ByteBuffer.allocate(4096).order(order);
        // The magic number is written in the chosen byte order, so the reader must find the order
        // from it. Then come version 2.4, zero zone and accuracy, snap length 65535 and the link
        // type.
        file.putInt(0xA1B2C3D4).putShort((short) 2).putShort((short) 4).putInt(0).putInt(0).putInt(65535);
        file.putInt(linkType);
        for (byte[] packet : packets) {
            // Each record header gives seconds 1, microseconds 2, and the packet length as both
            // the captured and the original length.
            file.putInt(1).putInt(2).putInt(packet.length).putInt(packet.length).put(packet);
        }
        // Only the written bytes are returned; all the packets must fit in 4096 bytes.
        return Arrays.copyOf(file.array(), file.position());
    }

    private static String read(byte[] file) throws IOException {
        Output output = new Output().install();
        FileControl fileControl = new FileControl();
        fileControl.setShowSource(true);
        fileControl.process(new ByteArrayInputStream(file));
        return output.toString();
    }

    @Test
    public void readsALittleEndianEthernetCapture() throws Exception {
        byte[] ipv4 = udp(false, TraceType.RTT_STREAM.getPort(), PAYLOAD);
        // Link type 1 frames are Ethernet: 12 bytes of addresses, then EtherType 0x0800 for IPv4.
        byte[] frame = ByteBuffer.allocate(14 + ipv4.length).put(new byte[12]).putShort((short) 0x0800).put(ipv4)
                .array();
        byte[] otherPort = ByteBuffer.allocate(14 + ipv4.length).put(new byte[12]).putShort((short) 0x0800)
                .put(udp(false, 53, PAYLOAD)).array();

        // Only one trace is printed, because the port-53 packet ahead of it gives nothing.
        assertEquals("[10.0.0.1] [xxxx-xx-xx xx:xx:xx.xxx] RTTSTREAM 2057/1543 (buf length = 10 bytes)\n"
                + "0000  00 01 02 03 04 05 06 07 08 09                     '..........'      \n",
                read(pcap(ByteOrder.LITTLE_ENDIAN, 1, otherPort, frame)));
    }

    @Test
    public void takesIpv4AndIpv6LinkTypesAndSkipsOthers() throws Exception {
        // Link types 228 and 229 carry bare IPv4 and IPv6 packets; 105 is not taken, so that file
        // prints nothing.
        String ipv4 = read(pcap(ByteOrder.BIG_ENDIAN, 228, udp(false, TraceType.HICAP.getPort(), PAYLOAD)));
        assertTrue(ipv4, ipv4.startsWith("[10.0.0.1] [xxxx-xx-xx xx:xx:xx.xxx] HICAP"));
        String ipv6 = read(pcap(ByteOrder.BIG_ENDIAN, 229, udp(true, TraceType.HICAP.getPort(), PAYLOAD)));
        assertTrue(ipv6, ipv6.startsWith("[0:0:0:0:0:0:0:1] [xxxx-xx-xx xx:xx:xx.xxx] HICAP"));
        assertEquals("", read(pcap(ByteOrder.BIG_ENDIAN, 105, udp(false, TraceType.HICAP.getPort(), PAYLOAD))));
    }

    @Test
    public void endsWithAnErrorOnWhatIsNoPcapFile() throws Exception {
        byte[] file = pcap(ByteOrder.BIG_ENDIAN, 228, udp(false, TraceType.HICAP.getPort(), PAYLOAD));
        // 3C3F786D is the first four characters of the XML text read as a big-endian int. The
        // single record is 38 bytes, so cutting the file's last byte leaves 37.
        String[] messages = {"Not a pcap file: magic number 3C3F786D", "The pcap record is cut short: 37 of 38 bytes"};
        byte[][] files = {"<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes(), Arrays.copyOf(file, file.length - 1)};
        for (int i = 0; i < files.length; i++) {
            try {
                read(files[i]);
                fail(messages[i]);
            } catch (IOException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }

        Properties properties = TraceViewer.parseCommandLineOptions(new String[] {"-f", "missing.pcap"});
        try {
            // A missing file fails in activateViewer with a ViewerException whose message starts
            // with the path.
            TraceViewer.activateViewer(properties, null);
            fail();
        } catch (ViewerException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("missing.pcap"));
        }
    }
}
