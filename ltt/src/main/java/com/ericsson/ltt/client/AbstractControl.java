package com.ericsson.ltt.client;

import com.ericsson.ltt.client.viewer.Watchdog;
import com.ericsson.ltt.common.ChannelUtility;
import com.ericsson.ltt.remote.ClientInfo;
import com.ericsson.ltt.remote.ISession;
import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Timer;

/**
 * Abstract control class.
 *
 */
public abstract class AbstractControl {
    private static final String SPLIT_CHARACTER = ",";

    private final ClientInfo clientInfo = new ClientInfo();
    private final ShutdownHelper shutdownHelper;
    private ISessionFactory sessionFactory;
    private String routerAddress;
    private InetAddress address;
    private int clientPort;

    private AbstractReceiver receiver;

    /**
     * Constructor.
     */
    public AbstractControl() {
        clientInfo.setUsername(System.getProperty("user.name"));
        shutdownHelper = new ShutdownHelper();
    }

    /**
     * Connect.
     * @throws RemoteException e
     * @throws NotBoundException e
     */
    protected void connect() throws RemoteException, NotBoundException {
        Registry reg = LocateRegistry.getRegistry(getRouterAddress(), 11099);
        sessionFactory = (ISessionFactory) reg.lookup("SessionFactory");
    }

    private void configure() throws IOException {

        DatagramChannel channel = ChannelUtility.create(address, getClientPort());

        clientInfo.setAddress(new InetSocketAddress(address, channel.socket().getLocalPort()));
        receiver = createReceiver(channel);
        afterConfigure();
    }

    /**
     * Create receiver.
     * @param channel c
     * @return AbstractReceiver
     * @throws IOException e
     */
    protected abstract AbstractReceiver createReceiver(DatagramChannel channel) throws IOException;

    /**
     * Actions to be carried out after configure.
     */
    protected abstract void afterConfigure();

    /**
     * Process.
     * @throws IOException e
     * @throws NotBoundException e
     */
    public void process() throws IOException, NotBoundException {
        beforeProcess();

        connect();

        configure();

        ISession session = sessionFactory.createSession(clientInfo);
        session.open();

        // Add shutdown hook
        shutdownHelper.setSession(session);
        Runtime.getRuntime().addShutdownHook(shutdownHelper);

        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new Watchdog(sessionFactory), 5000, 5000);

        beforeActivate();

        receiver.activate();
    }

    /**
     * Actions to be carried out before process.
     */
    protected abstract void beforeProcess();

    /**
     * Actions to be carried out before activate.
     */
    protected abstract void beforeActivate();

    /**
     * Set shutdown output stream.
     * @param outputStream o
     */
    protected void setShutdownOutputStream(OutputStream outputStream) {
        shutdownHelper.setOutputStream(outputStream);
    }

    /**
     * Set source addresses.
     * @param sourceString s
     * @throws UnknownHostException e
     */
    public void setSources(String sourceString) throws UnknownHostException {
        if (sourceString != null) {
            String[] sources = sourceString.split(SPLIT_CHARACTER);

            for (String source : sources) {
                clientInfo.addSource(InetAddress.getByName(source.trim()));
            }
        }
    }

    /**
     * Set trace types.
     * @param traceTypeString t
     */
    public void setTraceTypes(String traceTypeString) {
        if (traceTypeString != null) {
            String[] traceTypes = traceTypeString.split(SPLIT_CHARACTER);

            for (String string : traceTypes) {
                TraceType traceType = TraceType.getTraceTypeByName(string.trim().toLowerCase());
                if (traceType == TraceType.UNKNOWN) {
                    System.err.println("");
                    System.err.println("WARNING: Unknown trace type: " + string
                            + ". Trace type ignored.");
                } else {
                    clientInfo.addTraceType(traceType);
                }
            }
        }
    }

    /**
     * Get router address.
     * @return String
     */
    public String getRouterAddress() {
        return routerAddress;
    }

    /**
     * Set router address.
     * @param routerAddress r
     */
    public void setRouterAddress(String routerAddress) {
        this.routerAddress = routerAddress;
    }

    /**
     * Get client port.
     * @return int
     */
    public int getClientPort() {
        return clientPort;
    }

    /**
     * Set client port.
     * @param clientPort c
     */
    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    /**
     * Get inet address.
     * @return inet address
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Set inet address.
     * @param address a
     */
    public void setAddress(InetAddress address) {
        this.address = address;
    }

    /**
     * Get session factory.
     * @return Session factory
     */
    public ISessionFactory getSessionFactory() {
        return sessionFactory;
    }

}
