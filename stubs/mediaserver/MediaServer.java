package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's media server (app/Var.BASE_URL), which can't be had here. Plain JDK.
 * Serves a folder laid out as the app asks for it, media/<reciter number>/<NNN>.m4a and <NNN>.txt
 * (the .txt a JSON array of ayah start times in milliseconds), with Content-Length and
 * Last-Modified taken from the file, and 404 for anything else; takes typo reports
 * (POST manager/typo.php?surah=S&ayah=A), records them and answers 200.
 * Run: java stubs/mediaserver/MediaServer.java <folder> <port>
 */
public class MediaServer {
    private static final Pattern MEDIA = Pattern.compile("/media/\\d+/\\d{3}\\.(m4a|txt)");
    private static final Pattern TYPO = Pattern.compile("surah=(\\d+)&ayah=(\\d+)");

    private final Path root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<String> typoReports = Collections.synchronizedList(new ArrayList<>());

    public MediaServer(Path root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        MediaServer server = new MediaServer(Path.of(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("media server on 127.0.0.1:" + args[1] + " serving " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The typo reports received, as "surah:ayah" */
    public List<String> typoReports() {
        return typoReports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        try (exchange) {
            if (method.equals("POST") && uri.getPath().equals("/manager/typo.php")) {
                Matcher m = TYPO.matcher(uri.getRawQuery() == null ? "" : uri.getRawQuery());
                if (m.matches()) {
                    typoReports.add(m.group(1) + ":" + m.group(2));
                    System.out.println("typo report: surah " + m.group(1) + ", ayah " + m.group(2));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
            }
            Path file = root.resolve(uri.getPath().substring(1)).normalize();
            boolean head = method.equals("HEAD");
            if (!(method.equals("GET") || head) || !MEDIA.matcher(uri.getPath()).matches() || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = Files.size(file);
            exchange.getResponseHeaders().set("Last-Modified", httpDate(Files.getLastModifiedTime(file).toMillis()));
            exchange.getResponseHeaders().set("Content-Type", uri.getPath().endsWith(".txt") ? "application/json" : "audio/mp4");
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            } catch (IOException e) {
                // the client went away, for example a cancelled download
            }
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}
