/*
 * Command-line entry point for the trace router. The constructor builds the option set, and
 * process parses the arguments into the port, interface, verbosity and logging settings. run then
 * copies those settings into a RouterControl, activates SessionFactory with its model, registers a
 * JVM shutdown hook and activates the control. run reads only fields that process fills, so
 * process must come first; if it is skipped, the ports keep their TraceType defaults and the
 * interface stays null.
 */
package com.ericsson.ltt.router;

import com.ericsson.ltt.client.ClientHelper;
import com.ericsson.ltt.common.AddressUtility;
import com.ericsson.ltt.common.LoggerUtility;
import com.ericsson.ltt.remote.TraceType;

import java.io.IOException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.logging.Level;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class TraceRouter implements Runnable {

    private static final String END_PARANTHESIS = ")";

    private static final String OPTIONS_HICAP_PORT = "hicap";
    private static final String OPTIONS_EVENT_PORT = "event";
    private static final String OPTIONS_RTT_STREAM_PORT = "rttstream";
    private static final String OPTIONS_HELP = "help";
    private static final String OPTIONS_VERSION = "version";
    private static final String OPTIONS_INTERFACE = "interface";

    private static final String OPTIONS_VERBOSE = "verbose";
    private static final String OPTIONS_LOG = "log";

    private final Options options;
    private boolean verbose;
    /**
     * Defaults come from each TraceType's port. Field initializers run before the constructor
     * body, so the help texts built there show these defaults, and process overwrites a field only
     * when its option is given.
     */
    private int eventPort = TraceType.EVENT.getPort();
    private int hicapPort = TraceType.HICAP.getPort();
    private int rttStreamPort = TraceType.RTT_STREAM.getPort();
    /**
     * Null unless -i or --interface is given; it is passed unchanged to
     * AddressUtility.getInetAddresses in run.
     */
    private String interfaceName;

    public TraceRouter() {
        options = new Options();
        options.addOption("E", OPTIONS_EVENT_PORT, true,
                "Receive event traces on this port (default " + eventPort
                        + END_PARANTHESIS);
        options.addOption("h", OPTIONS_HELP, false, "Display this help text");
        options.addOption("H", OPTIONS_HICAP_PORT, true,
                "Receive HiCap traces on this port (default " + hicapPort
                        + END_PARANTHESIS);
        options.addOption("i", OPTIONS_INTERFACE, true,
                "Listen on this interface or IP address");
        options.addOption("R", OPTIONS_RTT_STREAM_PORT, true, "Receive RTT stream traces on this port (default " + rttStreamPort + END_PARANTHESIS);
        
        options.addOption("v", OPTIONS_VERBOSE, false, "Run in verbose mode");
        options.addOption("l", OPTIONS_LOG, true, "Enable logging to file");
        options.addOption("V", OPTIONS_VERSION, false, "Print version");

    }

    public void process(String[] args) throws ParseException {
        // PosixParser accepts POSIX-style short options such as -E 5000 and bundled flags such as
        // -vh; a malformed argument list raises ParseException, which main logs.
        final CommandLineParser parser = new PosixParser();
        final CommandLine line = parser.parse(options, args);

        // Help is checked before every other option and ends the process with status 1, so -h -E
        // abc prints usage without reporting the bad port.
        if (line.hasOption(OPTIONS_HELP)) {
            printUsage();
            System.exit(1);
        }

        if (line.hasOption(OPTIONS_VERSION)) {
            ClientHelper.printVersionAndExit();
        }

        // Without -l, logging is explicitly disabled rather than left in its prior state.
        if (line.hasOption(OPTIONS_LOG)) {
            LoggerUtility.enableLogging(line.getOptionValue(OPTIONS_LOG));
        } else {
            LoggerUtility.disableLogging();
        }

        if (line.hasOption(OPTIONS_EVENT_PORT)) {
            // Integer.parseInt rejects anything but an optionally signed decimal, so -E 50x lands
            // in the catch, prints the offending value and exits with status 1; the HiCap and RTT
            // stream ports follow the same pattern.
            try {
                eventPort = Integer
                        .parseInt(line.getOptionValue(OPTIONS_EVENT_PORT));
            } catch (NumberFormatException ex) {
                System.out.println("");
                System.out.println("Failed to parse event port value: "
                        + line.getOptionValue(OPTIONS_EVENT_PORT));
                System.exit(1);
            }
        }

        if (line.hasOption(OPTIONS_HICAP_PORT)) {
            try {
                hicapPort = Integer
                        .parseInt(line.getOptionValue(OPTIONS_HICAP_PORT));
            } catch (NumberFormatException ex) {
                System.out.println("");
                System.out.println("Failed to parse HiCap port value: "
                        + line.getOptionValue(OPTIONS_HICAP_PORT));
                System.exit(1);
            }
        }

        // getOptionValue yields null when -i is absent.
        interfaceName = line.getOptionValue(OPTIONS_INTERFACE);

        if (line.hasOption(OPTIONS_RTT_STREAM_PORT)) {
            try {
                rttStreamPort = Integer
                        .parseInt(line.getOptionValue(OPTIONS_RTT_STREAM_PORT));
            } catch (NumberFormatException ex) {
                System.out.println("");
                System.out.println("Failed to parse RTT stream port value: "
                        + line.getOptionValue(OPTIONS_RTT_STREAM_PORT));
                System.exit(1);
            }
        }
        
        verbose = line.hasOption(OPTIONS_VERBOSE);
    }

    private void printUsage() {
        final HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("router", options);
    }

    @Override
    public void run() {

        // The control receives every parsed setting before anything is activated.
        final RouterControl routerControl = new RouterControl();
        routerControl.setEventPort(eventPort);
        routerControl.setHicapPort(hicapPort);
        routerControl.setRttStreamPort(rttStreamPort);
        routerControl.setVerbose(verbose);
        try {
            routerControl.setAddressList(AddressUtility
                    .getInetAddresses(interfaceName));
            SessionFactory.activate(routerControl.getModel());
            // The hook is registered only after SessionFactory.activate returns, so a failure
            // there never leads to a deactivate call at exit.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    TraceRouter.this.shutdown();
                    // verbose is the outer instance field, read when the hook runs at JVM exit.
                    if (verbose) {
                        System.out.println("\nTraceRouter shutdown...\n");
                    }
                }
            });
            routerControl.activate();
        } catch (RemoteException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Remote failure", e);
            LoggerUtility.printError("Failed to register TraceRouter");
        } catch (AlreadyBoundException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Already bound", e);
            LoggerUtility.printError(e.getMessage());
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "IO failure", e);
            LoggerUtility.printError(e.getMessage());
        } catch (InterruptedException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE, "Interrupted", e);
            LoggerUtility.printError(e.getMessage());
        }
    }

    /**
     * Deactivation failures are logged at INFO and swallowed, so the shutdown hook always
     * finishes.
     */
    public void shutdown() {
        try {
            SessionFactory.deactivate();
        } catch (RemoteException re) {
            LoggerUtility.LOGGER.log(Level.INFO, "Remote shutdown failure", re);
        } catch (NotBoundException e) {
            LoggerUtility.LOGGER.log(Level.INFO, "Not bound", e);
        }
    }

    public static void main(String[] args) {
        try {
            TraceRouter router = new TraceRouter();
            router.process(args);
            router.run();
        } catch (ParseException e) {
            LoggerUtility.LOGGER.log(Level.SEVERE,
                    "Failed to parse router options", e);
        }
        // Reached after run returns or option parsing fails, so the process always ends with
        // status 1; System.exit also fires the shutdown hook if run registered it.
        System.exit(1);
    }
}
