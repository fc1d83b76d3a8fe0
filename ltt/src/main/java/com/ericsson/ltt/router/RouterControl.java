/*
 * Starts the router. For every configured address, or once with a null address if none is
 * configured, it builds four UDP routers and one TCP event server, starts all their threads, and
 * then blocks joining them. Settings must be set through the setters before activate, since they
 * are copied into the routers when these are built. The event port is used both by the UDP event
 * router and by the TCP event server.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class RouterControl {

    private final Model model = new Model();
    private boolean verbose;
    private int eventPort;
    private int hicapPort;
    private int rttStreamPort;
    private List<InetAddress> addressList;

    public Model getModel() {
        return model;
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    public void activate() throws IOException, InterruptedException {
        final List<Thread> threadList = new ArrayList<>();

        final Monitor monitor = new Monitor(model);
        storeProcessIdentity();
        for (final InetAddress address : addressList) {
            createThreads(threadList, monitor, address);
        }
        if (addressList.isEmpty()) {
            // no address configured: create threads without a specific address
            createThreads(threadList, monitor, null);
        }

        System.out.println();
        // Threads start only after every router is built, so an IOException from a constructor
        // leaves none running.
        for (final Thread thread : threadList) {
            thread.start();
        }

        // The monitor runs only in verbose mode, first after five seconds and then every five
        // seconds.
        if (verbose) {
            final Timer timer = new Timer();
            timer.schedule(monitor, 5000, 5000);
            System.out.println("");
            System.out.println("TraceRouter started...");
            System.out.println("");
        }
        // Router and server threads loop until an error, so this normally blocks for the router's
        // lifetime.
        for (final Thread thread : threadList) {
            thread.join();
        }
    }

    private void createThreads(final List<Thread> threadList, final Monitor monitor, final InetAddress address)
            throws IOException {
        final UdpRouter udpRouter = new UdpRouter(TraceType.CPP_TRACE_AND_ERROR, model, address);
        udpRouter.setVerbose(verbose);
        monitor.addTraceCounter(udpRouter);
        threadList.add(new Thread(udpRouter));

        final UdpRouter udpHicapRouter = new UdpRouter(TraceType.HICAP, hicapPort, model, address);
        udpHicapRouter.setVerbose(verbose);
        monitor.addTraceCounter(udpHicapRouter);
        threadList.add(new Thread(udpHicapRouter));

        final UdpRouter udpEventRouter = new UdpRouter(TraceType.EVENT, eventPort, model, address);
        udpEventRouter.setVerbose(verbose);
        monitor.addTraceCounter(udpEventRouter);
        threadList.add(new Thread(udpEventRouter));

        final UdpRouter udpRttStreamRouter = new UdpRouter(TraceType.RTT_STREAM, rttStreamPort, model, address);
        udpRttStreamRouter.setVerbose(verbose);
        monitor.addTraceCounter(udpRttStreamRouter);
        threadList.add(new Thread(udpRttStreamRouter));

        final EventTcpServer eventTcpServer = new EventTcpServer(model, monitor, address, eventPort);
        eventTcpServer.setVerbose(verbose);
        threadList.add(new Thread(eventTcpServer));
    }

    private void storeProcessIdentity() {
        final RuntimeMXBean rmxb = ManagementFactory.getRuntimeMXBean();
        final String name = rmxb.getName();
        // get pid
        final String pid = name.substring(0, name.indexOf('@'));
        model.setProcessIdentity(Integer.parseInt(pid));
    }

    public void setEventPort(final int eventPort) {
        this.eventPort = eventPort;
    }

    public void setHicapPort(final int hicapPort) {
        this.hicapPort = hicapPort;
    }

    public void setRttStreamPort(final int rttStreamPort) {
        this.rttStreamPort = rttStreamPort;
    }

    public void setAddressList(final List<InetAddress> addressList) {
        this.addressList = addressList;
    }
}
