package zalnorix.bll;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.net.ClientServerFactory;

/**
 * Fetches the store catalog ({catalog:{products:[...], categories:[...]}}) and keeps the last one
 * fetched. The product objects handed out are the kept ones, so changes callers make to them stay.
 */
public class Work_Json {

	private static JSONObject catalogJson;

	/**
	 * Fetches the catalog from url and keeps it. When the fetch fails the kept catalog is returned;
	 * with none kept, a JSONException.
	 */
	public static JSONObject get_json(String url) throws JSONException {
		try {
			InputStream in = NetProccess.fetch(url);
			try {
				JSONObject json = new JSONObject(ClientServerFactory.getJsonFromInputStream(in));
				if (json.has("catalog")) {
					catalogJson = json;
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (catalogJson == null) {
			throw new JSONException("no catalog from " + url);
		}
		return catalogJson;
	}

	/** Fetches the catalog of this device on a thread, then sends handler an empty message. */
	public static void getJSONProducts(final Handler handler, final Context context) {
		new Thread() {
			public void run() {
				try {
					get_json(NetProccess.getInstance(context).getProductsUrl().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/** The kept catalog's products, or null before one is fetched. */
	public static JSONArray getProducts_Array() {
		return catalogJson == null ? null : catalogJson.optJSONObject("catalog").optJSONArray("products");
	}

	public static JSONObject getProductById(String uniqueId) {
		return findProduct("pdav-uniqueid", uniqueId);
	}

	public static JSONObject getProductByName(String name) {
		return findProduct("name", name);
	}

	private static JSONObject findProduct(String key, String value) {
		JSONArray products = getProducts_Array();
		for (int i = 0; products != null && i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			if (product != null && product.optString(key).equals(value)) {
				return product;
			}
		}
		return null;
	}
}
