package com.ericsson.ltt.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts trace records to formatted strings.
 * 
 */
public final class Convert {

    private static final String BUF_LENGTH = " (buf length = ";
    private static final String BYTES_NEWLINE = " bytes)\n";
    private static final String COLON = ":";
    private static final String SLASH = "/";
    private static final String SPACE = " ";
    private static final char[] HEX_CHAR_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private Convert() {
    }

    /**
     * Converts a part of the byte array to a formatted hexadecimal string.
     * Each line holds a four digit offset, sixteen hex bytes and their
     * printable characters between quotes.
     * 
     * @param data d
     * @param offset o
     * @param bufferLength length
     * @param builder string builder
     */
    public static void toHexString(final byte[] data, int offset, final int bufferLength,
            StringBuilder builder) {
        char[] buffer = new char[75]; // one formatted line
        int lineBase = 0;
        int column;
        buffer[4] = buffer[5] = ' ';
        buffer[54] = buffer[55] = ' ';
        buffer[56] = '\'';
        buffer[73] = '\'';
        buffer[74] = '\n';
        for (int i = 0; i < bufferLength; i++) {
            column = i % 16;
            if (column == 0) {
                lineBase = i;
                buffer[3] = HEX_CHAR_TABLE[lineBase & 0xF];
                buffer[2] = HEX_CHAR_TABLE[(lineBase >>>= 4) & 0xF];
                buffer[1] = HEX_CHAR_TABLE[(lineBase >>>= 4) & 0xF];
                buffer[0] = HEX_CHAR_TABLE[(lineBase >>>= 4) & 0xF];
            }

            lineBase = data[offset + i] & 0xFF;
            buffer[3 * column + 6] = HEX_CHAR_TABLE[lineBase >>> 4];
            buffer[3 * column + 7] = HEX_CHAR_TABLE[lineBase & 0xF];
            buffer[3 * column + 8] = ' ';

            if ((data[offset + i] > 31) && (data[offset + i] <= 126)) {
                buffer[16 + column + 41] = (char) data[offset + i];
            } else {
                buffer[16 + column + 41] = '.';
            }

            // Append every 16 characters
            if (column == 15) {
                builder.append(buffer);
            }
        }

        column = bufferLength % 16;
        if (column > 0) {

            for (int l = column; l < 16; l++) {
                buffer[3 * l + 6] = ' ';
                buffer[3 * l + 7] = ' ';
                buffer[3 * l + 8] = ' ';

                buffer[16 + l + 41] = ' ';
            }
            buffer[16 + column + 41] = '\'';
            buffer[73] = ' ';

            builder.append(buffer);
        }

    }

    /**
     * Produces a formatted string representing the data in the byte buffer
     * provided in <code>data</code>.
     * 
     * @param data
     *            the buffer of data to format
     * @return formatted string representing the data
     */
    public static String toHiCapString(final byte[] data) {
        StringBuilder builder = new StringBuilder(((data.length / 16 + 1) * 80) + 256);

        builder.append("[xxxx-xx-xx xx:xx:xx.xxx]");
        builder.append(" HICAP");
        builder.append(SPACE);
        builder.append(Decoder.decodeInteger(data, 8));
        builder.append(SLASH);
        builder.append(Decoder.decodeInteger(data, 6));
        builder.append(BUF_LENGTH);
        builder.append(data.length);
        builder.append(BYTES_NEWLINE);

        // Append the hex dump
        toHexString(data, 0, data.length, builder);

        return builder.toString();
    }

    /**
     * Produces a formatted string representing the data in the byte buffer
     * provided in <code>data</code>.
     * 
     * @param data
     *            the buffer of data to format
     * @return formatted string representing the data
     */
    public static String toRttStreamString(final byte[] data) {
        StringBuilder builder = new StringBuilder(((data.length / 16 + 1) * 80) + 256);

        builder.append("[xxxx-xx-xx xx:xx:xx.xxx]");
        builder.append(" RTTSTREAM");
        builder.append(SPACE);
        builder.append(Decoder.decodeInteger(data, 8));
        builder.append(SLASH);
        builder.append(Decoder.decodeInteger(data, 6));
        builder.append(BUF_LENGTH);
        builder.append(data.length);
        builder.append(BYTES_NEWLINE);

        // Append the hex dump
        toHexString(data, 0, data.length, builder);

        return builder.toString();
    }

    /**
     * Adds a formatted string representing the data in the byte buffer provided
     * in <code>data</code> starting at the offset provided in
     * <code>offset</code> to the given <code>builder</code>. This method is
     * used to format regular trace messages.
     * 
     * @param data
     *            the data to fetch
     * @param offset
     *            the offset in the data buffer
     * @param builder
     *            the string builder to use
     */
    public static void toTEString(final byte[] data, int offset, StringBuilder builder) {

        // Get milli seconds since epoch.
        long milliSec = Convert.getMillisecondsSinceEpoch(data, offset);

        builder.append("[");
        builder.append(formatDate(new Date(milliSec)));
        builder.append("] ");

        // Append the trace exec name
        builder.append(Decoder.decodeString(data, 0 + offset));

        builder.append(SLASH);

        // Append the callee name
        int paramStringFieldOffset = 140 + offset
                + Decoder.decodeInteger(data, 128 + offset);
        builder.append(Decoder.decodeString(data, paramStringFieldOffset));

        builder.append(SPACE);

        // Append the source/class name
        paramStringFieldOffset = 140 + offset
                + Decoder.decodeInteger(data, 126 + offset);
        builder.append(Decoder.decodeString(data, paramStringFieldOffset));

        builder.append(COLON);

        // Append the line number
        builder.append(Decoder.decodeInteger(data, 124 + offset));

        builder.append(SPACE);

        // Append the type
        builder.append(Decoder.decodeTraceType(data, 136 + offset));

        builder.append(COLON);

        builder.append(getMessage(data, offset));
        builder.append("\n");

        int binaryDataLength = getBinaryDataLength(data, offset);
        if (binaryDataLength > 0) {
            // Append optional binary data
            toHexString(data, getBinaryDataOffset(data, offset),
                    binaryDataLength, builder);

        }
    }

    /**
     * Gets milliseconds since epoch.
     * 
     * @param data
     *            the data to fetch
     * @return milliseconds since epoch
     */
    public static long getMillisecondsSinceEpoch(byte[] data) {
        return getMillisecondsSinceEpoch(data, 0);
    }

    /**
     * Gets milliseconds since epoch.
     * 
     * @param data
     *            the data to fetch
     * @param offset
     *            the offset in the data buffer
     * @return milliseconds since epoch
     */
    public static long getMillisecondsSinceEpoch(byte[] data, int offset) {

        long rdtsc = Decoder.decodeLong(data, 104 + offset);
        long mark = Decoder.decodeLong(data, 108 + offset);
        long start = Decoder.decodeLong(data, 120 + offset);

        long ticksSinceStart = 0;
        if (mark < start) {
            ticksSinceStart = mark + (Long.MAX_VALUE - start);
        } else {
            ticksSinceStart = mark - start;
        }

        long microSecSinceStart = rdtsc / 1000;
        long secSinceEpoch = Decoder.decodeLong(data, 116 + offset);

        return (microSecSinceStart * ticksSinceStart) + (secSinceEpoch * 1000);
    }

    /**
     * Gets message of trace.
     * 
     * @param data
     *            the data to fetch
     * @return the message of the trace
     */
    public static String getMessage(byte[] data) {
        return getMessage(data, 0);
    }

    private static String getMessage(byte[] data, int offset) {
        int paramStringFieldOffset = 140 + offset
                + Decoder.decodeInteger(data, 130 + offset);

        return Decoder.decodeString(data, paramStringFieldOffset);
    }

    /**
     * Gets length of binary data.
     * 
     * @param data
     *            the data to fetch
     * @return the length of the binary data
     */
    public static int getBinaryDataLength(byte[] data) {
        return getBinaryDataLength(data, 0);
    }

    private static int getBinaryDataLength(byte[] data, int offset) {
        return Decoder.decodeInteger(data, 134 + offset);
    }

    /**
     * Gets offset to binary data.
     * 
     * @param data
     *            the data to fetch
     * @return the offset to the binary data
     */
    public static int getBinaryDataOffset(byte[] data) {
        return getBinaryDataOffset(data, 0);
    }

    private static int getBinaryDataOffset(byte[] data, int offset) {
        return 140 + offset
                + Decoder.decodeInteger(data, 132 + offset);
    }

    /**
     * Formatting date to yyyy-MM-dd HH:mm:ss.SSS.
     * @param date dt
     * @return formatted date
     */
    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }
}
