/*
 * Stand-in for the store's catalog service: GET products?subscription_id&lang&os answers the
 * catalog of stubs/data/catalog.json with the products of the asked language (or of no language).
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CatalogHandler implements StubServer.Service {

    public void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/products")) {
            Map<String, String> query = StubServer.fields(exchange.getRequestURI().getRawQuery());
            StubServer.send(exchange, 200, "application/json", products(query.get("lang")).toString());
        } else {
            StubServer.send(exchange, 404, "text/plain", "no catalog service " + path);
        }
    }

    private JSONObject products(String lang) throws Exception {
        JSONObject data = new JSONObject(StubServer.read(new File(StubServer.DATA, "catalog.json")));
        JSONArray all = data.getJSONObject("catalog").getJSONArray("products");
        JSONArray chosen = new JSONArray();
        String language = lang == null ? "" : lang.split("_")[0];
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            String productLanguage = product.optString("language");
            if (productLanguage.isEmpty() || productLanguage.equals(language)) {
                chosen.put(product);
            }
        }
        data.getJSONObject("catalog").put("products", chosen);
        return data;
    }
}
