/*
 * Stand-in for the events service: GET <url> answers the events of stubs/data/events.json, each
 * starting the given number of days from today (some past, most to come) and lasting the given
 * hours, with its state, city and specialties.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class EventsHandler implements StubServer.Service {

    public void handle(HttpExchange exchange) throws Exception {
        JSONArray listed = new JSONObject(StubServer.read(new File(StubServer.DATA, "events.json"))).getJSONArray("events");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        JSONArray events = new JSONArray();
        for (int i = 0; i < listed.length(); i++) {
            JSONObject event = listed.getJSONObject(i);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, event.getInt("days"));
            start.set(Calendar.HOUR_OF_DAY, 9);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.HOUR_OF_DAY, event.getInt("hours"));
            JSONArray tags = new JSONArray();
            JSONArray specialties = event.getJSONArray("specialties");
            for (int j = 0; j < specialties.length(); j++) {
                tags.put(new JSONObject().put("specialty", specialties.getString(j)));
            }
            events.put(new JSONObject().put("title", event.getString("title")).put("description", event.getString("description"))
                    .put("start", format.format(start.getTime())).put("end", format.format(end.getTime()))
                    .put("state", event.getString("state")).put("city", event.getString("city")).put("tags", tags));
        }
        StubServer.send(exchange, 200, "application/json", new JSONObject().put("events", events).toString());
    }
}
