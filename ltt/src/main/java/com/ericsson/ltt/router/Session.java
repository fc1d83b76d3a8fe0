/*
 * Remote handle for one viewer: open adds the viewer's client info to the model and close removes
 * it, and each change makes every router rebuild its handlers. The random UUID appears only in log
 * lines.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.IClientInfo;
import com.ericsson.ltt.remote.ISession;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.UUID;
import java.util.logging.Level;

public class Session extends UnicastRemoteObject implements ISession {

    private static final long serialVersionUID = -2520832589601590074L;
    private final UUID uuid = UUID.randomUUID();
    private final IClientInfo clientInfo;
    private final Model model;

    public Session(final Model model, final IClientInfo clientInfo) throws RemoteException {
        this.model = model;
        this.clientInfo = clientInfo;
    }

    @Override
    public void open() throws RemoteException {
        LoggerUtility.LOGGER.log(Level.INFO, "Session opened UUID = " + uuid);
        // Nothing is routed to the client until open is called, even though the session already
        // exists.
        model.add(clientInfo);
    }

    @Override
    public void close() throws RemoteException {
        LoggerUtility.LOGGER.log(Level.INFO, "Session closed UUID = " + uuid);
        model.remove(clientInfo);
    }

    public UUID getUUID() {
        return uuid;
    }
}
