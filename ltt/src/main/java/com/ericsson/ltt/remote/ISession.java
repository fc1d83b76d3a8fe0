package com.ericsson.ltt.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A client's session with the router: traces flow to the client while it is open.
 */
public interface ISession extends Remote {

    void open() throws RemoteException;

    void close() throws RemoteException;
}
