// Stand-in for a Matomo server, which can't be had here: it keeps the hits sent to /matomo.php
// in memory and prints each one.
package org.matomo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MatomoServer {

    private final HttpServer mServer;
    private final List<Map<String, String>> mHits = new CopyOnWriteArrayList<>();

    /** Serves on localhost; port 0 takes a free one. */
    public MatomoServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        MatomoServer server = new MatomoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Matomo server stand-in at http://localhost:" + server.getPort() + "/matomo.php");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The hits kept so far, each its parameters sorted by name. */
    public List<Map<String, String>> getHits() {
        return mHits;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Refuses everything but GET, whereas the Matomo tracking API also accepts POST.
        if (!"GET".equals(exchange.getRequestMethod())
            || !"/matomo.php".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> hit = new TreeMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            hit.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        mHits.add(hit);
        System.out.println("hit " + hit);
        // Answers 204 with no body, where Matomo's matomo.php by default returns a small GIF
        // image.
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }
}
