package com.ericsson.ltt.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The router's information, as text.
 */
public interface IRouterInfo extends Remote {

    String asString() throws RemoteException;
}
