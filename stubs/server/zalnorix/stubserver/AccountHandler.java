/*
 * Stand-in for the catalog host's account services, form POSTs: authenticate-account (account_id,
 * password) answers a new authen_token; create-account adds an account, kept while the server
 * runs, to those of stubs/data/accounts.json; account-info answers the token's account with the
 * country and state lists; update-billing checks and keeps the billing details, the card shown by
 * its last four digits. An unknown token is answered authen-token-expired.
 */
package zalnorix.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the account POSTs: handle parses the form, picks a branch by the end of the path, and
 * sends the result as JSON. The accounts file is read on the first request into the accounts map;
 * accounts and the tokens that authenticate hands out live only in these two maps, which every
 * entry point reaches under the object's lock. Every path other than authenticate-account and
 * create-account needs a known token, and any such path that is not account-info is treated as a
 * billing update.
 */
class AccountHandler implements StubServer.Service {

    /**
     * The billing keys that create fills with "" and that billing copies from the form.
     */
    private static final String[] BILLING = { "name", "address1", "address2", "city", "zip_code", "country_code", "state_code" };

    private JSONObject data;
    /** Accounts by account_id. */
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** account_id by authen_token. */
    private final Map<String, String> tokens = new HashMap<String, String>();

    public synchronized void handle(HttpExchange exchange) throws Exception {
        // Loaded lazily on the first request; the method's lock keeps two requests from loading it
        // twice.
        if (data == null) {
            data = new JSONObject(StubServer.read(new File(StubServer.DATA, "accounts.json")));
            JSONArray list = data.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                accounts.put(list.getJSONObject(i).getString("account_id"), list.getJSONObject(i));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StubServer.fields(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
        JSONObject reply;
        if (path.endsWith("/authenticate-account")) {
            reply = authenticate(form.get("account_id"), form.get("password"));
        } else if (path.endsWith("/create-account")) {
            reply = create(form.get("account_id"), form.get("password"));
        } else {
            // A missing token gives tokens.get(null), then accounts.get(null), both null on a
            // HashMap, so it is answered as an expired session.
            JSONObject account = accounts.get(tokens.get(form.get("authen_token")));
            if (account == null) {
                reply = error("authen-token-expired", "Your session has expired. Please log in again.");
            } else if (path.endsWith("/account-info")) {
                reply = info(account);
            } else {
                reply = billing(account, form);
            }
        }
        // Errors go out with status 200 too; the client tells them apart by the error key in the
        // JSON.
        StubServer.send(exchange, 200, "application/json", reply.toString());
    }

    static JSONObject error(String type, String details) throws Exception {
        // details and description carry the same text.
        return new JSONObject().put("error", new JSONObject().put("type", type).put("details", details).put("description", details));
    }

    /** The account of a token that this server gave, or null. */
    synchronized String accountOf(String token) {
        // Same lock as handle, so a token added there is seen here.
        return tokens.get(token);
    }

    private JSONObject authenticate(String accountId, String password) throws Exception {
        JSONObject account = accounts.get(accountId);
        // An unknown account and a wrong or missing password get one message, so the reply does
        // not reveal which account ids exist.
        if (account == null || !account.getString("password").equals(password)) {
            return error("authentication-failed", "The e-mail or password is not correct.");
        }
        // Each login adds a token and none is removed, so earlier tokens of the account keep
        // working.
        String token = UUID.randomUUID().toString();
        tokens.put(token, accountId);
        return new JSONObject().put("authen_token", token);
    }

    private JSONObject create(String accountId, String password) throws Exception {
        if (accountId == null || !accountId.matches(".+@.+\\.[a-z]+") || password == null || password.isEmpty()) {
            return error("invalid-account", "An e-mail address and a password are needed.");
        }
        if (accounts.containsKey(accountId)) {
            return error("account-exists", "An account with this e-mail already exists.");
        }
        JSONObject info = new JSONObject();
        for (String key : BILLING) {
            info.put(key, "");
        }
        // Kept only in memory, so the account is gone when the server restarts.
        accounts.put(accountId, new JSONObject().put("account_id", accountId).put("password", password).put("info", info));
        return new JSONObject().put("account_id", accountId);
    }

    private JSONObject info(JSONObject account) throws Exception {
        // Copied through toString so that putting account_id does not change the stored info; the
        // password is not sent back.
        JSONObject info = new JSONObject(account.getJSONObject("info").toString()).put("account_id", account.getString("account_id"));
        return new JSONObject().put("info", info).put("country_codes", data.get("country_codes"))
                .put("country_names", data.get("country_names")).put("state_names", data.get("state_names"));
    }

    private static int number(String text) {
        // One to four digits parse; anything else counts as 0, so "7" gives 7 and "2031x" gives 0.
        return text != null && text.matches("\\d{1,4}") ? Integer.parseInt(text) : 0;
    }

    private JSONObject billing(JSONObject account, Map<String, String> form) throws Exception {
        // A missing field becomes the text "null", which fails the digit check.
        String card = String.valueOf(form.get("card_number"));
        if (!card.matches("\\d{12,19}")) {
            return error("invalid-card", "The card number is not valid.");
        }
        Calendar now = Calendar.getInstance();
        int year = number(form.get("card_exp_year"));
        int month = number(form.get("card_exp_month"));
        // A two-digit year means 20xx: "27" gives 2027. Calendar.MONTH counts from 0, hence the
        // +1, so in March 2026 a card of 2026/03 passes and 2026/02 is expired; a missing month
        // (0) in the current year counts as expired.
        year = year < 100 ? year + 2000 : year;
        if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return error("card-expired", "The card has expired.");
        }
        JSONObject info = account.getJSONObject("info");
        for (String key : BILLING) {
            // A field left out of the form clears the earlier value to "".
            info.put(key, form.containsKey(key) ? form.get(key) : "");
        }
        // Only the last four digits are kept: 4111111111111111 is stored as "1111".
        info.put("card_number", card.substring(card.length() - 4));
        // The expiry is stored as sent, not as the parsed numbers; with org.json, a missing field
        // puts null, which removes the key.
        info.put("card_exp_year", form.get("card_exp_year")).put("card_exp_month", form.get("card_exp_month"));
        return new JSONObject().put("info", info);
    }
}
