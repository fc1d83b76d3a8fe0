package com.ericsson.ltt.client;

import com.ericsson.version.Version;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

/**
 * 
 * Common helper class for client.
 *
 */
public final class ClientHelper {
    private ClientHelper() {
    }

    /**
     * Print usage instructions and exit. <br>
     * 
     * @param stream
     *            the stream to use.
     * @param cmdlineSyntax
     *            the command line syntax
     * @param options
     *            possible options
     */
    public static void printUsageAndExit(PrintStream stream, String cmdlineSyntax,
            Options options) {
        HelpFormatter formatter = HelpFormatter.builder().setPrintWriter(new PrintWriter(stream)).get();
        formatter.printHelp(cmdlineSyntax, options);
        stream.println();
        stream.println("Contact dev team: http://devteam.example/forums/");
        stream.println();

        System.exit(1);
    }

    /**
     * Set property.
     * @param props p
     * @param propName p
     * @param cmdLine c
     * @param option o
     * @param defaultValue d
     * @return boolean
     */
    public static boolean setProperty(Properties props, String propName, CommandLine cmdLine,
            String option,
            String defaultValue) {
        if (cmdLine.hasOption(option)) {
            props.setProperty(propName, cmdLine.getOptionValue(option));
            return true;
        } else {
            if (defaultValue != null) {
                props.setProperty(propName, defaultValue);
            }
            return false;
        }
    }

    /**
     * Set boolean property.
     * @param props p
     * @param propName p
     * @param cmdLine c
     * @param option o
     * @return boolean
     */
    public static boolean setBooleanProperty(Properties props, String propName,
                                             CommandLine cmdLine, String option) {
        boolean rc = false;
        if (cmdLine.hasOption(option)) {
            props.setProperty(propName, "true");
            rc = true;
        } else {
            props.setProperty(propName, "false");
        }
        return rc;
    }

    /**
     * Print version.
     */
    public static void printVersionAndExit() {
        System.out.println("");
        System.out.println("Version: " + Version.getVersion());
        System.out.println("");
        System.exit(1);
    }

    /**
     * Print error message.
     * @param msg m
     */
    public static void printErrorMessage(String msg) {
        System.err.println("");
        System.err.println("ERROR: " + msg);
        System.err.println("");
    }
}
