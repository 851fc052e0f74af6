/*
 * Stub server: a small replacement of the analytics collector and a plain stand-in of the ads
 * config service, on this machine only (127.0.0.1). It keeps what it received for the launcher and
 * the tests to read.
 */
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {
    /** Event records, one per record of each batch, split at ';'. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Install report bodies. */
    public final List<String> installs = Collections.synchronizedList(new ArrayList<>());
    /** AF id request bodies. */
    public final List<String> afIds = Collections.synchronizedList(new ArrayList<>());
    /** The status the collector answers with; set another to make it fail. */
    public volatile int status = 200;

    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/events", exchange -> {
            String body = read(exchange);
            if (status == 200) {
                for (String record : body.split(";")) {
                    if (!record.isEmpty()) {
                        events.add(record);
                    }
                }
            }
            answer(exchange, status, "ok");
        });
        server.createContext("/install", exchange -> collect(exchange, installs));
        server.createContext("/afid", exchange -> collect(exchange, afIds));
        server.createContext("/ads/config", exchange -> answer(exchange, 200, "{\"log\":true}"));
        server.start();
    }

    /** The port of an address such as the manifest's aly_server_url. */
    public static int portOf(String url) {
        return URI.create(url).getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void collect(HttpExchange exchange, List<String> into) throws IOException {
        String body = read(exchange);
        if (status == 200) {
            into.add(body);
        }
        answer(exchange, status, "ok");
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
