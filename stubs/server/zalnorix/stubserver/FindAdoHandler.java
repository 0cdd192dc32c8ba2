/*
 * Stand-in for the findapractitioner service (config.plist's findapractitioner url): GET countries
 * and GET states?country=<name> answer the dictionaries of stubs/data/findado/practitioners.json;
 * POST search finds its practitioners whose names, city and zip begin with the ones sent and whose
 * state and country are the ones sent, and answers their count with them; a search that matches
 * more than the hundred one answer lists is answered with an empty body, which the app reads as
 * too many matches.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

class FindAdoHandler implements StubServer.Service {

    /** The most matches one answer lists. */
    private static final int PAGE = 100;

    public void handle(HttpExchange exchange) throws Exception {
        JSONObject data = new JSONObject(StubServer.read(new File(StubServer.DATA, "findado/practitioners.json")));
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject();
        if (path.endsWith("/countries")) {
            reply.put("success", 1).put("countries", data.getJSONObject("countries"));
        } else if (path.endsWith("/states")) {
            String country = StubServer.fields(exchange.getRequestURI().getRawQuery()).get("country");
            if (country != null && data.getJSONObject("countries").has(country)) {
                JSONObject states = data.getJSONObject("states").optJSONObject(country);
                reply.put("success", 1).put("states", states == null ? new JSONObject() : states);
            } else {
                reply.put("success", 0);
            }
        } else if (path.endsWith("/search") && exchange.getRequestMethod().equals("POST")) {
            JSONObject query = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            JSONArray fields = data.getJSONArray("fields");
            JSONArray practitioners = data.getJSONArray("practitioners");
            JSONArray matches = new JSONArray();
            int total = 0;
            for (int i = 0; i < practitioners.length(); i++) {
                JSONObject match = new JSONObject();
                for (int f = 0; f < fields.length(); f++) {
                    match.put(fields.getString(f), practitioners.getJSONArray(i).getString(f));
                }
                match.put("fullName", match.getString("firstName") + " " + match.getString("lastName"));
                if (begins(match, "lastName", query.optString("lastname")) && begins(match, "firstName", query.optString("firstname"))
                        && begins(match, "city", query.optString("city")) && begins(match, "zip", query.optString("zip"))
                        && is(match, "state", query.optString("state")) && is(match, "country", query.optString("country"))) {
                    total++;
                    matches.put(match);
                }
            }
            if (total > PAGE) {
                StubServer.send(exchange, 200, "application/json", "");
                return;
            }
            reply.put("success", "1").put("totalMatched", total).put("matches", matches);
        } else {
            StubServer.send(exchange, 404, "text/plain", "no findapractitioner service at " + path);
            return;
        }
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }

    private static boolean begins(JSONObject match, String field, String sent) throws Exception {
        return match.getString(field).toLowerCase().startsWith(sent.trim().toLowerCase());
    }

    private static boolean is(JSONObject match, String field, String sent) throws Exception {
        return sent.isEmpty() || match.getString(field).equalsIgnoreCase(sent);
    }
}
