/*
 * Starts an HTTP server on a free loopback port that records each request's method and URI, then
 * names that server as the JVM's HTTP proxy, so the report's request lands there and its full URL
 * can be checked.
 */
package com.ericsson.usage;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UsageTest {

    @Test
    public void reportReachesTheServerThatTheProxySettingsName() throws Exception {
        BlockingQueue<String> requests = new ArrayBlockingQueue<>(10);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Usage.report(Tool.TRACE_TOOLS, Arrays.asList(new Report("core", "1.2 beta")));

            // The expected uuid is the MD5 of the user name as an unsigned number in uppercase
            // hex, which drops any leading zeros.
            String uuid = new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(System.getProperty("user.name").getBytes())).toString(16).toUpperCase();
            // poll waits up to 20 seconds and gives null if no request arrived, which fails the
            // check.
            assertEquals("GET http://usage.example/usage/usage/storage?name=TRACE_TOOLS&mode=core&version=1.2+beta&uuid="
                    + uuid, requests.poll(20, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
