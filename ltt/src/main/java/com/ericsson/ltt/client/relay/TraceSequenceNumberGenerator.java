/*
 * Hands out sequence numbers 0 through 63 cyclically. next is synchronized because the heartbeat
 * timer thread and the receiver both call it on one instance.
 */
package com.ericsson.ltt.client.relay;

public class TraceSequenceNumberGenerator {

    private static final int MAX_SEQUENCE_NUMBER = 63;

    private int traceSequenceNumber;

    public synchronized int next() {

        int next = traceSequenceNumber;

        traceSequenceNumber++;

        // After 63 the counter wraps to 0, so calls return ..., 62, 63, 0, 1, ...
        if (traceSequenceNumber > MAX_SEQUENCE_NUMBER) {
            traceSequenceNumber = 0;
        }

        return next;
    }
}
