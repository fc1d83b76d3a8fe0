package com.ericsson.ltt.client;

/**
 * Contain some useful methods for decoding trace data.
 * 
 */
public final class Decoder {

    /**
     * The length of the complete CTE including headers.
     */
    public static final int CTE_LENGTH = 656;

    private Decoder() {
    }

    /**
     * Decodes a zero terminated string into a Java string.
     * 
     * @param data
     *            the data to decode
     * @param fieldOffset
     *            the offset to the start of the string
     * @return a Java string version of the C string
     */
    public static String decodeString(final byte[] data, int fieldOffset) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; fieldOffset + i < data.length && data[fieldOffset + i] != 0; i++) {
            builder.append(String.valueOf((char) data[fieldOffset + i]));
        }

        return builder.toString();
    }

    /**
     * Decodes the value starting from the byte array at <code>offset</code> as a
     * big endian encoded unsigned 32-bit value.
     * 
     * @param data
     *            the byte array containing the value
     * @param offset
     *            the starting offset of the value
     * @return the value as a long
     */
    public static long decodeLong(final byte[] data, int offset) {

        long result = 0;

        result |= ((long) data[offset + 0] & 0xFF);
        result <<= 8;

        result |= ((long) data[offset + 1] & 0xFF);
        result <<= 8;

        result |= ((long) data[offset + 2] & 0xFF);
        result <<= 8;

        result |= ((long) data[offset + 3] & 0xFF);

        return result;
    }

    /**
     * Decodes the value starting from the byte array at <code>offset</code> as a
     * big endian encoded unsigned short.
     * 
     * @param data
     *            the byte array containing the value
     * @param offset
     *            the starting offset of the unsigned short
     * @return the value as an integer
     */
    public static int decodeShort(final byte[] data, int offset) {
        int result = 0x0000;

        result |= data[offset + 0] & 0xFF;
        result <<= 8;

        result |= data[offset + 1] & 0xFF;

        return result;
    }

    /**
     * Decodes the value starting from the byte array at <code>offset</code> as a
     * big endian encoded unsigned short.
     * 
     * @param data
     *            the byte array containing the value
     * @param offset
     *            the starting offset of the short
     * @return the value as an integer
     */
    public static int decodeInteger(final byte[] data, int offset) {
        int result = 0x0000;

        result |= (data[offset + 0] & 0xFF);
        result <<= 8;

        result |= (data[offset + 1] & 0xFF);

        return result;
    }

    /**
     * Decodes trace type from a byte array.
     * 
     * @param data
     *            the data to decode
     * @param offset
     *            the offset where the long representation of trace type starts
     * @return the trace type
     */
    public static TraceArea decodeTraceType(final byte[] data, int offset) {
        long traceTypeValue = Decoder.decodeLong(data, offset);

        TraceArea traceType = TraceArea.valueOf(traceTypeValue);

        if (traceType != null) {
            return traceType;

        } else {
            return TraceArea.UNKNOWN;
        }
    }
}
