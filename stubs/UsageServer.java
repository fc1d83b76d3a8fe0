/*
 * Stand-in for the usage server that the viewer reports to. It is not part of the trace tools:
 * it answers the report requests on a port of this machine and prints one line for each report.
 * The viewer reaches it through the JVM's proxy settings, so the address in Usage stays as it is:
 *
 *   java stubs/UsageServer.java [PORT]
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT -cp ltt/target/ltt.jar ...TraceViewer
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class UsageServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/usage/usage/storage", exchange -> {
            Map<String, String> values = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                values.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            System.out.println("Usage report: name=" + values.get("name") + " mode=" + values.get("mode")
                    + " version=" + values.get("version") + " uuid=" + values.get("uuid"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Usage server listening on " + server.getAddress());
    }
}
