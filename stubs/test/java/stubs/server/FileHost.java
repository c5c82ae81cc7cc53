package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in file host on AppServer's address: serves the files put under /files/<name>. */
public class FileHost {
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Puts (or replaces) a file to serve; returns its address. */
    public static String put(String name, byte[] content) {
        files.put(name, content);
        return url(name);
    }

    public static String url(String name) {
        return AppServer.get().url() + "/files/" + name;
    }

    static void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }
}
