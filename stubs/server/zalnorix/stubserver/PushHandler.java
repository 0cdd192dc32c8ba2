/*
 * Stand-in for the push registration service: POST <notificationRegistrationURL>/register with a
 * JSON body (gzipped when its Content-Encoding says so) keeps the device under its token and
 * answers success; /unregister drops the device. A registration without a token is refused.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class PushHandler implements StubServer.Service {

    private static final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();

    /** The registered devices, by their token. */
    public static synchronized Map<String, JSONObject> devices() {
        return new LinkedHashMap<String, JSONObject>(devices);
    }

    public void handle(HttpExchange exchange) throws Exception {
        InputStream body = new ByteArrayInputStream(StubServer.body(exchange));
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JSONObject request = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject().put("success", "1");
        synchronized (PushHandler.class) {
            if (exchange.getRequestURI().getPath().endsWith("/unregister")) {
                String deviceId = request.getJSONObject("device").optString("deviceid");
                devices.values().removeIf(device -> device.optJSONObject("device").optString("deviceid").equals(deviceId));
            } else if (request.optString("token").isEmpty()) {
                reply = new JSONObject().put("success", "0").put("error", new JSONObject().put("details", "No registration token."));
            } else {
                devices.put(request.getString("token"), request);
            }
        }
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }
}
