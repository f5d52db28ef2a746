/*
 * Small working replacement of the theme server that the app's theme hosts name, which can't be
 * had here. It serves the files of its data folder (the catalog, catalog.json, and the display
 * and theme images that it lists) and counts the posts to the two counter endpoints per theme.
 * The hosts file beside it points the theme hosts at this machine (-Djdk.net.hosts.file).
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ThemeServer {
    static final String BASE = "/appdev_adservice/";
    static final List<String> COUNTERS = Arrays.asList("update_plock_theme_count.php", "updatesingle_plock_theme_count.php");
    private static ThemeServer running;

    private final File data;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public ThemeServer(int port, File data) throws IOException {
        this.data = data;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The server of this JVM, started on the first call. */
    public static synchronized ThemeServer startOnce(int port, File data) throws IOException {
        if (running == null) {
            running = new ThemeServer(port, data);
        }
        return running;
    }

    /** How many posts the counter endpoint has had for this theme id. */
    public int count(String endpoint, String themeId) {
        return counts.getOrDefault(endpoint + " " + themeId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE.length());
        int status = 200;
        byte[] body;
        if (COUNTERS.contains(name) && "POST".equals(exchange.getRequestMethod())) {
            String themeId = null;
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2 && field[0].equals("theme_id")) {
                    themeId = URLDecoder.decode(field[1], StandardCharsets.UTF_8);
                }
            }
            if (themeId == null) {
                status = 400;
                body = "theme_id missing".getBytes(StandardCharsets.UTF_8);
            } else {
                body = String.valueOf(counts.merge(name + " " + themeId, 1, Integer::sum)).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            File file = new File(data, name);
            if (name.contains("/") || !file.isFile()) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(file.toPath());
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: java -cp target/classes themeserver.ThemeServer [port [data folder]] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ThemeServer(port, new File(args.length > 1 ? args[1] : "stubs/themeserver/data"));
        System.out.println("Theme server on 127.0.0.1:" + port);
    }
}
