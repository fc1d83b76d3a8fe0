/*
 * Holds one logger shared by the whole package tree, which the tools log to. enableLogging
 * attaches a file handler and opens every level. disableLogging turns the logger off. Both stop
 * records from reaching the parent handlers, so nothing logged appears on the console.
 */
package com.ericsson.ltt.common;

import com.ericsson.ltt.client.ClientHelper;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The trace tools' logger. It logs to a file when a program is given -l, and to nothing otherwise.
 */
public final class LoggerUtility {

    public static final Logger LOGGER = Logger.getLogger("com.ericsson.ltt");

    private LoggerUtility() {
    }

    public static void enableLogging(final String filename) {
        try {
            final FileHandler handler = new FileHandler(filename);
            handler.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(handler);
            // Without this, each record would also go to the parent loggers' handlers as well as
            // the file.
            LOGGER.setUseParentHandlers(false);
            LOGGER.setLevel(Level.ALL);
        } catch (final IOException e) {
            // If the file cannot be opened, the logger keeps its earlier handlers and level, and
            // the program carries on after printing the error.
            printError("Failed to enable logging to file " + filename + ": " + e.getMessage());
        }
    }

    public static void disableLogging() {
        LOGGER.setUseParentHandlers(false);
        LOGGER.setLevel(Level.OFF);
    }

    public static void printError(final String message) {
        ClientHelper.printErrorMessage(message);
    }
}
