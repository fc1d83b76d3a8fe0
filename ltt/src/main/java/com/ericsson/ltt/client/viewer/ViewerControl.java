/*
 * Connects the viewer to the router through the AbstractControl hooks. It creates ViewerReceiver
 * instances that print to standard output, reports usage before processing, and prints a banner
 * with the version and startup arguments before activation. query and killRouter each connect
 * first and then make one session factory call. The show-source flag is read only when a receiver
 * is created, so it must be set beforehand.
 */
package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.client.AbstractControl;
import com.ericsson.ltt.client.AbstractReceiver;
import com.ericsson.version.Version;

import java.nio.channels.DatagramChannel;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * ViewerControl handles the TraceViewer control communication.
 *
 */
public class ViewerControl extends AbstractControl {

    private final String startupArguments;
    private boolean showSource;

    /**
     * 
     * @param args  command line arguments from main
     */
    public ViewerControl(String[] args) {
        // Joins the arguments with single spaces for the banner, for example {"-r", "host", "-s"}
        // becomes "-r host -s"; null gives an empty string.
        StringBuilder buffer = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    buffer.append(" ");
                }
                buffer.append(args[i]);
            }
        }

        this.startupArguments = buffer.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.ltt.client.AbstractControl#createReceiver(java.nio.channels.DatagramChannel)
     */
    @Override
    protected AbstractReceiver createReceiver(DatagramChannel channel) {
        // Output always goes to System.out, and the current showSource value is copied into the
        // receiver here; changing it later has no effect on this receiver.
        ViewerReceiver viewerReceiver = new ViewerReceiver(channel);
        viewerReceiver.setTraceOutputStream(System.out);
        viewerReceiver.setShowSource(showSource);
        return viewerReceiver;
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.ltt.client.AbstractControl#afterConfigure()
     */
    @Override
    protected void afterConfigure() {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.ltt.client.AbstractControl#beforeProcess()
     */
    @Override
    protected void beforeProcess() {
        TraceToolsUsage.report();
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.ltt.client.AbstractControl#beforeActivate()
     */
    @Override
    protected void beforeActivate() {
        System.out.println("");
        System.out.println("TraceViewer " + Version.getVersion() + " connected and configured...");
        System.out.println("Startup arguments: " + startupArguments);
        System.out.println("");
    }

    /**
     * Queries the TraceRouter for information.
     * @throws RemoteException
     * @throws NotBoundException
     */
    public void query() throws RemoteException, NotBoundException {
        // connect has to succeed before getSessionFactory is used; its RemoteException or
        // NotBoundException propagates to the caller.
        connect();
        System.out.println("");
        System.out.println(getSessionFactory().getRouterInfo().asString());
        System.out.println("");
    }

    /**
     * Kills the router
     * @throws RemoteException
     * @throws NotBoundException
     */
    public void killRouter() throws RemoteException, NotBoundException {
        connect();
        System.out.println("");
        System.out.println("Sending 'kill' command to router.");
        System.out.println("");
        getSessionFactory().killRouter();
    }

    public void setShowSource(boolean showSource) {
        this.showSource = showSource;
    }
}
