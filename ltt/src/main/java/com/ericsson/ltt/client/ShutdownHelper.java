/*
 * Closes the remote session and then flushes and closes an optional output stream when run, for
 * use as a shutdown hook thread. Both values come from the setters, which must be called before
 * the thread runs; the session must not be null.
 */
package com.ericsson.ltt.client;

import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.ISession;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.logging.Level;

/**
 * Shutdown helper.
 *
 */
public class ShutdownHelper extends Thread {

    private OutputStream outputStream;
    private ISession session;

    @Override
    public void run() {
        try {
            // A failed close is only logged at FINEST, so the stream below is still flushed and
            // closed.
            session.close();
        } catch (RemoteException e) {
            LoggerUtility.LOGGER.log(Level.FINEST, "Error when closing session", e);
        }

        try {
            // The stream is optional; when none was set, only the session is closed.
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.FINEST, "failed to close output stream at shutdown", e);
        }
    }

    /**
     * Set Output stream.
     * @param oStream o
     */
    public final void setOutputStream(OutputStream oStream) {
        this.outputStream = oStream;
    }

    /**
     * Set ISession.
     * @param session s
     */
    public final void setSession(ISession session) {
        this.session = session;
    }
}
