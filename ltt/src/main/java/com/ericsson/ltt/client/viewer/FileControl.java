/*
 * Reads pcap events from a stream and strips the link, IP and UDP headers off each packet. UDP
 * payloads whose destination port maps to a known TraceType go to a TraceWriter on System.out,
 * together with the source IP address. process configures the writer and reports usage before the
 * first event is read, so setShowSource must be called before process to take effect. Each parse
 * method consumes exactly the header bytes it handles from the packet's stream, so the next method
 * starts at its own header.
 */
package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.pcap.PcapEvent;
import com.ericsson.ltt.pcap.PcapReader;
import com.ericsson.ltt.remote.TraceType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileControl {

    /**
     * Covers the two 6-byte MAC addresses. The 2-byte EtherType is read separately.
     */
    private static final int ETHERNET_HEADER_LENGTH = 12;
    private static final int IPV4_MIN_HEADER_LENGTH = 20;
    private static final int IPV6_HEADER_LENGTH = 40;
    private static final int UDP_HEADER_LENGTH = 8;

    private final TraceWriter traceWriter = new TraceWriter();
    private boolean showSource;

    public void process(InputStream inputStream) throws IOException {
        PcapReader pcapReader = new PcapReader(inputStream);
        beforeProcess();
        PcapEvent event;
        // readEvent returns null at the end of the capture, which ends the loop.
        while ((event = pcapReader.readEvent()) != null) {
            handleTrace(event);
        }
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }

    private void beforeProcess() {
        traceWriter.setTraceOutputStream(System.out);
        traceWriter.setShowSource(showSource);
        TraceToolsUsage.report();
    }

    private void handleTrace(PcapEvent event) throws IOException {
        ByteArrayInputStream inputStream = event.getByteArrayInputStream();
        // Each event has its own byte stream, so a packet left partly read does not affect the
        // next one.
        switch (event.getLinkType()) {
        case ETHERNET:
            parseEthernet(inputStream);
            break;

        case IPV4:
            parseIpv4(inputStream);
            break;

        case IPV6:
            parseIpv6(inputStream);
            break;

        default:
            // Ignore
            break;
        }
    }

    private void parseEthernet(InputStream inputStream) throws IOException {
        readData(inputStream, ETHERNET_HEADER_LENGTH);
        // Big-endian EtherType. 0x0800 is IPv4 and 0x86dd is IPv6. Any other type is skipped.
        int type = (inputStream.read() << 8) + inputStream.read();
        switch (type) {
        case 0x0800:
            parseIpv4(inputStream);
            break;
        case 0x86dd:
            parseIpv6(inputStream);
            break;
        }
    }

    private void parseIpv4(InputStream inputStream) throws IOException {
        // The low nibble of the first byte is the header length in 32-bit words. For example 0x45
        // gives 5 * 4 = 20.
        int ipHeaderLength = (inputStream.read() & 0xF) * 4;
        if (ipHeaderLength < IPV4_MIN_HEADER_LENGTH) {
            throw new IOException("Invalid IPv4 header length "
                    + ipHeaderLength);
        }
        // The first byte is already consumed, so the array is offset by one from the header. Index
        // 8 is the protocol field, and indices 11 to 14 are the source address. Options are
        // consumed as part of this read.
        byte[] ipHeaderBytes = readData(inputStream, ipHeaderLength - 1);
        switch (ipHeaderBytes[8]) {
        case 0x11:
            // Protocol 0x11 is UDP. 0x29 (41) carries an encapsulated IPv6 packet, which is parsed
            // next.
            parseUdp(inputStream, Arrays.copyOfRange(ipHeaderBytes, 11, 11 + 4));
            break;

        case 0x29:
            parseIpv6(inputStream);
            break;
        }
    }

    private void parseIpv6(InputStream inputStream) throws IOException {
        // In the fixed 40-byte IPv6 header, byte 6 is the next header field and bytes 8 to 23 are
        // the source address.
        byte[] ipv6HeaderBytes = readData(inputStream, IPV6_HEADER_LENGTH);
        if (ipv6HeaderBytes[6] == 0x11) {
            parseUdp(inputStream,
                    Arrays.copyOfRange(ipv6HeaderBytes, 8, 8 + 16));
        }
    }

    private void parseUdp(InputStream inputStream, byte[] address)
            throws IOException {
        // Skips the source port.
        inputStream.read();
        inputStream.read();
        int destinationPort = (inputStream.read() << 8) + inputStream.read();
        TraceType traceType = TraceType.getTraceTypeByPort(destinationPort);
        // Unknown ports return before reading the rest of the packet.
        if (traceType == TraceType.UNKNOWN) {
            return;
        }

        // The UDP length includes the 8-byte header. For example, 108 leaves 100 payload bytes.
        int length = ((inputStream.read() << 8) + inputStream.read())
                - UDP_HEADER_LENGTH;
        if (length < 0) {
            throw new IOException("Invalid UDP length "
                    + (length + UDP_HEADER_LENGTH));
        }
        // Skips the checksum.
        inputStream.read();
        inputStream.read();
        byte[] udpMessage = readData(inputStream, length);
        traceWriter.write(traceType.getValue(), address, udpMessage);
    }

    private byte[] readData(InputStream inputStream, int size)
            throws IOException {
        byte[] data = new byte[size];
        int read = 0;
        // Loops because read may return fewer bytes than requested. Hitting the end before size
        // bytes arrive throws.
        while (read < size) {
            int readCount = inputStream.read(data, read, size - read);
            if (readCount == -1) {
                throw new IOException(
                        "Not enough bytes available to read header " + read
                                + " (" + size + ")");
            }
            read += readCount;
        }
        return data;
    }

}
