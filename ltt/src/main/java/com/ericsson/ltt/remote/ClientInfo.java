/*
 * Collects a client's request through the setters and adders, then goes to the router through the
 * IClientInfo getters. The two lists start empty and the getters return the lists themselves, so
 * callers share and can change them. Only the username and address decide whether the info is
 * complete.
 */
package com.ericsson.ltt.remote;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The client information that AbstractControl fills in and hands to the router.
 */
public class ClientInfo implements IClientInfo {

    /**
     * Fixes the version id of the serialized form, since IClientInfo makes this class
     * Serializable.
     */
    private static final long serialVersionUID = 4930286475102938561L;

    private final List<InetAddress> sources = new ArrayList<>();
    private final List<TraceType> traceTypes = new ArrayList<>();
    private String username;
    private InetSocketAddress address;

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    public void setAddress(final InetSocketAddress address) {
        this.address = address;
    }

    @Override
    public List<InetAddress> getSources() {
        return sources;
    }

    public void addSource(final InetAddress source) {
        sources.add(source);
    }

    @Override
    public List<TraceType> getTraceTypes() {
        return traceTypes;
    }

    public void addTraceType(final TraceType traceType) {
        traceTypes.add(traceType);
    }

    @Override
    public boolean isComplete() {
        // Empty source and trace type lists still count as complete, because an empty list means
        // all.
        return username != null && address != null;
    }

    @Override
    public String toString() {
        return "  Username   = " + username + "\n  Address    = " + address + "\n  Sources    = " + sources
                + "\n  TraceTypes = " + traceTypes;
    }
}
