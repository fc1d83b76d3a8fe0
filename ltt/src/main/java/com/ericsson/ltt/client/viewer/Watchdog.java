package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.client.ClientHelper;
import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.ISessionFactory;

import java.rmi.RemoteException;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Pings the router each time it runs. A client whose router has gone away would otherwise wait
 * for traces for ever, so a failed ping ends it.
 */
public class Watchdog extends TimerTask {

    private final ISessionFactory sessionFactory;

    public Watchdog(ISessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void run() {
        try {
            sessionFactory.ping();
        } catch (RemoteException e) {
            LoggerUtility.LOGGER.log(Level.FINE, "Router ping failed", e);
            ClientHelper.printErrorMessage("Connection to TraceRouter lost");
            System.exit(1);
        }
    }
}
