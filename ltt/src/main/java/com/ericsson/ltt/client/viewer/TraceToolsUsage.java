/*
 * Static helper that reports one trace tools usage through the usage library, as a single core
 * report carrying the current version. FileControl calls it once per process run.
 */
package com.ericsson.ltt.client.viewer;

import com.ericsson.usage.Report;
import com.ericsson.usage.Tool;
import com.ericsson.usage.Usage;
import com.ericsson.version.Version;

import java.util.Arrays;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class TraceToolsUsage {

    private TraceToolsUsage() {
    }

    public static void report() {
        Usage.report(Tool.TRACE_TOOLS,
                Arrays.asList(new Report("core", Version.getVersion())));
    }

}
