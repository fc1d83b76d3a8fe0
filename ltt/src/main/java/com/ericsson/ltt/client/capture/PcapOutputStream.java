package com.ericsson.ltt.client.capture;

import com.ericsson.ltt.remote.TraceType;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The class is used to create a trace log with pcap format.
 * 
 */
public class PcapOutputStream extends DataOutputStream {

    /**
     * DataOutputStream writes every field big-endian. Readers take the file's byte order from how
     * these magic bytes appear.
     */
    private static final byte[] MAGIC = {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4};
    private static final byte[] IPV4_DESTINATION_ADDRESS = new byte[4];
    private static final byte[] IPV6_DESTINATION_ADDRESS = new byte[16];

    private static final int IPV4_HEADER_LENGTH = 20;
    private static final int IPV6_HEADER_LENGTH = 40;
    private static final int UDP_HEADER_LENGTH = 8;

    public PcapOutputStream(final String filename) throws IOException {
        // The 24-byte file header is written here, so size() starts at 24.
        super(new BufferedOutputStream(new FileOutputStream(filename)));
        createHeader();
    }

    // The header follows the libpcap file format.
    private void createHeader() throws IOException {
        write(MAGIC);
        writeShort(2); // major version
        writeShort(4); // minor version
        writeInt(0); // GMT to local correction
        writeInt(0); // accuracy of timestamps
        writeInt(1600); // max length of captured packets, in octets
        writeInt(101); // data link type is LINKTYPE_RAW
    }

    /**
     * Write a trace to the stream. The type of network package is an UDP
     * package and dynamic headers will be generated for IPv4 and IPv6.
     * 
     * @param traceType
     *            Trace type.
     * @param address
     *            Address of the host where the trace originated from.
     * @param traceBuffer
     *            Traces stored in a ByteBuffer.
     * @param traceSize
     *            Number of bytes used in the ByteBuffer.
     * @throws IOException
     */
    public void write(final byte traceType, final byte[] address, final ByteBuffer traceBuffer, final int traceSize)
            throws IOException {
        // In the record header both lengths are the whole synthetic packet, e.g. an IPv4 trace of
        // 100 bytes gives 20 + 8 + 100 = 128.
        writeInt(0); // These two ints are supposed to be timestamps
        writeInt(0);
        // Any address that is not 16 bytes long gets an IPv4 header.
        final boolean ipv6 = address.length == 16;
        int lengthTraces;
        if (ipv6) {
            lengthTraces = IPV6_HEADER_LENGTH + UDP_HEADER_LENGTH + traceSize;
        } else {
            lengthTraces = IPV4_HEADER_LENGTH + UDP_HEADER_LENGTH + traceSize;
        }
        writeInt(lengthTraces);
        writeInt(lengthTraces);
        if (ipv6) {
            // Version 6 goes in the top four bits, and traffic class and flow label stay zero.
            writeInt(6 << 28); // IPv6
            // The IPv6 payload length excludes the 40-byte fixed header, unlike the IPv4 total
            // length.
            int totalLength = UDP_HEADER_LENGTH + traceSize;
            writeShort(totalLength);
            write(17); // UDP
            write(63); // hop limit
            write(address);
            write(IPV6_DESTINATION_ADDRESS);
        } else {
            write(0x45); // IPv4, header length 5
            write(0); // differentiated services code point
            writeShort(lengthTraces);
            writeShort(0); // id
            writeShort(0); // fragmentation
            write(63); // ttl
            write(17); // UDP
            writeShort(0); // checksum
            write(address);
            write(IPV4_DESTINATION_ADDRESS);
        }
        writeShort(0); // source port, not important.
        // The destination port depends on the trace type.
        writeShort(TraceType.getTraceTypeByValue(traceType).getPort());
        writeShort(UDP_HEADER_LENGTH + traceSize);
        writeShort(0); // checksum, not used

        // payload
        write(traceBuffer.array(), traceBuffer.position(), traceSize);
    }
}
