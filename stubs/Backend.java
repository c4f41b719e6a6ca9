/*
 * Stand-in for the website's backend, which can't be had here: the two endpoints that the app
 * calls. /installed takes the install report (CheckInstallService) and prints its query values;
 * /version answers {"version_code": N, "url": U} (CheckForUpdateService) with the N and U given.
 *
 * Run: java stubs/Backend.java PORT VERSION_CODE UPDATE_URL
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Backend {
    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/Backend.java PORT VERSION_CODE UPDATE_URL");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String version = "{\"version_code\": " + Integer.parseInt(args[1]) + ", \"url\": \""
                + args[2].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/installed", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            StringBuilder report = new StringBuilder("install report:");
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                report.append(' ').append(decode(kv[0])).append('=').append(kv.length > 1 ? decode(kv[1]) : "");
            }
            System.out.println(report);
            answer(exchange, "text/plain", "ok");
        });
        server.createContext("/version", exchange -> {
            System.out.println("version check: " + version);
            answer(exchange, "application/json", version);
        });
        server.start();
        System.out.println("backend stand-in on http://localhost:" + port);
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
