/*
 * Stand-in for the two map web services that the app calls at the hosts it fixes: the geocoder
 * (maps.google.com/maps/api/geocode/json?address=) finds the place of stubs/data/findado/
 * gazetteer.json that the address names, and the directions service
 * (maps.googleapis.com/maps/api/directions/json?origin=&destination=[&mode=walking]) answers a
 * route as a straight line between the two points, in two steps, with its length and the time it
 * takes by car or on foot. Answers are gzipped when the request accepts it.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class MapsHandler implements StubServer.Service {

    private static final double EARTH_KM = 6371;
    private static final double CAR_KMH = 60;
    private static final double FOOT_KMH = 5;

    public void handle(HttpExchange exchange) throws Exception {
        JSONArray places = new JSONObject(StubServer.read(new File(StubServer.DATA, "findado/gazetteer.json"))).getJSONArray("places");
        Map<String, String> query = StubServer.fields(exchange.getRequestURI().getRawQuery());
        JSONObject reply;
        if (exchange.getRequestURI().getPath().endsWith("/geocode/json")) {
            // Only places in the gazetteer can be found, and the answer holds at most one result;
            // an address that names none of them gives ZERO_RESULTS. The public Geocoding API
            // instead answers INVALID_REQUEST to a request that has no address.
            reply = geocode(places, query.get("address"));
        } else if (exchange.getRequestURI().getPath().endsWith("/directions/json")) {
            // Any mode other than walking, bicycling and transit included, is answered as driving,
            // and no key is checked, whereas the public Directions API needs a key and answers
            // each mode with its own routes.
            reply = directions(places, query.get("origin"), query.get("destination"), "walking".equals(query.get("mode")));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no map service at " + exchange.getRequestURI().getPath());
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(zipped);
            out.write(body);
            out.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        StubServer.send(exchange, 200, "application/json", body);
    }

    /** The place whose name the address holds, those that also name its region first. */
    private static JSONObject geocode(JSONArray places, String address) throws Exception {
        String words = " " + (address == null ? "" : address).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ") + " ";
        JSONObject found = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (words.contains(" " + place.getString("name").toLowerCase(Locale.US) + " ")
                    && (found == null || words.contains(" " + place.getString("region").toLowerCase(Locale.US) + " "))) {
                found = place;
            }
        }
        if (found == null) {
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        }
        JSONArray components = new JSONArray()
                .put(new JSONObject().put("long_name", found.getString("name")).put("short_name", found.getString("name")).put("types", new JSONArray().put("locality")))
                .put(new JSONObject().put("long_name", found.getString("region")).put("short_name", found.getString("region")).put("types", new JSONArray().put("administrative_area_level_1")))
                .put(new JSONObject().put("long_name", found.getString("country")).put("short_name", found.getString("country")).put("types", new JSONArray().put("country")));
        JSONObject result = new JSONObject().put("formatted_address", name(found)).put("address_components", components)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", found.getDouble("lat")).put("lng", found.getDouble("lng"))));
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(result));
    }

    private static JSONObject directions(JSONArray places, String origin, String destination, boolean walking) throws Exception {
        // Origin and destination must be "lat,lng" here. A place name or address, which the public
        // Directions API accepts, fails to parse, as does a missing parameter, and the dispatcher
        // then answers 500.
        double[] from = point(origin);
        double[] to = point(destination);
        double[] middle = { (from[0] + to[0]) / 2, (from[1] + to[1]) / 2 };
        // The length is the great-circle distance, where the public service measures along roads;
        // two points one degree of latitude apart give about 111.2 km.
        double km = distance(from, to);
        JSONArray steps = new JSONArray()
                .put(step("Head <b>toward</b> " + near(places, to), from, middle, km / 2, walking))
                .put(step("Continue to <b>" + near(places, to) + "</b>", middle, to, km / 2, walking));
        JSONObject leg = new JSONObject().put("distance", length(km)).put("duration", time(km, walking))
                .put("start_address", near(places, from)).put("end_address", near(places, to)).put("steps", steps);
        JSONObject route = new JSONObject().put("overview_polyline", new JSONObject().put("points", encode(from, middle, to)))
                .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static JSONObject step(String instructions, double[] from, double[] to, double km, boolean walking) throws Exception {
        return new JSONObject().put("html_instructions", instructions).put("distance", length(km)).put("duration", time(km, walking))
                .put("start_location", new JSONObject().put("lat", from[0]).put("lng", from[1]))
                .put("end_location", new JSONObject().put("lat", to[0]).put("lng", to[1]))
                .put("polyline", new JSONObject().put("points", encode(from, to)));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(h));
    }

    private static JSONObject length(double km) throws Exception {
        return new JSONObject().put("value", Math.round(km * 1000)).put("text", String.format(Locale.US, "%.1f km", km));
    }

    private static JSONObject time(double km, boolean walking) throws Exception {
        // Times come only from fixed speeds, 60 km/h by car and 5 km/h on foot, with no traffic or
        // road speeds as the public service uses. For example, 10 km gives 10 mins by car and 120
        // mins on foot, written "2 hours 0 mins".
        long minutes = Math.round(km / (walking ? FOOT_KMH : CAR_KMH) * 60);
        return new JSONObject().put("value", minutes * 60)
                .put("text", minutes < 60 ? minutes + " mins" : minutes / 60 + " hours " + minutes % 60 + " mins");
    }

    /** The gazetteer's place nearest to the point, as "name, region, country". */
    private static String near(JSONArray places, double[] point) throws Exception {
        JSONObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double km = distance(point, new double[] { place.getDouble("lat"), place.getDouble("lng") });
            if (km < nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        return name(nearest);
    }

    private static String name(JSONObject place) throws Exception {
        return place.getString("name") + ", " + place.getString("region") + ", " + place.getString("country");
    }

    /** The points in the encoded polyline format: deltas of 1e-5 degrees, in 5-bit chunks. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            chunk(out, lat - lastLat);
            chunk(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunk(StringBuilder out, long delta) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
