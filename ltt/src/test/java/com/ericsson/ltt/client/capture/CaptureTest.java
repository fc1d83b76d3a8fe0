/*
 * Runs TraceCapture as a separate Java process and waits on its printed lines through Output.of
 * before each next step. It then ends the process and reads the written files back with view. Both
 * tests share one router started for the class, and stop waits for its viewer count to reach 0, so
 * the next test starts with no capture registered. Each test writes into its own TemporaryFolder,
 * so listing the folder sees only that capture's files.
 */
package com.ericsson.ltt.client.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.ltt.TestSupport;
import com.ericsson.ltt.TestSupport.Output;
import com.ericsson.ltt.client.viewer.TraceViewer;
import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.remote.TraceType;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The capture as its own program against a router in this JVM, stopped as Ctrl-C stops it, and its
 * files read back by the viewer's file mode.
 */
public class CaptureTest {

    private static ISessionFactory router;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startRouter() throws Exception {
        router = TestSupport.startRouter();
    }

    /**
     * activateViewer runs on the calling thread, so the whole printout for the file has been
     * captured by the time output is read.
     */
    private static String view(File file) throws Exception {
        Output output = new Output().install();
        String[] args = {"-s", "-f", file.getPath()};
        TraceViewer.activateViewer(TraceViewer.parseCommandLineOptions(args), args);
        return output.toString();
    }

    /**
     * waitFor makes sure the process has ended before its files are read or the folder is listed.
     */
    private static void stop(Process capture) throws Exception {
        capture.destroy();
        capture.waitFor();
        TestSupport.awaitViewers(router, 0);
    }

    @Test
    public void capturedTracesAreReadBackWithTheirIpv4AndIpv6Sources() throws Exception {
        File file = new File(folder.getRoot(), "out.pcap");
        Process capture = TestSupport.java(TraceCapture.class.getName(), "-v", "-f", file.getPath());
        Output output = Output.of(capture);
        output.await("TraceCapture connected and configured..");
        TestSupport.awaitViewers(router, 1);

        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR,
                TestSupport.cppRecord("capexec", "captured message", new byte[] {1, 2}));
        TestSupport.send("::1", TraceType.HICAP.getPort(), new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        // 798 is 24 header bytes, 700 for the CPP trace as the rotation test counts it, and 74 for
        // the HICAP one: a 16-byte record header, 40 of IPv6, 8 of UDP and the 10 payload bytes.
        output.await("Current filename: " + file.getPath() + "  file size:      798");
        stop(capture);

        String traces = view(file);
        // The CPP line carries a real timestamp, while the HICAP line shows its timestamp masked
        // with x.
        assertTrue(traces, traces.contains("[127.0.0.1] [20"));
        assertTrue(traces, traces.contains("] capexec/trace node.c:1 INFO:captured message\n0000  01 02  "));
        assertTrue(traces, traces.contains("[0:0:0:0:0:0:0:1] [xxxx-xx-xx xx:xx:xx.xxx] HICAP 2057/1543"));
    }

    @Test
    public void sizeLimitRotatesAndKeepsTheCountOfFilesAllComplete() throws Exception {
        Process capture = TestSupport.java(TraceCapture.class.getName(), "-v", "-s", "1k", "-R", "2",
                "-f", new File(folder.getRoot(), "rot.pcap").getPath());
        Output output = Output.of(capture);
        output.await("TraceCapture connected and configured..");
        TestSupport.awaitViewers(router, 1);
        // Before any trace the capture has exactly one file, kept here to check that rotation
        // later deletes it.
        File first = folder.getRoot().listFiles()[0];

        // 24 header bytes and 700 for each trace: a file passes 1k with its second trace.
        for (int i = 1; i <= 4; i++) {
            TestSupport.send(TraceType.CPP_TRACE_AND_ERROR, TestSupport.cppRecord("rot", "trace " + i, new byte[0]));
        }
        // Traced with 700 bytes a trace: the first file takes traces 1 and 2 (24 + 1400 > 1024)
        // and rotates, and the second takes 3 and 4 and rotates. Keeping 2 files then deletes the
        // first, which leaves the second and a new, empty third.
        TestSupport.await("the third file", () -> folder.getRoot().list().length == 2 && !first.exists());
        File[] files = folder.getRoot().listFiles();
        // Sorting by path puts the older file first, which the asserts below take files[0] and
        // files[1] to be.
        Arrays.sort(files);
        TestSupport.send(TraceType.CPP_TRACE_AND_ERROR, TestSupport.cppRecord("rot", "trace 5", new byte[0]));
        // 724 is the 24 header bytes plus one 700-byte trace, so trace 5 is alone in the third
        // file.
        output.await("Current filename: " + files[1].getPath() + "  file size:      724");
        stop(capture);

        assertEquals(2, folder.getRoot().list().length);
        assertTrue(files[0].getName().matches("rot_\\d{8}_\\d{6}(_\\d+)?\\.pcap"));
        String older = view(files[0]);
        assertFalse(older, older.contains("INFO:trace 2"));
        assertTrue(older, older.contains("INFO:trace 3") && older.contains("INFO:trace 4"));
        assertTrue(view(files[1]).contains("INFO:trace 5"));
    }
}
