/*
 * Starts a loopback HTTP server that records each request URI, sets http.proxyPort to its port,
 * and starts a router with -v that all tests share. Live and test-mode viewers run on daemon
 * threads, and their output is awaited through Output. The query runs on the test thread and is
 * read once it returns. The live test also expects a usage report whose URI is built from the
 * project version and an MD5 of the user name.
 */
package com.ericsson.ltt.client.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.ltt.TestSupport;
import com.ericsson.ltt.TestSupport.Output;
import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.remote.TraceType;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer's router modes against a router in this JVM, with the usage reports sent to a server
 * of the test's own.
 */
public class ViewerTest {

    /**
     * Filled by the server's handler thread and read by the test's await.
     */
    private static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<>());
    private static ISessionFactory router;

    @BeforeClass
    public static void startRouterAndUsageServer() throws Exception {
        HttpServer usageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        usageServer.createContext("/", exchange -> {
            REPORTS.add(exchange.getRequestURI().toString());
            // A response length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        usageServer.start();
        System.setProperty("http.proxyPort", String.valueOf(usageServer.getAddress().getPort()));
        router = TestSupport.startRouter("-v");
    }

    private static Output startViewer(String... args) throws Exception {
        // Output is installed before the viewer starts, so its first lines are captured too.
        Output output = new Output().install();
        TestSupport.startDaemon(() -> TraceViewer.activateViewer(TraceViewer.parseCommandLineOptions(args), args));
        return output;
    }

    @Test
    public void liveViewerPrintsTracesOfTheChosenTypesAndReportsItsUse() throws Exception {
        Output output = startViewer("-s", "-T", "cpp,rtt,bogus");
        // An unknown name in -T is warned about and dropped, and the viewer still connects for cpp
        // and rtt.
        output.await("WARNING: Unknown trace type: bogus. Trace type ignored.");
        output.await("TraceViewer " + System.getProperty("project.version") + " connected and configured...");

        TestSupport.send("127.0.0.2", TraceType.CPP_TRACE_AND_ERROR.getPort(),
                TestSupport.cppRecord("liveexec", "live message", new byte[] {0x41, 0x42, 0x43}));
        TestSupport.send(TraceType.RTT_STREAM, new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        output.await("] liveexec/trace node.c:1 INFO:live message\n"
                + "0000  41 42 43                                          'ABC'");
        output.await("[127.0.0.1] [xxxx-xx-xx xx:xx:xx.xxx] RTTSTREAM 2057/1543 (buf length = 10 bytes)\n"
                + "0000  00 01 02 03 04 05 06 07 08 09                     '..........'");
        assertTrue(output.toString().contains("[127.0.0.2] [20"));

        // The uuid is the MD5 of the user name as an unsigned number in upper-case hex. BigInteger
        // drops leading zeros, so it can be shorter than 32 digits.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(System.getProperty("user.name").getBytes(StandardCharsets.UTF_8));
        String report = "/usage/usage/storage?name=TRACE_TOOLS&mode=core&version="
                + System.getProperty("project.version") + "&uuid=" + new BigInteger(1, md5).toString(16).toUpperCase();
        TestSupport.await("the usage report", () -> REPORTS.stream().anyMatch(r -> r.endsWith(report)));
    }

    @Test
    public void queryPrintsTheRouterInformation() throws Exception {
        Output output = new Output().install();
        // Query mode returns on this thread, so the output is complete when read. The router runs
        // in this JVM, so owner and PID are this process's.
        TraceViewer.activateViewer(TraceViewer.parseCommandLineOptions(new String[] {"-q"}), new String[] {"-q"});

        String info = output.toString();
        assertTrue(info, info.contains("TraceRouter info:"));
        assertTrue(info, info.contains("Version    = " + System.getProperty("project.version")));
        assertTrue(info, info.contains("Owner      = " + System.getProperty("user.name")));
        assertTrue(info, info.contains("PID        = " + ProcessHandle.current().pid()));
        assertTrue(info, info.contains("RECV-" + TraceType.HICAP.getPort() + " = "));
        assertTrue(info, info.contains("Viewers    = "));
    }

    @Test
    public void testModeGetsItsFiveFakeTracesBack() throws Exception {
        Output output = startViewer("-t");
        output.await("Router Port: " + TraceType.HICAP.getPort());
        // 258/256 are bytes 8–9 and 6–7 of the buffer, 0x0102 and 0x0100.
        String trace = "HICAP 258/256 (buf length = 18 bytes)\n"
                + "0000  01 00 01 00 01 00 01 00 01 02 03 04 05 06 07 08   '................'\n"
                + "0010  09 00                                             '..'";
        // Splitting with limit -1 keeps a trailing empty piece, so n copies of the trace give n +
        // 1 pieces: 6 means five traces.
        TestSupport.await("five test traces", () -> output.toString().split(Pattern.quote(trace), -1).length == 6);
        // After a further second the count must still be 6, so no more than five traces arrive.
        Thread.sleep(1000);
        assertEquals(6, output.toString().split(Pattern.quote(trace), -1).length);
    }
}
