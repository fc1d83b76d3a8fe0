package com.ericsson.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of the trace tools, as the Maven build sets it in version.properties.
 */
public final class Version {

    private static final String VERSION = load();

    private Version() {
    }

    public static String getVersion() {
        return VERSION;
    }

    private static String load() {
        Properties properties = new Properties();
        try (InputStream stream = Version.class.getResourceAsStream("version.properties")) {
            if (stream != null) {
                properties.load(stream);
            }
        } catch (IOException e) {
            // The version stays unknown.
        }
        return properties.getProperty("version", "unknown");
    }
}
