/*
 * Stand-in for a radio node that sends traces to the router. It is not part of the trace tools:
 * it builds the traces from its arguments and sends them as a node does.
 *
 *   java stubs/TraceNode.java [-r ROUTER] [-p PORT] [-b BIND] cpp EXEC MESSAGE [HEX] [+ EXEC MESSAGE [HEX]]
 *   java stubs/TraceNode.java [-r ROUTER] [-p PORT] [-b BIND] hicap|rtt HEX
 *   java stubs/TraceNode.java [-r ROUTER] [-p PORT] [-b BIND] [-w MS] event HEX [HEX ...]
 *
 * cpp sends a trace-and-error record of 656 bytes, stamped with the current time, to the cpp port
 * (18001); a second one after "+" goes in the same datagram, as a node sends a longer trace;
 * hicap and rtt send the payload as it is to their ports (18002, 18004); event connects over TCP
 * to the event port (18003) and sends each event after its 2-byte big-endian length, which counts
 * those two bytes too, then waits MS milliseconds before it closes the connection. -b sends from
 * that local address, for example 127.0.0.2 to be a second node.
 */
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

public class TraceNode {

    private static final Map<String, Integer> PORTS = Map.of("cpp", 18001, "hicap", 18002, "event", 18003, "rtt", 18004);
    private static final int RECORD_LENGTH = 656;
    private static final int STRINGS_START = 140;
    private static final int TRACE_AREA_INFO = 4;

    public static void main(String[] args) throws Exception {
        String router = "localhost";
        String bind = null;
        Integer port = null;
        long waitMillis = 0;
        int i = 0;
        for (; i < args.length && args[i].startsWith("-"); i += 2) {
            switch (args[i]) {
                case "-r" -> router = args[i + 1];
                case "-p" -> port = Integer.valueOf(args[i + 1]);
                case "-b" -> bind = args[i + 1];
                case "-w" -> waitMillis = Long.parseLong(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        String kind = args[i];
        if (!PORTS.containsKey(kind)) {
            throw new IllegalArgumentException("Unknown trace kind " + kind + ": use cpp, hicap, rtt or event");
        }
        InetSocketAddress target = new InetSocketAddress(router, port == null ? PORTS.get(kind) : port);
        InetSocketAddress local = new InetSocketAddress(bind == null ? null : InetAddress.getByName(bind), 0);
        if (kind.equals("event")) {
            try (Socket socket = new Socket()) {
                socket.bind(local);
                socket.connect(target);
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                for (int e = i + 1; e < args.length; e++) {
                    byte[] event = HexFormat.of().parseHex(args[e]);
                    out.writeShort(event.length + 2);
                    out.write(event);
                }
                out.flush();
                System.out.println("Sent " + (args.length - i - 1) + " event(s) to " + target);
                Thread.sleep(waitMillis);
            }
            return;
        }
        byte[] payload = kind.equals("cpp") ? cppTrace(args, i + 1) : HexFormat.of().parseHex(args[i + 1]);
        try (DatagramSocket socket = new DatagramSocket(local)) {
            socket.send(new DatagramPacket(payload, payload.length, target));
        }
        System.out.println("Sent " + kind + " trace of " + payload.length + " bytes to " + target);
    }

    private static byte[] cppTrace(String[] args, int from) {
        ByteBuffer trace = ByteBuffer.allocate(2 * RECORD_LENGTH);
        for (int start = from, end = from; start < args.length; start = ++end) {
            while (end < args.length && !args[end].equals("+")) {
                end++;
            }
            trace.put(cppRecord(args[start], args[start + 1],
                    end > start + 2 ? HexFormat.of().parseHex(args[start + 2]) : new byte[0]));
        }
        return Arrays.copyOf(trace.array(), trace.position());
    }

    /**
     * The exec name at 0; the time from 104 (1000 at 104 and the milliseconds at 108 give them
     * back as 1000 / 1000 * (mark - start), the seconds since the epoch at 116, start 0 at 120); the
     * line number at 124; the offsets of the source name, callee name, message and binary data,
     * counted from 140, then the data's length, at 126 to 135; the trace area at 136; the strings
     * and the data from 140 on.
     */
    private static byte[] cppRecord(String exec, String message, byte[] binary) {
        byte[][] strings = {bytes("node.c"), bytes("trace"), bytes(message)};
        if (STRINGS_START + strings[0].length + strings[1].length + strings[2].length + binary.length > RECORD_LENGTH) {
            throw new IllegalArgumentException("The message and data do not fit in a record of " + RECORD_LENGTH + " bytes");
        }
        ByteBuffer record = ByteBuffer.allocate(RECORD_LENGTH);
        record.put(bytes(exec));
        long now = System.currentTimeMillis();
        record.putInt(104, 1000).putInt(108, (int) (now % 1000)).putInt(116, (int) (now / 1000)).putInt(120, 0);
        record.putShort(124, (short) 1);
        record.position(STRINGS_START);
        for (int s = 0; s < strings.length; s++) {
            record.putShort(126 + 2 * s, (short) (record.position() - STRINGS_START));
            record.put(strings[s]);
        }
        record.putShort(132, (short) (record.position() - STRINGS_START));
        record.putShort(134, (short) binary.length);
        record.putInt(136, TRACE_AREA_INFO);
        record.put(binary);
        return record.array();
    }

    private static byte[] bytes(String text) {
        return (text + "\0").getBytes(StandardCharsets.ISO_8859_1);
    }
}
