/*
 * Stub server: stands in for the app's server, the channel config host and the stream hosts. It serves the files of
 * its data folder over HTTP on 127.0.0.1, for GET and POST alike; "{{base}}" in a text file becomes its own address.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer server;
    private final Path root;
    private final Map<String, String> replaced = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private StubServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static StubServer start(Path root, int port) throws IOException {
        return new StubServer(root, port);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves this body at the path instead of its file, as if the file had been edited. */
    public void replace(String path, String body) {
        replaced.put(path, body);
    }

    /** Serves every file as it is again, and forgets the requests. */
    public void reset() {
        replaced.clear();
        requests.clear();
    }

    /** How many requests asked for this path so far. */
    public int requests(String path) {
        return (int) requests.stream().filter(path::equals).count();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream request = exchange.getRequestBody()) {
            request.readAllBytes();
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = root.resolve(path.substring(1)).normalize();
        byte[] body;
        if (replaced.containsKey(path)) {
            body = replaced.get(path).getBytes(StandardCharsets.UTF_8);
        } else if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            if (path.matches(".*\\.(php|json|m3u8|txt|html)")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base()).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", contentType(path));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (path.endsWith(".json") || path.endsWith(".php")) return "application/json";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".mp4")) return "video/mp4";
        return "text/plain; charset=utf-8";
    }

    /** java StubServer.java DATA_DIR [PORT]: serves until stopped. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stub server at " + stub.base());
    }
}
