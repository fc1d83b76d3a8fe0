/*
 * Each time the timer fires, prints the receiver's current output file name and size on a single
 * console line that is rewritten with a carriage return. It remembers the last name it saw; when
 * the receiver has moved to a new file, it ends the old line with a "limit reached" note and
 * starts a fresh one. Sizes up to 1024 are shown as plain bytes, up to 1 MiB as whole kB, and
 * above that with one decimal in MB or GB.
 */
package com.ericsson.ltt.client.capture;

import java.text.DecimalFormat;
import java.util.TimerTask;

/**
 * Monitor used to display current file trace size and name. This class runs in
 * its own thread when prompted.
 * 
 */
public class CaptureMonitor extends TimerTask {

    private static final String DECIMAL_FORMAT = "#.#";

    private final CaptureReceiver rcver;
    private String prevFilename;

    public CaptureMonitor(final CaptureReceiver rcver) {
        this.rcver = rcver;
    }

    @Override
    public void run() {
        final String currentFilename = rcver.getCurrentFilename();
        // On the first run prevFilename is null, so equals is false and the name is just recorded
        // without the limit message.
        if (!currentFilename.equals(prevFilename)) {
            if (prevFilename != null) {
                System.out.printf("\rCurrent filename: %s  file size: limit reached", prevFilename);
                System.out.println();
            }
            prevFilename = currentFilename;
        }
        final long currentFileSize = rcver.getCurrentFileSize();
        String size = "";
        if (currentFileSize <= 1024) {
            size = String.valueOf(currentFileSize);
        } else if (currentFileSize <= 1048576) {
            // Integer division truncates: 1536 bytes shows as "1 kB".
            final int kb = (int) (currentFileSize / 1024);
            size = kb + " kB";
        } else if (currentFileSize <= 1073741824) {
            // For example, 1572864 / 1048576 = 1.5 gives "1.5 MB"; the "#.#" pattern drops a zero
            // fraction, so exactly 2 MiB shows "2 MB".
            size = new DecimalFormat(DECIMAL_FORMAT).format((double) currentFileSize / 1048576) + " MB";
        } else {
            size = new DecimalFormat(DECIMAL_FORMAT).format((double) currentFileSize / 1073741824) + " GB";
        }
        // No newline is printed, so the next run overwrites this line; %8s left-pads the size to
        // eight characters.
        System.out.printf("\rCurrent filename: %s  file size: %8s", currentFilename, size);
    }
}
