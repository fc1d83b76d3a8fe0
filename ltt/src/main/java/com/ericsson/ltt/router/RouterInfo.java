/*
 * Remote object that returns a text report of the router: version, owner, process id, every
 * recorded receive buffer size, and the connected viewers' user names.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.remote.IClientInfo;
import com.ericsson.ltt.remote.IRouterInfo;
import com.ericsson.version.Version;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

public class RouterInfo extends UnicastRemoteObject implements IRouterInfo {

    private static final long serialVersionUID = 2171279272011117375L;
    private final static String NEWLINE = System.getProperty("line.separator");
    /**
     * Labels are left-aligned and padded to ten characters, so PID 4242 prints as "  PID        =
     * 4242".
     */
    private final static String FORMAT_10_CHARS = "  %-10s = %s" + NEWLINE;
    private final Model model;

    public RouterInfo(final Model model) throws RemoteException {
        this.model = model;
    }

    @Override
    public String asString() throws RemoteException {
        final StringBuilder result = new StringBuilder("TraceRouter info:");
        result.append(NEWLINE);
        result.append(String.format(FORMAT_10_CHARS, "Version", Version.getVersion()));
        result.append(String.format(FORMAT_10_CHARS, "Owner", System.getProperty("user.name")));
        result.append(String.format("  %-10s = %d", "PID", model.getProcessIdentity()));
        result.append(NEWLINE);
        // Entries come from a HashMap copy, so their order is not fixed.
        for (final Map.Entry<String, Integer> entry : model.getBufferSizes().entrySet()) {
            result.append(String.format("  %-10s = %d B", entry.getKey(), entry.getValue()));
            result.append(NEWLINE);
        }
        final StringBuilder viewers = new StringBuilder(" ");
        for (final IClientInfo client : model.getClients()) {
            viewers.append(String.format("%s ", client.getUsername()));
        }
        // The last line has no trailing line separator.
        result.append(String.format("  %-10s = %d {%s}", "Viewers", model.getClientCount(), viewers));
        return result.toString();
    }
}
