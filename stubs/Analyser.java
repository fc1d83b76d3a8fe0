/*
 * Stand-in for the analyser that the relay sends its frames to. It is not part of the trace
 * tools: it listens on a UDP port of this machine (by default the relay's 39001) and prints each
 * frame that it receives as hex.
 *
 *   java stubs/Analyser.java [PORT]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HexFormat;

public class Analyser {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 39001;
        try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            System.out.println("Analyser listening on " + socket.getLocalSocketAddress());
            byte[] buffer = new byte[0xffff];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                System.out.println("Frame of " + packet.getLength() + " bytes from " + packet.getSocketAddress() + ": "
                        + HexFormat.of().formatHex(buffer, 0, packet.getLength()));
            }
        }
    }
}
