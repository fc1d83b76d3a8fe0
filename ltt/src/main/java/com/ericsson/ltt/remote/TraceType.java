package com.ericsson.ltt.remote;

import java.util.function.Predicate;

/**
 * The kinds of trace that the router passes on. The value is the byte that goes before each
 * trace sent to a client; the port is where the router listens for that kind by default.
 */
public enum TraceType {

    CPP_TRACE_AND_ERROR((byte) 1, 18001, "cpp"),
    HICAP((byte) 2, 18002, "hicap"),
    EVENT((byte) 3, 18003, "event"),
    RTT_STREAM((byte) 4, 18004, "rtt"),
    UNKNOWN((byte) 0, 0, "unknown");

    private final byte value;
    private final int port;
    private final String name;

    private TraceType(final byte value, final int port, final String name) {
        this.value = value;
        this.port = port;
        this.name = name;
    }

    public byte getValue() {
        return value;
    }

    public int getPort() {
        return port;
    }

    public static TraceType getTraceTypeByName(final String name) {
        return find(traceType -> traceType.name.equals(name));
    }

    public static TraceType getTraceTypeByValue(final byte value) {
        return find(traceType -> traceType.value == value);
    }

    public static TraceType getTraceTypeByPort(final int port) {
        return find(traceType -> traceType.port == port);
    }

    /**
     * The first type that matches, else UNKNOWN.
     */
    private static TraceType find(final Predicate<TraceType> matches) {
        for (final TraceType traceType : values()) {
            if (matches.test(traceType)) {
                return traceType;
            }
        }
        return UNKNOWN;
    }
}
