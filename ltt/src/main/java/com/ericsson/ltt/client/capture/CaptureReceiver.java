/*
 * Writes each received trace to the current capture file and, once a size limit is reached, closes
 * it and opens another. The name given to setFilename is split at its last dot. When a size limit
 * and more than one file are both set, a timestamp, plus a counter if the timestamp repeats, goes
 * between stem and extension. In that mode every opened name is queued, and once more than
 * maxNoFiles names are queued the oldest file is deleted on a separate thread. setMaxFileSize and
 * setMaxNoFiles must be called before setFilename, since it names and opens the first file.
 */
package com.ericsson.ltt.client.capture;

import com.ericsson.ltt.client.AbstractReceiver;
import com.ericsson.ltt.common.LoggerUtility;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.logging.Level;

/**
 * Used to receive client side traces and write them to pcap files.
 * 
 */
public class CaptureReceiver extends AbstractReceiver {

    private static final String DATE_FORMAT = "_yyyyMMdd_HHmmss";
    private static final String UNDERSCORE = "_";

    private final Queue<String> filenames = new LinkedList<String>();

    private PcapOutputStream pcapStream;
    private long maxFileSize; // 0 means no max size for a file
    private int maxNoFiles; // 0 means no file rotations
    /**
     * limitedFileSize and rotateFiles are only ever switched on, never off; timestamped names and
     * deletion need both.
     */
    private boolean verbose, limitedFileSize, rotateFiles;
    private String filenamePre, filenamePost, currentFilename = "";

    public CaptureReceiver(final DatagramChannel serverChannel) {
        super(serverChannel);
    }

    public String getCurrentFilename() {
        return currentFilename;
    }

    public long getCurrentFileSize() {
        // Throws NullPointerException if called before setFilename has opened a stream.
        return pcapStream.size();
    }

    public void setMaxFileSize(final long maxFileSize) {
        this.maxFileSize = maxFileSize;
        if (maxFileSize > 0) {
            limitedFileSize = true;
        }
    }

    public void setMaxNoFiles(final int maxNoFiles) {
        this.maxNoFiles = maxNoFiles;
        // A count of 1 leaves rotation off, so with only a size limit each switch reopens the same
        // name and the file starts over from empty.
        if (maxNoFiles > 1) {
            rotateFiles = true;
        }
    }

    public void setFilename(final String filename) throws IOException {
        final int pos = filename.lastIndexOf('.');
        if (pos == -1) {
            this.filenamePre = filename;
            this.filenamePost = "";
        } else {
            this.filenamePre = filename.substring(0, pos);
            this.filenamePost = filename.substring(pos);
        }
        openPcapStream();
    }

    public void setVerbose(final boolean verbose) {
        this.verbose = verbose;
    }

    public PcapOutputStream getPcapStream() {
        return pcapStream;
    }

    @Override
    protected void handleTrace(final byte traceType, final byte[] address, final ByteBuffer buffer, final int traceSize)
            throws IOException {
        pcapStream.write(traceType, address, buffer, traceSize);

        // Checked after the write, so a file can pass maxFileSize by up to one trace record.
        if (limitedFileSize && pcapStream.size() >= maxFileSize) {
            switchFile();
        }
    }

    private void switchFile() throws IOException {
        closePcapStream();
        openPcapStream();

        // Runs after openPcapStream has queued the new name. With maxNoFiles 3, the third switch
        // makes the queue four long and the first file is deleted, leaving three.
        if (rotateFiles && filenames.size() > maxNoFiles) {
            final String oldestFilename = filenames.remove();
            Runnable r = new Runnable() {
                @Override
                public void run() {

                    final File fileToDelete = new File(oldestFilename);
                    if (!fileToDelete.delete()) {
                        // Print failure only if verbose.
                        if (verbose) {
                            System.out.println();
                            System.out.println("Failed to delete rotating log file: " + fileToDelete.getAbsolutePath());
                        }
                    }
                }
            };
            // The delete runs on a new thread, so handleTrace does not wait for it; a failed
            // delete is reported only in verbose mode.
            new Thread(r).start();
        }
    }

    private void openPcapStream() throws IOException {
        currentFilename = createFilename();
        if (limitedFileSize && rotateFiles) {
            // Names are queued only in the mode where switchFile deletes old files.
            filenames.add(currentFilename);
        }
        pcapStream = new PcapOutputStream(currentFilename);
    }

    private void closePcapStream() throws IOException {
        try {
            // Flushing pushes out buffered bytes before closing. A failure is logged at FINEST and
            // rethrown, so switchFile stops before opening a new file.
            pcapStream.flush();
            pcapStream.close();
        } catch (IOException e) {
            LoggerUtility.LOGGER.log(Level.FINEST, "Failed to close pcap stream", e);
            throw e;
        }
    }

    private String createFilename() {
        final StringBuilder builder = new StringBuilder(filenamePre);
        if (limitedFileSize && rotateFiles) {
            final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            builder.append(sdf.format(Calendar.getInstance().getTime()));
            // If the new stamp matches the current name's start, the file was opened in the same
            // second. The counter starts at 2 and rises past any suffix the current name already
            // has: a current name of stamp S plus "_2" yields S plus "_3".
            if (currentFilename.startsWith(builder.toString())) {
                int lastUniqueNumber = 2;
                while (currentFilename.startsWith(builder.toString() + UNDERSCORE + lastUniqueNumber)) {
                    lastUniqueNumber++;
                }
                builder.append(UNDERSCORE);
                builder.append(lastUniqueNumber);
            }
        }
        builder.append(filenamePost);
        return builder.toString();
    }
}
