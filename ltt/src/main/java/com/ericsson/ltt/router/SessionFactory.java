/*
 * RMI entry point. activate creates a registry on port 11099 in this JVM and binds the factory
 * there as "SessionFactory". Through it viewers get sessions and router info, check liveness with
 * ping, or shut the router down.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.IClientInfo;
import com.ericsson.ltt.remote.IRouterInfo;
import com.ericsson.ltt.remote.ISession;
import com.ericsson.ltt.remote.ISessionFactory;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;

public class SessionFactory extends UnicastRemoteObject implements ISessionFactory {

    private static final long serialVersionUID = -7395594904564930787L;
    private final static String SESSION_VIEWER_INFORMATION = "Session (viewer) information\n";
    private final Model model;

    public SessionFactory(final Model model) throws RemoteException {
        this.model = model;
    }

    public static void activate(final Model model) throws RemoteException, AlreadyBoundException {
        final SessionFactory sessionFactory = new SessionFactory(model);
        final Registry registry = LocateRegistry.createRegistry(11099);
        // bind throws AlreadyBoundException if the name is already bound in this registry.
        registry.bind("SessionFactory", sessionFactory);
    }

    public static void deactivate() throws RemoteException, NotBoundException {
        final Registry registry = LocateRegistry.getRegistry(11099);
        registry.unbind("SessionFactory");
    }

    @Override
    public ISession createSession(final IClientInfo clientInfo) throws RemoteException {
        // Incomplete client info gets null back instead of a session, and both outcomes log the
        // client details.
        if (clientInfo.isComplete()) {
            final Session session = new Session(model, clientInfo);
            LoggerUtility.LOGGER.log(Level.INFO, "Session created UUID: " + session.getUUID());
            LoggerUtility.LOGGER.log(Level.INFO, SESSION_VIEWER_INFORMATION + clientInfo.toString());
            return session;
        }
        LoggerUtility.LOGGER.log(Level.INFO, "Session creation failed");
        LoggerUtility.LOGGER.log(Level.INFO, SESSION_VIEWER_INFORMATION + clientInfo.toString());
        return null;
    }

    @Override
    public IRouterInfo getRouterInfo() throws RemoteException {
        // A new exported RouterInfo is created on every call.
        return new RouterInfo(model);
    }

    @Override
    public void killRouter() throws RemoteException {
        try {
            // A NotBoundException is only logged, so the exit still happens; a RemoteException
            // from the registry propagates and skips the exit.
            deactivate();
        } catch (final NotBoundException e) {
            LoggerUtility.LOGGER.log(Level.FINEST, "RMI going down", e);
        }
        // System.exit stops every router and server thread along with the RMI side.
        System.exit(1);
    }

    @Override
    public boolean ping() throws RemoteException {
        // Returning at all shows the router process is reachable.
        return true;
    }
}
