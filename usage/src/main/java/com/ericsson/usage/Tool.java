package com.ericsson.usage;

/**
 * The tools that report their usage. The name is what the report sends as "name".
 */
public enum Tool {

    TRACE_TOOLS;

    public String getName() {
        return name();
    }
}
