package com.ericsson.ltt.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The router's entry point, bound in the RMI registry as "SessionFactory".
 */
public interface ISessionFactory extends Remote {

    ISession createSession(IClientInfo clientInfo) throws RemoteException;

    IRouterInfo getRouterInfo() throws RemoteException;

    void killRouter() throws RemoteException;

    boolean ping() throws RemoteException;
}
