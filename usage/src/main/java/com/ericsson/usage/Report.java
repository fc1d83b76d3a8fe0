package com.ericsson.usage;

/**
 * One usage report: the mode the tool ran in and the tool's version.
 */
public class Report {

    private final String mode;
    private final String version;

    public Report(final String mode, final String version) {
        this.mode = mode;
        this.version = version;
    }

    public String getMode() {
        return mode;
    }

    public String getVersion() {
        return version;
    }
}
