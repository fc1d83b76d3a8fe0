/*
 * Turns the viewer's command line into a Properties map and then runs exactly one of five modes:
 * query the router, kill it, run a connection test, view live traces, or replay traces from a
 * file. main calls parseCommandLineOptions first and then passes its result to activateViewer, so
 * every mode reads only the keys that parsing stored. Help, version, a parse error and a declined
 * kill end the process during parsing, before any mode runs. Each mode either builds a
 * ViewerControl for the router connection or a FileControl for file input. Failures inside a mode
 * come back as ViewerException, and main reports them.
 */
package com.ericsson.ltt.client.viewer;

import com.ericsson.ltt.client.ClientHelper;
import com.ericsson.ltt.common.AddressUtility;
import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.TraceType;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * TraceViewer is the main class for the Java TraceViewer.
 *
 */
public final class TraceViewer {

    /**
     * Shared messages for ViewerException: the first is used when the router lookup throws
     * NotBoundException, the second for connection and I/O failures in all four router modes.
     */
    private static final String TRACEROUTER_NOT_FOUND_ON_SPECIFIED_ADDRESS = "TraceRouter not found on specified address";
    private static final String FAILED_TO_CONNECT_TO_TRACEROUTER = "Failed to connect to TraceRouter";

    /**
     * Boolean properties are compared against this string, so a missing key reads as false.
     */
    private final static String PROPERTY_VALUE_TRUE = "true";

    private static final String CLIENT_NAME = "viewer";

    /**
     * Property keys all begin with the "viewer." prefix, for example "viewer.router.address";
     * parsing writes them and the activate methods read them back.
     */
    private static final String KEY_FILENAME = CLIENT_NAME + ".filename";
    private static final String KEY_KILL_ROUTER = CLIENT_NAME + ".kill";
    private static final String KEY_QUERY_ROUTER = CLIENT_NAME + ".query";
    private static final String KEY_ROUTER_ADDRESS = CLIENT_NAME + ".router.address";
    private static final String KEY_SHOW_SOURCE = CLIENT_NAME + ".showSource";
    private static final String KEY_TEST_ROUTER = CLIENT_NAME + ".test";
    private static final String KEY_TRACE_TYPES = CLIENT_NAME + ".traceTypes";
    private static final String KEY_VIEWER_PORT = CLIENT_NAME + ".port";
    private static final String KEY_VIEWER_SOURCES = CLIENT_NAME + ".sources";
    private static final String KEY_VIEWER_INTERFACE_NAME = CLIENT_NAME + ".interface";

    /**
     * Long option names; getOptions pairs each with a one-letter short name and
     * parseCommandLineOptions looks values up by the long name.
     */
    private static final String OPTION_FILE = "file";
    private static final String OPTION_HELP = "help";
    private static final String OPTION_INTERFACE = "interface";

    private static final String OPTION_KILL = "kill";
    private static final String OPTIONS_LOG = "log";
    private static final String OPTION_MONITOR = "monitor";
    private static final String OPTION_PORT = "port";
    private static final String OPTION_QUERY = "query";
    private static final String OPTION_ROUTER = "router";
    private static final String OPTION_SOURCE = "source";
    private static final String OPTION_TEST = "test";
    private static final String OPTION_TRACE_TYPES = "traceTypes";
    private static final String OPTION_VERSION = "version";

    /**
     * Used both as the fallback for the router key and inside the help text for the -r option.
     */
    private static final String DEFAULT_ROUTER_ADDRESS = "localhost";

    private TraceViewer() {

    }

    /**
     * A fresh Options instance is built on every call, so parsing and usage printing each work on
     * their own copy.
     */
    public static Options getOptions() {
        Options options = new Options();

        options.addOption("h", OPTION_HELP, false, "Display this help text");
        options.addOption("r", OPTION_ROUTER, true, "Router address (default " + DEFAULT_ROUTER_ADDRESS + ")");
        options.addOption("k", OPTION_KILL, false, "Kill a running router");
        options.addOption("l", OPTIONS_LOG, true, "Enable logging to file");
        options.addOption("m", OPTION_MONITOR, true, "Address filter list (separated by ',' )"
                                                     + ". Default is listen to all addresses");
        options.addOption("s", OPTION_SOURCE, false, "Show source address");
        options.addOption("T", OPTION_TRACE_TYPES, true, "Print only specified trace types (separated by ',')."
                                                         + " Available types are cpp, hicap, event and rtt."
                                                         + " Default is print all types");
        options.addOption("i", OPTION_INTERFACE, true, "Listen to this interface or IP address");
        options.addOption("p", OPTION_PORT, true, "Trace collection port (default random)");

        options.addOption("q", OPTION_QUERY, false, "Query router for information");
        options.addOption("f", OPTION_FILE, true, "Use file as input");
        options.addOption("t", OPTION_TEST, false, "Test connection by sending fake traces to router,"
                                                   + " verify that they are returned to viewer");

        options.addOption("V", OPTION_VERSION, false, "Show version");

        return options;
    }

    /**
     * The order matters: a parse error, help or version is handled before logging is configured,
     * and logging is set up before any other option is read. The flags returned for query, file
     * and kill decide whether the live-viewing options are stored at all.
     */
    public static Properties parseCommandLineOptions(String[] args) {
        Properties properties = new Properties();
        Options options = getOptions();
        PosixParser parser = new PosixParser();
        CommandLine line = null;
        try {
            line = parser.parse(options, args);
        } catch (ParseException exp) {
            ClientHelper.printErrorMessage(exp.getMessage());
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        if (line.hasOption(OPTION_HELP)) {
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        if (line.hasOption(OPTION_VERSION)) {
            ClientHelper.printVersionAndExit();
        }

        if (line.hasOption(OPTIONS_LOG)) {
            LoggerUtility.enableLogging(line.getOptionValue(OPTIONS_LOG));
        } else {
            LoggerUtility.disableLogging();
        }

        ClientHelper.setProperty(properties, KEY_ROUTER_ADDRESS, line, OPTION_ROUTER, DEFAULT_ROUTER_ADDRESS);
        ClientHelper.setBooleanProperty(properties, KEY_SHOW_SOURCE, line, OPTION_SOURCE);

        // Test mode is recorded but does not block the live-viewing options, because the test path
        // reads the monitor and interface keys.
        boolean hasQuery = ClientHelper.setBooleanProperty(properties, KEY_QUERY_ROUTER, line, OPTION_QUERY);
        boolean hasFile = ClientHelper.setProperty(properties, KEY_FILENAME, line, OPTION_FILE, null);
        boolean hasKill = ClientHelper.setBooleanProperty(properties, KEY_KILL_ROUTER, line, OPTION_KILL);
        ClientHelper.setBooleanProperty(properties, KEY_TEST_ROUTER, line, OPTION_TEST);

        // When query, file or kill is given, the monitor, trace type, port and interface keys stay
        // unset, since only live viewing and testing read them.
        if (!hasQuery && !hasFile && !hasKill) {
            ClientHelper.setProperty(properties, KEY_VIEWER_SOURCES, line, OPTION_MONITOR, null);
            ClientHelper.setProperty(properties, KEY_TRACE_TYPES, line, OPTION_TRACE_TYPES, null);
            // The port default is "0", which the help text describes as random;
            // activateViewerProcess parses this value as an int.
            ClientHelper.setProperty(properties, KEY_VIEWER_PORT, line, OPTION_PORT, "0");
            ClientHelper.setProperty(properties, KEY_VIEWER_INTERFACE_NAME, line, OPTION_INTERFACE, null);
        }

        // The kill prompt runs here during parsing, so a declined kill exits with status 0 before
        // any connection is made.
        if (hasKill && !confirmKillRouter(properties)) {
            System.exit(0);
        }

        return properties;
    }

    /**
     * Picks one mode by precedence: query first, then kill, then test, then live viewing, or file
     * replay when a filename was stored. For example, "-q -k" only queries, although the kill
     * prompt has already been shown during parsing.
     */
    public static void activateViewer(Properties properties, String[] args) throws ViewerException {
        boolean doQuery = PROPERTY_VALUE_TRUE.equals(properties.getProperty(KEY_QUERY_ROUTER));
        boolean doKill = PROPERTY_VALUE_TRUE.equals(properties.getProperty(KEY_KILL_ROUTER));
        boolean doTest = PROPERTY_VALUE_TRUE.equals(properties.getProperty(KEY_TEST_ROUTER));
        String filename = properties.getProperty(KEY_FILENAME);

        if (doQuery) {
            activateViewerQueryRouter(properties, args);
        } else if (doKill) {
            activateViewerKillRouter(properties, args);
        } else if (doTest) {
            activateViewerTestRouter(properties, args);
        } else {
            if (filename == null) {
                activateViewerProcess(properties, args);
            } else {
                activatePcapProcess(properties);
            }
        }
    }

    /**
     * Connects and prints the router information; NotBoundException means no router is registered
     * at the address, while any I/O failure is reported as a connection failure.
     */
    public static void activateViewerQueryRouter(Properties properties, String[] args) throws ViewerException {
        String routerAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        final ViewerControl viewer = new ViewerControl(args);
        viewer.setRouterAddress(routerAddress);
        try {
            viewer.query();
        } catch (IOException e) {
            throw new ViewerException(FAILED_TO_CONNECT_TO_TRACEROUTER, e);
        } catch (NotBoundException e) {
            throw new ViewerException(TRACEROUTER_NOT_FOUND_ON_SPECIFIED_ADDRESS, e);
        }
    }

    /**
     * ConnectException is caught before the wider IOException so that an unreachable router is
     * still reported as a connection failure.
     */
    public static void activateViewerKillRouter(Properties properties, String[] args) throws ViewerException {
        String routerAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        final ViewerControl viewer = new ViewerControl(args);
        viewer.setRouterAddress(routerAddress);
        try {
            viewer.killRouter();
        } catch (ConnectException e) {
            throw new ViewerException(FAILED_TO_CONNECT_TO_TRACEROUTER, e);
        } catch (IOException e) {
            // An I/O failure caused by UnmarshalException means the router did not understand the
            // kill call; the user is told it is still running instead of getting an error.
            if (e.getCause() instanceof UnmarshalException) {
                System.out
                      .println("WARNING!! The 'kill' command is not supported by this version of the router. Router is still running!");
            }
        } catch (NotBoundException e) {
            throw new ViewerException(TRACEROUTER_NOT_FOUND_ON_SPECIFIED_ADDRESS, e);
        }
    }

    /**
     * Checks the round trip: a sender thread sends UDP packets to the router's HICAP port, and the
     * viewer then receives and prints whatever the router sends back.
     */
    public static void activateViewerTestRouter(Properties properties, String[] args) throws ViewerException {
        String configuredRouterAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        String routerAddress = configuredRouterAddress;
        // A local router address is replaced by this host's own address, so the address that is
        // printed and used as the UDP destination is the host's real address.
        if (AddressUtility.isLocalAddress(configuredRouterAddress)) {
            try {
                routerAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                throw new ViewerException("Failed to get address for local host", e);
            }
        }
        // A final copy is needed because the anonymous Runnable below captures it.
        final String routerAddressFinal = routerAddress;
        String sources = properties.getProperty(KEY_VIEWER_SOURCES);
        String interfaceName = properties.getProperty(KEY_VIEWER_INTERFACE_NAME);

        System.out.println("");
        System.out.println("TEST MODE");
        System.out.println("");
        System.out.println("Testing connection to router:");
        System.out.println("Router IP: " + routerAddressFinal);
        System.out.println("Router Port: " + TraceType.HICAP.getPort());
        if (sources != null) {
            System.out.println("Monitor IP: " + sources);
        }
        try {
            final ViewerControl viewer = new ViewerControl(args);
            viewer.setRouterAddress(routerAddressFinal);
            viewer.setSources(sources);
            // The interface key may be unset here, in which case the choice of address is left to
            // AddressUtility; that address is both the viewer's receive address and the sender
            // socket's local address.
            final InetAddress address = AddressUtility.getInetAddress(interfaceName);
            viewer.setAddress(address);

            System.out.println("Viewer interface: " + address.getHostAddress());
            System.out.println("");
            System.out.println("If everything is correct, fake traces should be returned and printed below.");
            System.out.println("If traces are printed, then the test is successful.");
            System.out.println("");

            AddressUtility.printWarningForLocalAddress(routerAddressFinal, address);

            // Create thread to send packet
            Runnable sender = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends five packets and sleeps 500 ms before each one, so the first
                        // leaves about half a second after the thread starts and the last after
                        // about 2.5 s. Failures are only logged, because this thread cannot throw
                        // back into the caller.
                        int multiPacketCount = 5;
                        UDPTransmitter transmitter = new UDPTransmitter(address, routerAddressFinal,
                                                                        TraceType.HICAP.getPort());
                        byte[] testData = {1, 0, 1, 0, 1, 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
                        System.out.println("Sending " + multiPacketCount
                                           + " UDP packets to " + routerAddressFinal + "...\n"
                                           + "\nReply:");
                        for (int i = 1; i <= multiPacketCount; i++) {
                            Thread.sleep(500);
                            transmitter.send(testData);
                        }
                        transmitter.close();
                    } catch (InterruptedException e) {
                        LoggerUtility.LOGGER.log(Level.WARNING, "Interrupted while sending test data", e);
                    } catch (IOException e) {
                        LoggerUtility.LOGGER.log(Level.WARNING, "Failed to send test data", e);
                    }
                }
            };
            // The sender starts before process(), because process() runs on this thread and
            // receives the packets the router sends back.
            new Thread(sender).start();
            viewer.process();
        } catch (IOException e) {
            throw new ViewerException(FAILED_TO_CONNECT_TO_TRACEROUTER, e);
        } catch (NotBoundException e) {
            throw new ViewerException(TRACEROUTER_NOT_FOUND_ON_SPECIFIED_ADDRESS, e);
        }
    }

    /**
     * Live viewing: every stored option is copied onto a ViewerControl before process() starts
     * receiving.
     */
    public static void activateViewerProcess(Properties properties, String[] args) throws ViewerException {
        String routerAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        String sources = properties.getProperty(KEY_VIEWER_SOURCES);
        String traceTypes = properties.getProperty(KEY_TRACE_TYPES);
        boolean showSource = PROPERTY_VALUE_TRUE.equals(properties.getProperty(KEY_SHOW_SOURCE));
        // Safe to parse: this path is reached only when none of query, file or kill was given, and
        // in that case parsing stored the port with the default "0".
        int port = Integer.parseInt(properties.getProperty(KEY_VIEWER_PORT));
        String interfaceName = properties.getProperty(KEY_VIEWER_INTERFACE_NAME);

        try {
            InetAddress inetAddress = AddressUtility.getInetAddress(interfaceName);
            AddressUtility.printWarningForLocalAddress(routerAddress, inetAddress);

            final ViewerControl viewer = new ViewerControl(args);
            viewer.setRouterAddress(routerAddress);
            viewer.setSources(sources);
            viewer.setTraceTypes(traceTypes);
            viewer.setShowSource(showSource);
            viewer.setClientPort(port);
            viewer.setAddress(inetAddress);
            viewer.process();
        } catch (BindException e) {
            throw new ViewerException(e.getMessage(), e);
        } catch (IOException e) {
            throw new ViewerException(FAILED_TO_CONNECT_TO_TRACEROUTER, e);
        } catch (NotBoundException e) {
            throw new ViewerException(TRACEROUTER_NOT_FOUND_ON_SPECIFIED_ADDRESS, e);
        }
    }

    /**
     * Replays traces from a file; only the show-source flag applies here, and a missing or
     * unreadable file ends up as a ViewerException with the I/O message.
     */
    public static void activatePcapProcess(Properties properties) throws ViewerException {
        boolean showSource = PROPERTY_VALUE_TRUE.equals(properties.getProperty(KEY_SHOW_SOURCE));
        String filename = properties.getProperty(KEY_FILENAME);

        FileControl fileControl = new FileControl();
        fileControl.setShowSource(showSource);

        try {
            fileControl.process(new FileInputStream(filename));
        } catch (IOException e) {
            throw new ViewerException(e.getMessage(), e);
        }
    }

    /**
     * Asks on standard input and returns true only for "yes" in any letter case; "y", an empty
     * line, end of input or a read failure all count as a refusal.
     */
    private static boolean confirmKillRouter(Properties properties) {
        System.out.println("");
        System.out.println("WARNING!! You are about to shutdown a TraceRouter running on host '"
                           + getRouterHost(properties) + "'.");
        System.out
              .println("This may disturb several other users, are you REALLY SURE you want to do this? (yes/no)");
        System.out.println();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, Charset
                .defaultCharset()));
        try {
            String line = reader.readLine();
            if (line != null && "yes".equalsIgnoreCase(line)) {
                return true;
            } else {
                System.out.println("Aborting.");
            }
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.INFO, "Confirm kill router failed to read", e);
        }
        return false;
    }

    private static String getRouterHost(Properties properties) {
        return properties.getProperty(KEY_ROUTER_ADDRESS);
    }

    /**
     * Errors from parsing and from the chosen mode end up here; both are printed and logged as
     * SEVERE, and the method then returns normally.
     */
    public static void main(String[] args) {
        try {
            Properties properties = parseCommandLineOptions(args);
            activateViewer(properties, args);
        } catch (ViewerException e) {
            ClientHelper.printErrorMessage(e.getMessage());
            LoggerUtility.LOGGER.log(Level.SEVERE, "Viewer failure", e);
        } catch (Exception e) {
            ClientHelper.printErrorMessage(e.getMessage());
            LoggerUtility.LOGGER.log(Level.SEVERE, "Viewer failure", e);
        }
    }

} /* End of class TraceViewer */
