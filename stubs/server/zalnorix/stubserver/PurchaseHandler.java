/*
 * Stand-in for the catalog host's billing: the form POST buy (method account, or serial-number
 * with an activation key) needs a token of the account services, and is then answered unpaid:
 * no purchase is made and no activation key is accepted.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

class PurchaseHandler implements StubServer.Service {

    private final AccountHandler accounts;

    PurchaseHandler(AccountHandler accounts) {
        this.accounts = accounts;
    }

    public void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        JSONObject reply;
        if (accounts.accountOf(form.get("authen_token")) == null) {
            reply = AccountHandler.error("authen-token-expired", "Your session has expired. Please log in again.");
        } else if ("serial-number".equals(form.get("method"))) {
            reply = AccountHandler.error("serial-number-refused", "This activation key is not accepted.");
        } else {
            reply = AccountHandler.error("unpaid", "The purchase was not paid.");
        }
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }
}
