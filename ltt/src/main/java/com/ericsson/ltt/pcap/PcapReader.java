/*
 * The constructor reads the 24-byte file header at once, so the stream must start at the beginning
 * of the file. The header sets the byte order and the link type for the whole file. Each readEvent
 * then reads one 16-byte record header and that record's captured bytes, and wraps them in a
 * PcapEvent with the file's link type. Any short read becomes an IOException that names the part
 * that was cut short.
 */
package com.ericsson.ltt.pcap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a libpcap file record by record. The file header's magic number tells the byte order of
 * all the fields that follow.
 */
public class PcapReader {

    private static final int MAGIC_MICROSECONDS = 0xA1B2C3D4;
    private static final int MAGIC_NANOSECONDS = 0xA1B23C4D;
    private static final int FILE_HEADER_LENGTH = 24;
    private static final int RECORD_HEADER_LENGTH = 16;

    private final InputStream inputStream;
    private final ByteOrder byteOrder;
    private final int linkType;

    public PcapReader(final InputStream inputStream) throws IOException {
        this.inputStream = inputStream;
        final ByteBuffer header = ByteBuffer.wrap(read(FILE_HEADER_LENGTH, "pcap file header"));
        // The magic is first read big-endian. If only its byte-reversed form matches, the file was
        // written little-endian. For example, the bytes D4 C3 B2 A1 read as 0xD4C3B2A1, and
        // reversing that gives MAGIC_MICROSECONDS.
        final int magic = header.getInt(0);
        if (magic == MAGIC_MICROSECONDS || magic == MAGIC_NANOSECONDS) {
            byteOrder = ByteOrder.BIG_ENDIAN;
        } else if (Integer.reverseBytes(magic) == MAGIC_MICROSECONDS
                || Integer.reverseBytes(magic) == MAGIC_NANOSECONDS) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
        } else {
            throw new IOException(String.format("Not a pcap file: magic number %08X", magic));
        }
        // The link type is the header's last 4-byte field, at offset 20, read in the file's byte
        // order.
        linkType = header.order(byteOrder).getInt(20);
    }

    /**
     * The next record, or null at the end of the file.
     */
    public PcapEvent readEvent() throws IOException {
        final byte[] header = inputStream.readNBytes(RECORD_HEADER_LENGTH);
        // Nothing read means the file ended on a record boundary. A partial header falls through
        // to check, which throws.
        if (header.length == 0) {
            return null;
        }
        check(header, RECORD_HEADER_LENGTH, "pcap record header");
        // The captured length is the third field, after the two timestamp ints. The original
        // length at offset 12 is not used.
        final int capturedLength = ByteBuffer.wrap(header).order(byteOrder).getInt(8);
        // A length above Integer.MAX_VALUE reads as negative, so it is refused here before
        // readNBytes is given it. The message prints its unsigned value.
        if (capturedLength < 0) {
            throw new IOException("Invalid pcap record length " + Integer.toUnsignedString(capturedLength));
        }
        return new PcapEvent(linkType, read(capturedLength, "pcap record"));
    }

    private byte[] read(final int length, final String what) throws IOException {
        return check(inputStream.readNBytes(length), length, what);
    }

    private static byte[] check(final byte[] bytes, final int length, final String what) throws IOException {
        if (bytes.length < length) {
            throw new IOException("The " + what + " is cut short: " + bytes.length + " of " + length + " bytes");
        }
        return bytes;
    }
}
