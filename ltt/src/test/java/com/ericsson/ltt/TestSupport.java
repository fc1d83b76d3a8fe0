package com.ericsson.ltt;

import static org.junit.Assert.fail;

import com.ericsson.ltt.remote.ISessionFactory;
import com.ericsson.ltt.remote.TraceType;
import com.ericsson.ltt.router.TraceRouter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: traces as a node sends them, the router and clients started as their
 * programs start them, and waiting for what they print.
 */
public final class TestSupport {

    public static final long TIMEOUT_MS = 20000;

    private TestSupport() {
    }

    public interface Task {
        void run() throws Exception;
    }

    /**
     * A trace-and-error record of 656 bytes, laid out as Convert reads it: exec name at 0, time
     * from 104, line at 124, string offsets at 126 to 133, data length at 134, trace area (INFO)
     * at 136, strings and data from 140.
     */
    public static byte[] cppRecord(String exec, String message, byte[] binary) {
        ByteBuffer record = ByteBuffer.allocate(656);
        record.put((exec + "\0").getBytes(StandardCharsets.ISO_8859_1));
        long now = System.currentTimeMillis();
        record.putInt(104, 1000).putInt(108, (int) (now % 1000)).putInt(116, (int) (now / 1000));
        record.putShort(124, (short) 1).putInt(136, 4).position(140);
        String[] strings = {"node.c", "trace", message};
        for (int i = 0; i < strings.length; i++) {
            record.putShort(126 + 2 * i, (short) (record.position() - 140));
            record.put((strings[i] + "\0").getBytes(StandardCharsets.ISO_8859_1));
        }
        record.putShort(132, (short) (record.position() - 140)).putShort(134, (short) binary.length);
        record.put(binary);
        return record.array();
    }

    /**
     * Sends one datagram from the given loopback address to the router's port on that family's
     * loopback address.
     */
    public static void send(String from, int port, byte[] payload) throws IOException {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
            String to = from.contains(":") ? "::1" : "127.0.0.1";
            socket.send(new DatagramPacket(payload, payload.length, new InetSocketAddress(to, port)));
        }
    }

    public static void send(TraceType type, byte[] payload) throws IOException {
        send("127.0.0.1", type.getPort(), payload);
    }

    public static Thread startDaemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Starts the router in this JVM as TraceRouter.main does, without its exit.
     */
    public static ISessionFactory startRouter(String... args) throws Exception {
        TraceRouter router = new TraceRouter();
        router.process(args);
        startDaemon(router::run);
        return awaitRouter();
    }

    /**
     * The router's session factory, once all its trace ports are open.
     */
    public static ISessionFactory awaitRouter() throws Exception {
        ISessionFactory[] factory = new ISessionFactory[1];
        await("the router", () -> {
            factory[0] = (ISessionFactory) LocateRegistry.getRegistry("localhost", 11099).lookup("SessionFactory");
            return factory[0].getRouterInfo().asString().contains("RECV-" + TraceType.RTT_STREAM.getPort());
        });
        return factory[0];
    }

    public static void awaitViewers(ISessionFactory router, int count) throws Exception {
        await(count + " clients", () -> router.getRouterInfo().asString().contains(
                String.format("Viewers    = %d {", count)));
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        if (!poll(condition)) {
            fail("Timed out waiting for " + what);
        }
    }

    private static boolean poll(Callable<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // Not there yet.
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Starts a program in a JVM of its own on the tests' class path, with the usage reports sent
     * where the tests send theirs.
     */
    public static Process java(String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dhttp.proxyHost=" + System.getProperty("http.proxyHost"),
                "-Dhttp.proxyPort=" + System.getProperty("http.proxyPort"), mainClass));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Collects what a program prints, from a stream handed to it or from a process.
     */
    public static class Output extends ByteArrayOutputStream {

        public final PrintStream stream = new PrintStream(this, true);

        public static Output of(Process process) {
            Output output = new Output();
            startDaemon(() -> {
                try {
                    process.getInputStream().transferTo(output);
                } catch (IOException e) {
                    // The process has ended.
                }
            });
            return output;
        }

        /**
         * Makes this the standard output and error of what starts next in this JVM.
         */
        public Output install() {
            System.setOut(stream);
            System.setErr(stream);
            return this;
        }

        public String await(String expected) throws Exception {
            if (!poll(() -> toString().contains(expected))) {
                fail("No \"" + expected + "\" in:\n" + this);
            }
            return toString();
        }
    }
}
