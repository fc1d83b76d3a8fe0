package com.ericsson.ltt.router;

/**
 * Counts the traces that a router has passed on; Monitor sums them.
 */
public interface IEventCounter {

    long getEventCount();
}
