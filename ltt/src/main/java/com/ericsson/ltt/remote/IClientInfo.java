package com.ericsson.ltt.remote;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * What a client tells the router when it opens a session: who it is, where the traces go, and
 * which sources and trace types it wants. An empty list means all.
 */
public interface IClientInfo extends Serializable {

    String getUsername();

    InetSocketAddress getAddress();

    List<InetAddress> getSources();

    List<TraceType> getTraceTypes();

    boolean isComplete();
}
