/*
 * Stand-in for the members' authentication service: POST {"username","password"} is checked
 * against stubs/data/members.json. A known member gets success, the membership's validity, a
 * token, the member and contact ids and the full name; anything else is refused.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class MembersHandler implements StubServer.Service {

    public void handle(HttpExchange exchange) throws Exception {
        JSONObject login = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        JSONArray members = new JSONObject(StubServer.read(new File(StubServer.DATA, "members.json"))).getJSONArray("members");
        JSONObject reply = new JSONObject().put("success", 0).put("response", "The login or password is not correct.");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("username").equals(login.optString("username"))
                    && member.getString("password").equals(login.optString("password"))) {
                reply = new JSONObject().put("success", 1).put("membershipValid", member.getString("membershipValid"))
                        .put("response", UUID.randomUUID().toString()).put("fullName", member.getString("fullName"))
                        .put("member", new JSONObject().put("memberid", member.getString("memberid"))
                                .put("contactid", member.getString("contactid")));
            }
        }
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }
}
