/*
 * Stand-in for the telemetry service: PUT <host>/telemetry/<bundle id>/1/submit with a JSON body
 * (gzipped when its Content-Encoding says so) holding telemetryEntries. It keeps the entries it
 * accepts, in the order they came, and answers how many; a body that is not such JSON is refused.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelemetryHandler implements StubServer.Service {

    private static final JSONArray received = new JSONArray();

    /** The entries received so far. */
    public static synchronized JSONArray received() {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < received.length(); i++) {
            copy.put(received.opt(i));
        }
        return copy;
    }

    public void handle(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestMethod().equals("PUT") || !exchange.getRequestURI().getPath().endsWith("/1/submit")) {
            StubServer.send(exchange, 404, "text/plain", "no telemetry service here");
            return;
        }
        InputStream body = new ByteArrayInputStream(StubServer.body(exchange));
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JSONArray entries;
        try {
            entries = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("telemetryEntries");
        } catch (Exception e) {
            StubServer.send(exchange, 400, "application/json", new JSONObject().put("error", "not a telemetry submission: " + e.getMessage()).toString());
            return;
        }
        synchronized (TelemetryHandler.class) {
            for (int i = 0; i < entries.length(); i++) {
                received.put(entries.get(i));
            }
        }
        StubServer.send(exchange, 200, "application/json", new JSONObject().put("accepted", entries.length()).toString());
    }
}
