/*
 * Stand-in for the catalog host's billing, form POSTs: buy (method account, or serial-number with
 * an activation key) and auto-renew need a token of the account services; try needs none. A free
 * product of stubs/data/catalog.json is granted to an account that asks for it; anything else is
 * answered unpaid: no purchase, trial or renewal is made and no activation key is accepted.
 * Only test code may serve a paid purchase, through StubServer.route.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PurchaseHandler implements StubServer.Service {

    private final AccountHandler accounts;

    PurchaseHandler(AccountHandler accounts) {
        this.accounts = accounts;
    }

    public void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        boolean trial = exchange.getRequestURI().getPath().endsWith("/try");
        JSONObject product = product(form.get("product_id"));
        JSONObject reply;
        if (!trial && accounts.accountOf(form.get("authen_token")) == null) {
            reply = AccountHandler.error("authen-token-expired", "Your session has expired. Please log in again.");
        } else if ("serial-number".equals(form.get("method"))) {
            reply = AccountHandler.error("serial-number-refused", "This activation key is not accepted.");
        } else if (!trial && "account".equals(form.get("method")) && product != null && product.optInt("is-free") == 1) {
            reply = new JSONObject().put("product", product);
        } else {
            reply = AccountHandler.error("unpaid", "No payment was made.");
        }
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }

    private static JSONObject product(String id) throws Exception {
        JSONArray products = new JSONObject(StubServer.read(new File(StubServer.DATA, "catalog.json")))
                .getJSONObject("catalog").getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }
}
