/*
 * Reports tool usage to a remote HTTP endpoint without blocking the caller. report hands the tool
 * and its reports to a background daemon thread. That thread derives an anonymous user id from the
 * MD5 hash of the login name and sends one GET request per report, with the tool name, encoded
 * mode and version, and the id in the URL. Any exception during the upload is swallowed.
 */
package com.ericsson.usage;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class Usage {

    private static final String SERVER_ADDRESS = "http://usage.example/usage/usage/storage?name=";

    private Usage() {
    }

    public static void report(final Tool tool, final List<Report> reports) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                upload(tool, reports);
            }
        }, "Core-Usage");
        // A daemon thread keeps a pending upload from holding the JVM open at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void upload(Tool tool, List<Report> reports) {
        try {
            // The user is identified by the MD5 hash of the login name
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(System.getProperty("user.name").getBytes());
            // Signum 1 keeps the value non-negative, so toString(16) never prints a minus sign.
            BigInteger uuid = new BigInteger(1, md5);

            for (Report report : reports) {
                URL url = new URL(buildUrl(tool, report, uuid));
                URLConnection connection = url.openConnection();
                // Reading and closing the response is what sends the request; the body is
                // discarded.
                connection.getInputStream().close();
            }

        } catch (Exception doNotCare) {
        }
    }

    /**
     * Example:
     * http://usage.example/usage/usage/storage?name=CORE&mode=Compile%
     * 20API&version=0.7.10&uuid=502EA891749D
     */
    private static String buildUrl(Tool tool, Report report, BigInteger uuid) {
        StringBuilder url = new StringBuilder(SERVER_ADDRESS);
        // The tool name is appended as is, while mode and version below are URL-encoded.
        url.append(tool.getName());
        url.append("&mode=");
        try {
            url.append(URLEncoder.encode(report.getMode(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(report.getMode());
        }
        url.append("&version=");
        try {
            url.append(URLEncoder.encode(report.getVersion(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(report.getVersion());
        }
        url.append("&uuid=");
        url.append(uuid.toString(16).toUpperCase());
        return url.toString();
    }
}
