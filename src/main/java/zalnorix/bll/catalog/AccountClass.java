package zalnorix.bll.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.NetProccess;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

/**
 * The store account of this device: its authentication token and e-mail, kept in preferences,
 * and the account information last read from the catalog server.
 */
public class AccountClass {

	private static final String PREFS = "AccountClass";
	private static final String KEY_TOKEN = "authen_token";
	private static final String KEY_EMAIL = "email";

	private static AccountClass instance;

	private final Context context;
	private final SharedPreferences prefs;
	private JSONObject accountObject;

	private AccountClass(Context context) {
		this.context = context;
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AccountClass getInstance(Context context) {
		if (instance == null) {
			instance = new AccountClass(context);
		}
		return instance;
	}

	/** The token, or "" when logged out. */
	public String getAuthen_token() {
		return prefs.getString(KEY_TOKEN, "");
	}

	public void setAuthen_token(String token) {
		prefs.edit().putString(KEY_TOKEN, token).commit();
	}

	public String getEmail() {
		return prefs.getString(KEY_EMAIL, "");
	}

	public void setEmail(String email) {
		prefs.edit().putString(KEY_EMAIL, email).commit();
	}

	public JSONObject getAccountObject() {
		return accountObject;
	}

	public void setAccountObject(JSONObject accountObject) {
		this.accountObject = accountObject;
	}

	/**
	 * Logs in through the catalog's authenticate-account. On an answer, result (if given) gets
	 * arg1 1 with the new token in obj, stored with the login as e-mail, or arg1 0 with the error
	 * JSON. When the request fails, netError (if given) gets the message in obj.
	 */
	public void getAuthentication(final String login, String password, final Handler result, final Handler netError) {
		new ClientServerFactory().sendRequest(NetProccess.getInstance(context).AuthenticateAccount(login, password),
				new ResponseListener() {
					public void onResponseReceivedSuccess(InputStream inputStream) {
						JSONObject json = CatalogContainer.readJson(inputStream);
						Message msg = new Message();
						if (CatalogContainer.IsSucuses(json) && json.has(KEY_TOKEN)) {
							try {
								msg.obj = json.getString(KEY_TOKEN);
							} catch (JSONException e) {
								msg.obj = "";
							}
							msg.arg1 = 1;
							setAuthen_token((String) msg.obj);
							setEmail(login.trim());
						} else {
							msg.arg1 = 0;
							msg.obj = json;
						}
						if (result != null) {
							result.sendMessage(msg);
						}
					}

					public void onResponseReceivedError(String error) {
						if (netError != null) {
							netError.sendMessage(netError.obtainMessage(0, error));
						}
					}
				});
	}
}
