/*
 * Command-line entry point for the relay. main first turns the arguments into a Properties object
 * using Commons CLI, with one property key per option and string defaults. Help, version, a parse
 * error or a missing --monitor each print usage or version output and exit at that step.
 * activateRelay then reads the properties back, parses the numeric ones, configures a RelayControl
 * and calls process. An IOException is reported as a failed router connection and a
 * NotBoundException as the router not found.
 */
package com.ericsson.ltt.client.relay;

import com.ericsson.ltt.client.ClientHelper;
import com.ericsson.ltt.common.AddressUtility;
import com.ericsson.ltt.common.LoggerUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public final class TraceRelay {

    private static final String END_PARANTHESIS = ")";
    private static final String CLIENT_NAME = "relay";
    private static final String LOCAL_HOST = "localhost";

    private static final String DEFAULT_ROUTER_ADDRESS = LOCAL_HOST;
    /**
     * Defaults are held as strings because they go into Properties and are parsed to numbers only
     * in activateRelay.
     */
    private static final String DEFAULT_TARGET_PORT = "39001";
    private static final String DEFAULT_TARGET_ADDRESS = LOCAL_HOST;
    private static final String DEFAULT_HEARTBEAT_PERIOD = "30000";
    /**
     * The help text presents this default client port of 0 as a random port.
     */
    private static final String DEFAULT_PORT = "0";

    /**
     * These keys connect the parse step to the activate step; each must match between the
     * setProperty call and the getProperty call.
     */
    private static final String KEY_ROUTER_ADDRESS = "router.address";
    private static final String KEY_SOURCES = "sources";
    private static final String KEY_CLIENT_PORT = "client.port";
    private static final String KEY_INTERFACE_NAME = "client.interface";
    private static final String KEY_TARGET_PORT = "target.port";
    private static final String KEY_TARGET_ADDRESS = "target.address";
    private static final String KEY_HEARTBEAT_PERIOD = "client.heartbeat";

    private static final String OPTION_HELP = "help";
    private static final String OPTION_ROUTER = "router";
    private static final String OPTION_MONITOR = "monitor";
    private static final String OPTION_INTERFACE_NAME = "interface";
    private static final String OPTION_PORT = "port";
    private static final String OPTION_TARGET_ADDRESS = "targetaddress";
    private static final String OPTION_TARGET_PORT = "targetport";
    private static final String OPTION_HEARTBEAT = "heartbeat";
    private static final String OPTION_VERSION = "version";

    private TraceRelay() {
    }

    /**
     * Builds a new Options set on each call, pairing short names such as "ta" and "tp" with long
     * names and help texts that embed the defaults.
     */
    public static Options getOptions() {

        Options options = new Options();

        options.addOption("h", OPTION_HELP, false,
                          "Display this help text");
        options.addOption("r", OPTION_ROUTER, true,
                          "Router address (default " + DEFAULT_ROUTER_ADDRESS + ")");
        options.addOption("m", OPTION_MONITOR, true,
                          "Address filter list (mandatory)");
        options.addOption("i", OPTION_INTERFACE_NAME, true,
                          "Listen to this interface or IP address");
        options.addOption("p", OPTION_PORT, true,
                          "Trace collection port (default random)");
        options.addOption("ta", OPTION_TARGET_ADDRESS, true,
                          "Relay trace to this IP address (default " + DEFAULT_TARGET_ADDRESS + ")");
        options.addOption("tp", OPTION_TARGET_PORT, true,
                          "Relay trace to this port (default " + DEFAULT_TARGET_PORT + ")");
        options.addOption("H", OPTION_HEARTBEAT, true,
                          "Heartbeat period (default " + DEFAULT_HEARTBEAT_PERIOD + " ms)");
        options.addOption("V", OPTION_VERSION, false,
                          "Show version");

        return options;
    }

    private static Properties parseCommandLineOptions(String[] args) {

        Properties properties = new Properties();
        Options options = getOptions();

        PosixParser parser = new PosixParser();

        // commandLine stays null only when parsing fails, and the catch branch then calls
        // printUsageAndExit before commandLine is used.
        CommandLine commandLine = null;

        try {

            commandLine = parser.parse(options, args);
        }
        catch (ParseException e) {

            ClientHelper.printErrorMessage(e.getMessage());
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        // Help and version are checked before the mandatory --monitor check, so -h or -V works
        // without --monitor.
        if (commandLine.hasOption(OPTION_HELP)) {
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        if (commandLine.hasOption(OPTION_VERSION)) {
            ClientHelper.printVersionAndExit();
        }

        // A null default gives --monitor no fallback; a false return is treated as the option
        // missing.
        boolean setOk = ClientHelper.setProperty(properties, KEY_SOURCES, commandLine,
                                                 OPTION_MONITOR, null);
        if (!setOk) {
            ClientHelper.printErrorMessage("Missing mandatory option --monitor");
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        ClientHelper.setProperty(properties, KEY_ROUTER_ADDRESS, commandLine,
                                 OPTION_ROUTER, DEFAULT_ROUTER_ADDRESS);

        ClientHelper.setProperty(properties, KEY_CLIENT_PORT, commandLine,
                                 OPTION_PORT, DEFAULT_PORT);

        // There is no default here, so the interface property may stay unset and getProperty then
        // returns null for interfaceName.
        ClientHelper.setProperty(properties, KEY_INTERFACE_NAME, commandLine,
                                 OPTION_INTERFACE_NAME, null);

        ClientHelper.setProperty(properties, KEY_TARGET_ADDRESS, commandLine,
                                 OPTION_TARGET_ADDRESS, DEFAULT_TARGET_ADDRESS);

        ClientHelper.setProperty(properties, KEY_TARGET_PORT, commandLine,
                                 OPTION_TARGET_PORT, DEFAULT_TARGET_PORT);

        ClientHelper.setProperty(properties, KEY_HEARTBEAT_PERIOD, commandLine,
                                 OPTION_HEARTBEAT, DEFAULT_HEARTBEAT_PERIOD);

        return properties;
    }

    private static void activateRelay(Properties properties) throws IOException, NotBoundException {

        String routerAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        String sources = properties.getProperty(KEY_SOURCES);
        // A non-numeric port or heartbeat value raises NumberFormatException, which neither catch
        // clause in main handles.
        int clientPort = Integer.parseInt(properties.getProperty(KEY_CLIENT_PORT));
        String interfaceName = properties.getProperty(KEY_INTERFACE_NAME);
        int targetPort = Integer.parseInt(properties.getProperty(KEY_TARGET_PORT));
        String targetAddress = properties.getProperty(KEY_TARGET_ADDRESS);
        long heartbeatPeriod = Long.parseLong(properties.getProperty(KEY_HEARTBEAT_PERIOD));
        // The optional interface name or IP address is resolved into the local address the client
        // binds to.
        InetAddress address = AddressUtility.getInetAddress(interfaceName);

        // The warning check runs before the control is built and compares the router address with
        // the resolved local address.
        AddressUtility.printWarningForLocalAddress(routerAddress, address);

        RelayControl relayControl = new RelayControl();

        // Every setting is applied before process is called, because process starts the relay with
        // whatever was set.
        relayControl.setRouterAddress(routerAddress);
        relayControl.setSources(sources);
        relayControl.setAddress(address);
        relayControl.setClientPort(clientPort);
        relayControl.setTargetAddress(targetAddress);
        relayControl.setTargetPort(targetPort);
        relayControl.setHeartbeatPeriod(heartbeatPeriod);

        relayControl.process();
    }

    public static void main(String[] args) {

        Properties options = parseCommandLineOptions(args);

        try {

            // Activation runs only after parsing has succeeded; parsing exits the program on any
            // usage error.
            activateRelay(options);
        }
        catch (IOException e) {

            // IOException gets both a user message and a SEVERE log entry with the stack trace;
            // NotBoundException gets only the message.
            ClientHelper.printErrorMessage("Failed to connect to TraceRouter");
            LoggerUtility.LOGGER.log(Level.SEVERE, "Failed to activate relay", e);
        }
        catch (NotBoundException e) {
            ClientHelper.printErrorMessage("TraceRouter not found on specified address");
        }
    }
}
