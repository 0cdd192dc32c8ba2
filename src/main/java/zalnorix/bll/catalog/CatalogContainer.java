package zalnorix.bll.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.NetProccess;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

/**
 * The store's purchase requests (buy, buy by serial number, auto-renew) on the catalog server. Each
 * answer reaches the handler as a JSONObject in msg.obj: the server's reply, or, when the request
 * fails, {"error":{"type":"connection","description":message,"details":message}}.
 */
public class CatalogContainer {

	private static CatalogContainer instance;

	private final Context context;

	private CatalogContainer(Context context) {
		this.context = context;
	}

	public static synchronized CatalogContainer getInstance(Context context) {
		if (instance == null) {
			instance = new CatalogContainer(context);
		}
		return instance;
	}

	/** A reply counts as a success when it is a JSON object without "error". */
	public static boolean IsSucuses(JSONObject json) {
		return json != null && !json.has("error");
	}

	/** The description of an "error" object, else its details, else its type. */
	public String getErrorMessageOfBay(JSONObject error) {
		String[] keys = { "description", "details", "type" };
		for (String key : keys) {
			String text = error.optString(key);
			if (text.length() > 0) {
				return text;
			}
		}
		return "";
	}

	public void buyProduct(String productId, Handler handler) {
		send(NetProccess.getInstance(context).BuyProduct(productId), handler);
	}

	public void buyProductBySerial(String serial, Handler handler) {
		send(NetProccess.getInstance(context).BuyProductbySerial(serial), handler);
	}

	public void autrenewSetProduct(String productId, boolean autoRenew, Handler handler) {
		send(NetProccess.getInstance(context).Auto_renewProduct(productId, autoRenew), handler);
	}

	private void send(HttpUriRequest request, final Handler handler) {
		new ClientServerFactory().sendRequest(request, new ResponseListener() {
			public void onResponseReceivedSuccess(InputStream inputStream) {
				JSONObject json = readJson(inputStream);
				handler.sendMessage(Message.obtain(handler, 0, json != null ? json : connectionError("Bad response")));
			}

			public void onResponseReceivedError(String error) {
				handler.sendMessage(Message.obtain(handler, 0, connectionError(error)));
			}
		});
	}

	private static JSONObject connectionError(String message) {
		JSONObject error = new JSONObject();
		try {
			error.put("error", new JSONObject().put("type", "connection").put("description", message + "").put("details", message + ""));
		} catch (JSONException e) {
			// keys and values are plain strings
		}
		return error;
	}

	/** The stream's JSON object, or null when it is not one. */
	static JSONObject readJson(InputStream inputStream) {
		try {
			return new JSONObject(ClientServerFactory.getJsonFromInputStream(inputStream));
		} catch (Exception e) {
			return null;
		}
	}
}
