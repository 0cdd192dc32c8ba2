/*
 * The stand-in server: one HTTP server on 127.0.0.1 port 80 that answers, from stubs/data, every
 * remote service the app calls. The hosts file stubs/hosts points the app's hosts at this machine;
 * a request goes to the handler of its Host header and path prefix.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** stubs/data, found from the working folder (the project's root when Maven runs). */
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

    private static HttpServer server;
    /** One remote service of the app. */
    public interface Service {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Services by "host/path-prefix"; the longest matching prefix wins. */
    private static final Map<String, Service> routes = new LinkedHashMap<String, Service>();

    private StubServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        route("qa.services.example", "/catalog/", new CatalogHandler());
        AccountHandler accounts = new AccountHandler();
        for (String service : new String[] { "authenticate-account", "create-account", "account-info", "update-billing" }) {
            route("qa.services.example", "/catalog/" + service, accounts);
        }
        PurchaseHandler purchases = new PurchaseHandler(accounts);
        for (String service : new String[] { "buy", "try", "auto-renew" }) {
            route("qa.services.example", "/catalog/" + service, purchases);
        }
        route("qa.services.example", "/web/", new WebHandler("/web/", "web", ""));
        route("qa.services.example", "/weblist", new WebHandler("/weblist", "weblist", "index.json"));
        route("qa.services.example", "/jreader/", new WebHandler("/jreader/", "jreader", ""));
        route("qa.services.example", "/updater/", new UpdateHandler());
        route("qa.services.example", "/telemetry/", new TelemetryHandler());
        route("qa.services.example", "/push/", new PushHandler());
        route("qa.services.example", "/newsfeeds/", new NewsHandler());
        route("qa.services.example", "/events", new EventsHandler());
        route("qa.services.example", "/members/authenticate", new MembersHandler());
        route("qa.services.example", "/findado/", new FindAdoHandler());
        route("maps.google.com", "/maps/api/geocode/", new MapsHandler());
        route("maps.googleapis.com", "/maps/api/directions/", new MapsHandler());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    /** Serves host/prefix by this handler, and returns the one it replaces. */
    public static synchronized Service route(String host, String prefix, Service handler) {
        return routes.put(host + prefix, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String target = host + exchange.getRequestURI().getPath();
            Service best = null;
            int bestLength = -1;
            for (Map.Entry<String, Service> route : routes.entrySet()) {
                if (target.startsWith(route.getKey()) && route.getValue() != null && route.getKey().length() > bestLength) {
                    best = route.getValue();
                    bestLength = route.getKey().length();
                }
            }
            if (best == null) {
                send(exchange, 404, "text/plain", "no service at " + target);
            } else {
                best.handle(exchange);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's or form's fields (k=v&k=v, URL-encoded). */
    static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }
}
