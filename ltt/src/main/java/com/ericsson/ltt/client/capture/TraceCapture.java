/*
 * Command-line entry point for trace capture. It parses options into a Properties object under
 * keys prefixed with "capture.", then reads them back to configure a CaptureControl and start it.
 * parseCommandLines handles help, version and logging at once, supplies defaults for router, size
 * and rotate count, and turns to the usage text when parsing fails or no output file is given.
 * activateCapture converts the size text, with an optional k, M or G suffix, and the rotate count
 * to numbers, resolves the listening interface and calls process. main runs both steps and prints
 * the message of an IOException or NotBoundException.
 */
package com.ericsson.ltt.client.capture;

import com.ericsson.ltt.client.ClientHelper;
import com.ericsson.ltt.common.AddressUtility;
import com.ericsson.ltt.common.LoggerUtility;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * This class is used to initiate tracing on the client side.
 * 
 */
public final class TraceCapture {

    private static final String CLIENT_NAME = "capture";
    private static final String ZERO = "0";

    /**
     * These keys link parseCommandLines to activateCapture; each is the client name, a dot and a
     * suffix, such as "capture.maxfilesize".
     */
    private static final String KEY_FILE = CLIENT_NAME + ".file";
    private static final String KEY_INTERFACE_NAME = CLIENT_NAME + ".interface";
    private static final String KEY_MAX_FILE_SIZE = CLIENT_NAME + ".maxfilesize";
    private static final String KEY_MAX_NO_FILES = CLIENT_NAME + ".maxnofiles";
    private static final String KEY_ROUTER_ADDRESS = CLIENT_NAME + ".router.address";
    private static final String KEY_SOURCES = CLIENT_NAME + ".sources";
    private static final String KEY_TRACE_TYPES = CLIENT_NAME + ".traceTypes";
    private static final String KEY_VERBOSE = CLIENT_NAME + ".verbose";

    private static final String DEFAULT_INTERFACE_NAME = null;
    /**
     * The defaults are strings because they go into Properties and are parsed later. A size of "0"
     * means no size limit, and so no file switching in the receiver.
     */
    private static final String DEFAULT_MAX_FILE_SIZE = "0";
    private static final String DEFAULT_MAX_NO_FILES = "0";
    private static final String DEFAULT_ROUTER = "localhost";

    private static final String OPTIONS_FILE = "file";
    private static final String OPTIONS_INTERFACE_NAME = "interface";
    private static final String OPTIONS_HELP = "help";
    private static final String OPTIONS_LOG = "log";
    private static final String OPTIONS_MAX_FILE_SIZE = "size";
    private static final String OPTIONS_MAX_NO_FILES = "rotate";
    private static final String OPTIONS_MONITOR = "monitor";
    private static final String OPTIONS_ROUTER = "router";
    private static final String OPTIONS_TRACE_TYPES = "traceTypes";
    private static final String OPTIONS_VERBOSE = "verbose";
    private static final String OPTIONS_VERSION = "version";

    /**
     * Set in activateCapture from the verbose property; it is static, so one value is shared by
     * the whole class.
     */
    private static boolean verbose;

    /**
     * Private default constructor to prevent instantiation of utility class.
     */
    private TraceCapture() {
    }

    /**
     * Get a list of options available on the command line for the client.
     * 
     * @return The available options in an Options object.
     */
    public static Options getOptions() {

        final Options options = new Options();
        // Short options are case sensitive: -r is the router and -R the rotate count, -v is
        // verbose and -V the version.
        options.addOption("h", OPTIONS_HELP, false, "Display this help text");
        options.addOption("i", OPTIONS_INTERFACE_NAME, true, "Listen to this interface or IP address");
        options.addOption("l", OPTIONS_LOG, true, "Enable logging to file");
        options.addOption("r", OPTIONS_ROUTER, true, "Router address (default " + DEFAULT_ROUTER + ")");
        options.addOption("f", OPTIONS_FILE, true, "Output file (mandatory)");
        // Read by getMaxNoFiles with Integer.parseInt. CaptureReceiver turns on timestamped names
        // and deletion only for a count above 1 together with a size limit.
        options.addOption("R", OPTIONS_MAX_NO_FILES, true, "Rotate count. "
                + "Log files are rotated <count>  times  before  being  removed. "
                + "Default setting is that all files are kept");
        options.addOption("m", OPTIONS_MONITOR, true, "Address filter list (separated by ',' ). "
                + "Default is listen to all addresses");
        options.addOption("T", OPTIONS_TRACE_TYPES, true, "Print only specified trace types "
                + "(separated by ','). Available types are cpp, hicap, event and rtt. "
                + "Default is print all types");
        // getMaxFileSize accepts the suffix letter in either case, so "100k" and "100K" both
        // become 102400 bytes.
        options.addOption("s", OPTIONS_MAX_FILE_SIZE, true, "Log files are rotated when they grow "
                + "bigger than size bytes. If size is followed by G, the size if assumed to "
                + "be in gigabytes. If the M is used, the size is in megabytes. If the k is "
                + "used, the size is in kilobytes. So size 100, size 100k, size 100M and size "
                + "100G are all valid. Default setting is unlimited size and no rotation");
        options.addOption("v", OPTIONS_VERBOSE, false, "Run in verbose mode");
        options.addOption("V", OPTIONS_VERSION, false, "Show version");

        return options;
    }

    /**
     * The method is used to parse the command line arguments. After the parse
     * the properties is set and returned.
     * 
     * @param args
     *            Arguments to be parsed.
     * @return Properties set by the parse of the arguments.
     */
    public static Properties parseCommandLines(final String[] args) {

        final Properties properties = new Properties();
        final Options options = getOptions();
        final PosixParser parser = new PosixParser();
        CommandLine commandLine = null;

        try {
            commandLine = parser.parse(options, args);
        } catch (ParseException e) {
            ClientHelper.printErrorMessage(e.getMessage());
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        // Help and version are handled before the file check, so -h alone reaches the usage text
        // instead of the missing-file error.
        if (commandLine.hasOption(OPTIONS_HELP)) {
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        if (commandLine.hasOption(OPTIONS_VERSION)) {
            ClientHelper.printVersionAndExit();
        }

        // Logging is set up during parsing, before any of the connection work in activateCapture.
        if (commandLine.hasOption(OPTIONS_LOG)) {
            LoggerUtility.enableLogging(commandLine.getOptionValue(OPTIONS_LOG));
        } else {
            LoggerUtility.disableLogging();
        }

        // Router, size and rotate count are given string defaults here, so activateCapture and its
        // parse helpers have a value to read for them.
        ClientHelper.setProperty(properties, KEY_ROUTER_ADDRESS, commandLine, OPTIONS_ROUTER, DEFAULT_ROUTER);
        ClientHelper.setProperty(properties, KEY_MAX_FILE_SIZE, commandLine, OPTIONS_MAX_FILE_SIZE,
                DEFAULT_MAX_FILE_SIZE);
        ClientHelper.setProperty(properties, KEY_MAX_NO_FILES, commandLine, OPTIONS_MAX_NO_FILES, DEFAULT_MAX_NO_FILES);
        ClientHelper.setProperty(properties, KEY_SOURCES, commandLine, OPTIONS_MONITOR, null);
        ClientHelper.setProperty(properties, KEY_TRACE_TYPES, commandLine, OPTIONS_TRACE_TYPES, null);

        // The file option has no default, so a false result from setProperty is treated as a
        // missing output file and leads to the usage text.
        if (!ClientHelper.setProperty(properties, KEY_FILE, commandLine, OPTIONS_FILE, null)) {
            ClientHelper.printErrorMessage("Missing mandatory option --" + OPTIONS_FILE);
            ClientHelper.printUsageAndExit(System.out, CLIENT_NAME, options);
        }

        ClientHelper.setProperty(properties, KEY_INTERFACE_NAME, commandLine, OPTIONS_INTERFACE_NAME,
                DEFAULT_INTERFACE_NAME);

        // Stored as a property and later compared with the string "true" in activateCapture.
        ClientHelper.setBooleanProperty(properties, KEY_VERBOSE, commandLine, OPTIONS_VERBOSE);

        return properties;
    }

    /**
     * The method is used to activate the client side trace capture.
     * 
     * @param properties
     *            Properties used to select the presentation of traces.
     * @throws IOException
     * @throws NotBoundException
     */
    public static void activateCapture(final Properties properties) throws IOException, NotBoundException {
        // read properties
        final String routerAddress = properties.getProperty(KEY_ROUTER_ADDRESS);
        final String sources = properties.getProperty(KEY_SOURCES);
        final String traceTypes = properties.getProperty(KEY_TRACE_TYPES);
        final String filename = properties.getProperty(KEY_FILE);

        // Both values are parsed before any connection is made, so a malformed size or count
        // throws NumberFormatException here. main does not catch that exception.
        final long maxFileSize = getMaxFileSize(properties);
        final int maxNoFiles = getMaxNoFiles(properties);

        // Only the exact string "true" turns verbose on; an absent property gives false.
        verbose = "true".equals(properties.getProperty(KEY_VERBOSE));

        final InetAddress address = AddressUtility.getInetAddress(properties.getProperty(KEY_INTERFACE_NAME));
        AddressUtility.printWarningForLocalAddress(routerAddress, address);

        final CaptureControl capture = new CaptureControl();

        capture.setRouterAddress(routerAddress);
        capture.setSources(sources);
        capture.setTraceTypes(traceTypes);
        // These setters only store values; CaptureControl reads them when createReceiver builds
        // the receiver.
        capture.setFilename(filename);

        capture.setMaxFileSize(maxFileSize);
        capture.setMaxNoFiles(maxNoFiles);

        capture.setVerbose(verbose);
        capture.setAddress(address);

        capture.process();
    }

    private static long getMaxFileSize(final Properties properties) {
        final String maxFileSize = properties.getProperty(KEY_MAX_FILE_SIZE);

        // The last character is treated as a possible unit letter. For plain digits the default
        // branch parses the whole string: "1500" gives 1500, while "2M" gives 2 * 1048576 =
        // 2097152.
        final String size = maxFileSize.substring(0, maxFileSize.length() - 1);

        switch (maxFileSize.charAt(maxFileSize.length() - 1)) {
            case 'k':
            case 'K':
                return Long.parseLong(size) * 1024;
            case 'm':
            case 'M':
                return Long.parseLong(size) * 1048576;
            case 'g':
            case 'G':
                // Long.parseLong makes the product a long, so "4G" yields 4294967296 without int
                // overflow.
                return Long.parseLong(size) * 1073741824;
            default:
                return Long.parseLong(maxFileSize);
        }
    }

    private static int getMaxNoFiles(final Properties properties) {
        // No suffix handling here: "3" gives 3, while "3k" throws NumberFormatException.
        return Integer.parseInt(properties.getProperty(KEY_MAX_NO_FILES));
    }

    /**
     * Program to be run to initiate the client side trace capture.
     * 
     * @param args
     *            Command line arguments.
     */
    public static void main(final String[] args) {
        try {
            // The properties from parsing feed straight into activation. Only IOException and
            // NotBoundException are caught, and each just has its message printed.
            activateCapture(parseCommandLines(args));
        } catch (IOException e) {
            ClientHelper.printErrorMessage(e.getMessage());
        } catch (NotBoundException e) {
            ClientHelper.printErrorMessage(e.getMessage());
        }
    }
}
