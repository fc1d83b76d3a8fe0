/*
 * Configures and builds the receiver that writes captured traces to files, filling in the hooks of
 * its control base class. createReceiver copies the four stored settings into a new
 * CaptureReceiver. It then registers a shutdown output stream that forwards to whatever stream the
 * receiver currently holds. In verbose mode it also starts a once-a-second monitor and a shutdown
 * hook that stops it. The setters only store values, so they take effect only if called before
 * createReceiver runs; beforeActivate just prints a status message in verbose mode.
 */
package com.ericsson.ltt.client.capture;

import com.ericsson.ltt.client.AbstractControl;
import com.ericsson.ltt.client.AbstractReceiver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.DatagramChannel;
import java.util.Timer;

/**
 * Used to control client side trace capture.
 * 
 */
public class CaptureControl extends AbstractControl {

    private String filename;
    private long maxFileSize;
    private int maxNoFiles;
    private boolean verbose;

    @Override
    protected AbstractReceiver createReceiver(final DatagramChannel serverChannel) throws IOException {

        final CaptureReceiver rcver = new CaptureReceiver(serverChannel);
        rcver.setVerbose(verbose);
        rcver.setMaxFileSize(maxFileSize);
        rcver.setMaxNoFiles(maxNoFiles);
        // The filename is set last because setFilename opens the first file, and the file name
        // depends on the size and rotation settings given just above. Setting them after it would
        // leave the first file without the timestamped name.
        rcver.setFilename(filename);

        // The receiver opens a new stream at each rotation, so shutdown closes whichever is current.
        setShutdownOutputStream(new OutputStream() {
            @Override
            public void write(final int b) throws IOException {
                // The receiver's stream is fetched on every call rather than kept, so writes and
                // close reach the stream opened by the most recent switch.
                rcver.getPcapStream().write(b);
            }

            @Override
            public void close() throws IOException {
                rcver.getPcapStream().close();
            }
        });

        // The monitor is only created in verbose mode.
        if (verbose) {
            final CaptureMonitor monitor = new CaptureMonitor(rcver);
            final Timer timer = new Timer();
            // The first run is after one second, then every second. A Timer made this way uses a
            // non-daemon thread, which the hook below cancels when the JVM shuts down.
            timer.schedule(monitor, 1000, 1000);

            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    timer.cancel();
                    System.out.println("\nTraceCapture shutdown...\n");
                }

            });
        }
        return rcver;
    }

    @Override
    protected void afterConfigure() {
    }

    @Override
    protected void beforeProcess() {
    }

    @Override
    protected void beforeActivate() {

        if (verbose) {
            System.out.println("");
            System.out.println("TraceCapture connected and configured..");
            System.out.println("");
        }
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public void setMaxFileSize(final long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxNoFiles(final int maxNoFiles) {
        this.maxNoFiles = maxNoFiles;
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }
}
