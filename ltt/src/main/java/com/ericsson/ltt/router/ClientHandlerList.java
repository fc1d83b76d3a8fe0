/*
 * Holds one routing snapshot: a ClientHandler per source address for clients that named sources,
 * and one generic handler for clients that named none. Model.generateHandlers fills it, and
 * AbstractRouter then gives every handler the router's channel; after that it is only read.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.remote.IClientInfo;

import java.net.InetAddress;
import java.nio.channels.DatagramChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientHandlerList {

    private final int bufferSize;
    private final ClientHandler genericHandler;
    private final Map<InetAddress, ClientHandler> addressHandlers = new HashMap<>();

    public ClientHandlerList(final int bufferSize) {
        this.bufferSize = bufferSize;
        genericHandler = new ClientHandler(bufferSize);
    }

    /**
     * Creates the handler for an address on first use; a client with several sources is added to
     * each of their handlers.
     */
    public void addAddressHandler(final InetAddress address, final IClientInfo client) {
        if (!addressHandlers.containsKey(address)) {
            addressHandlers.put(address, new ClientHandler(bufferSize));
        }
        addressHandlers.get(address).add(client);
    }

    public void addGenericHandler(final IClientInfo client) {
        genericHandler.add(client);
    }

    public boolean hasAddressHandler(final InetAddress address) {
        return addressHandlers.containsKey(address);
    }

    public ClientHandler getAddressHandler(final InetAddress address) {
        return addressHandlers.get(address);
    }

    public boolean hasGenericListeners() {
        return genericHandler.getClientList().size() > 0;
    }

    public ClientHandler getGenericHandler() {
        return genericHandler;
    }

    /**
     * Returns at most two handlers, the one for this address and the generic one, leaving the
     * generic one out when it has no clients; an empty set means no client wants this source.
     */
    public Set<ClientHandler> getClientHandlers(final InetAddress address) {
        final Set<ClientHandler> handlerSet = new HashSet<>();
        if (hasAddressHandler(address)) {
            handlerSet.add(addressHandlers.get(address));
        }

        if (hasGenericListeners()) {
            handlerSet.add(genericHandler);
        }
        return handlerSet;
    }

    /**
     * Checks every handler; EventTcpRouter calls this on the previous snapshot to find clients
     * added since then.
     */
    public boolean containsClient(final IClientInfo client) {
        if (genericHandler.containsClient(client)) {
            return true;
        }
        for (final ClientHandler handler : addressHandlers.values()) {
            if (handler.containsClient(client)) {
                return true;
            }
        }
        return false;
    }

    public void setDatagramChannel(final DatagramChannel channel) {
        for (final ClientHandler handler : addressHandlers.values()) {
            handler.setDatagramChannel(channel);
        }
        genericHandler.setDatagramChannel(channel);
    }
}
