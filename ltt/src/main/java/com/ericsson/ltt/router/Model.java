/*
 * Shared state between the RMI session side and the router threads: the connected clients, the
 * buffer sizes routers report, and the router's process id. Each add or remove notifies every
 * listener while still holding the model's lock. The routers respond by calling generateHandlers,
 * which is also synchronized and so sees the list as just changed.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.remote.IClientInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Model {

    private final List<IModelChangeListener> listeners = new ArrayList<>();
    private final List<IClientInfo> clients = new ArrayList<>();
    private final Map<String, Integer> bufferSizes = new HashMap<>();
    private int processIdentity;

    public synchronized void addModelChangeListener(final IModelChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeModelChangeListener(final IModelChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized int getClientCount() {
        return clients.size();
    }

    /**
     * Builds a new ClientHandlerList on each call; a client with sources goes under each source
     * address, and one with none goes to the generic handler.
     */
    public synchronized ClientHandlerList generateHandlers(final int bufferSize) {
        final ClientHandlerList clientHandlers = new ClientHandlerList(bufferSize);
        for (final IClientInfo client : clients) {
            for (final InetAddress address : client.getSources()) {
                clientHandlers.addAddressHandler(address, client);
            }
            if (client.getSources().size() == 0) {
                clientHandlers.addGenericHandler(client);
            }
        }
        return clientHandlers;
    }

    public synchronized void setBufferSize(final String key, final int value) {
        bufferSizes.put(key, value);
    }

    /**
     * Returns a copy so callers can iterate outside the lock; getClients does the same.
     */
    public synchronized Map<String, Integer> getBufferSizes() {
        return new HashMap<>(bufferSizes);
    }

    public synchronized void add(final IClientInfo client) {
        clients.add(client);
        fireModelChanged();
    }

    private void fireModelChanged() {
        for (final IModelChangeListener listener : listeners) {
            listener.modelChanged();
        }
    }

    /**
     * Removes the first entry equal to client; listeners are notified even when nothing was
     * removed.
     */
    public synchronized void remove(final IClientInfo client) {
        clients.remove(client);
        fireModelChanged();
    }

    public synchronized List<IClientInfo> getClients() {
        return new ArrayList<>(clients);
    }

    public void setProcessIdentity(final int processIdentity) {
        this.processIdentity = processIdentity;
    }

    public int getProcessIdentity() {
        return processIdentity;
    }
}
