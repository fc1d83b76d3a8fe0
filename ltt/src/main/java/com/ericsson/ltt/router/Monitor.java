/*
 * Timer task that prints the current client count and the sum of every registered router's event
 * count, rewriting one console line through the carriage return.
 */
package com.ericsson.ltt.router;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class Monitor extends TimerTask {

    /**
     * Copy-on-write because the TCP server adds counters while the timer thread iterates.
     */
    private final List<IEventCounter> counters = new CopyOnWriteArrayList<>();
    private final Model model;

    public Monitor(final Model model) {
        this.model = model;
    }

    public void addTraceCounter(final IEventCounter counter) {
        counters.add(counter);
    }

    @Override
    public void run() {
        long eventCount = 0;
        for (final IEventCounter counter : counters) {
            eventCount += counter.getEventCount();
        }
        System.out.printf("\rClients: %2d, Captured events: %8d", model.getClientCount(), eventCount);
    }
}
