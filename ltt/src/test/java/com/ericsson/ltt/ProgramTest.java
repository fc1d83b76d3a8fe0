/*
 * Runs the router, viewer, capture and relay as separate java processes through TestSupport.java,
 * writing to their stdin and reading their stdout and stderr merged. start records each process so
 * that stopAll can kill any left running after a test, including one that failed. run waits for a
 * process to end and returns its exit code, a colon and its output. The tests match that text
 * against expected prefixes and lines.
 */
package com.ericsson.ltt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.ltt.TestSupport.Output;
import com.ericsson.ltt.client.capture.TraceCapture;
import com.ericsson.ltt.client.relay.TraceRelay;
import com.ericsson.ltt.client.viewer.TraceViewer;
import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.router.TraceRouter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The programs each in a JVM of its own, as they are started from the command line.
 */
public class ProgramTest {

    private final List<Process> processes = new ArrayList<>();

    @After
    public void stopAll() {
        // Forcible, so a program blocked waiting for traces cannot outlive its test.
        processes.forEach(Process::destroyForcibly);
    }

    private Process start(Class<?> program, String... args) throws Exception {
        Process process = TestSupport.java(program.getName(), args);
        processes.add(process);
        return process;
    }

    /**
     * Runs a program to its end with the given input and returns what it printed.
     */
    private String run(Class<?> program, String input, String... args) throws Exception {
        Process process = start(program, args);
        // Closing stdin gives the program end of input after the text, so a program asking for
        // confirmation gets its answer and then end of stream.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes());
        }
        // Fails the test if the program is still running after TIMEOUT_MS, before exitValue could
        // be called on a live process.
        assertTrue(process.waitFor(TestSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        return process.exitValue() + ":" + new String(process.getInputStream().readAllBytes());
    }

    @Test
    public void eachProgramPrintsItsHelpAndVersion() throws Exception {
        // Both -h and -V exit with code 1. The expected version comes from the project.version
        // system property, which the test run must set.
        String version = "1:\nVersion: " + System.getProperty("project.version") + "\n\n";
        Class<?>[] programs = {TraceRouter.class, TraceViewer.class, TraceCapture.class, TraceRelay.class};
        String[] names = {"router", "viewer", "capture", "relay"};
        for (int i = 0; i < programs.length; i++) {
            // For example, the router's help must begin with "1:usage: router", then a line
            // starting with an option.
            assertTrue(run(programs[i], "", "-h").startsWith("1:usage: " + names[i] + "\n -"));
            assertEquals(version, run(programs[i], "", "-V"));
        }
    }

    @Test
    public void rejectsAMissingMandatoryOptionOrABadPort() throws Exception {
        String capture = run(TraceCapture.class, "", "-v");
        assertTrue(capture, capture.startsWith("1:\nERROR: Missing mandatory option --file\n\nusage: capture"));
        String relay = run(TraceRelay.class, "", "-H", "100");
        assertTrue(relay, relay.startsWith("1:\nERROR: Missing mandatory option --monitor\n\nusage: relay"));
        // A bad port value is reported on its own, without the usage text a missing option brings.
        assertEquals("1:\nFailed to parse HiCap port value: x1\n", run(TraceRouter.class, "", "-H", "x1"));
    }

    @Test
    public void routerListensWhereItIsToldAndPrintsItsStatus() throws Exception {
        File log = File.createTempFile("router", ".log");
        log.deleteOnExit();
        // 19002 differs from the default HiCap port, so the log line proves that -H and -i took
        // effect.
        Output output = Output.of(start(TraceRouter.class, "-v", "-i", "127.0.0.1", "-H", "19002", "-l", log.getPath()));
        output.await("TraceRouter started...");
        // The started line can appear before every receiving port is open, so this also waits on
        // the router's RMI info.
        TestSupport.awaitRouter();

        TestSupport.send("127.0.0.1", 19002, new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        output.await("Received trace from: 127.0.0.1");
        // A single datagram with no clients connected must give an event count of 1.
        output.await("Clients:  0, Captured events:        1");
        assertTrue(Files.readString(log.toPath()).contains("RECV_SIZE /127.0.0.1:19002"));
    }

    @Test
    public void killStopsTheRouterOnlyAfterAYes() throws Exception {
        Process router = start(TraceRouter.class);
        TestSupport.awaitRouter();

        assertTrue(run(TraceViewer.class, "no\n", "-k").endsWith("(yes/no)\n\nAborting.\n"));
        // After "no", the router must still be running a second later.
        assertFalse(router.waitFor(1, TimeUnit.SECONDS));

        assertTrue(run(TraceViewer.class, "yes\n", "-k").contains("Sending 'kill' command to router."));
        assertTrue(router.waitFor(TestSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void clientsCloseTheirSessionOnExitAndEndWhenTheRouterGoes() throws Exception {
        Process router = start(TraceRouter.class);
        ISessionFactory factory = TestSupport.awaitRouter();
        Process viewer = start(TraceViewer.class);
        // A running viewer shows in the router's Viewers count. The count returning to 0 after
        // destroy shows that it closed its session as it ended.
        TestSupport.awaitViewers(factory, 1);
        viewer.destroy();
        TestSupport.awaitViewers(factory, 0);

        Process relay = start(TraceRelay.class, "-m", "127.0.0.1");
        Output output = Output.of(relay);
        // The relay also registers a session, so the count must reach 1 again.
        TestSupport.awaitViewers(factory, 1);
        // With the router killed, the relay must end with exit code 1 and print the
        // lost-connection error that follows a failed router ping.
        router.destroyForcibly();
        assertTrue(relay.waitFor(TestSupport.TIMEOUT_MS, TimeUnit.MILLISECONDS));
        assertEquals(1, relay.exitValue());
        output.await("ERROR: Connection to TraceRouter lost");
    }
}
