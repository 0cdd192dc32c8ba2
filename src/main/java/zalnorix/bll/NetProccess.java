/*
 * Builds the HTTP requests for a catalog and account server and reads their responses. Each
 * request method appends an endpoint name to the host from ApplicationPDB and fills a form,
 * usually with the subscription id and call-specific fields. Most of them also pass the form
 * through addPostParams, which adds lang, os, commit id and app version, before url-encoding it as
 * the POST body. Callers execute the returned request themselves and hand the response to
 * GetJsonRezault or GetHTML. The static GetImage and fetch download an image with their own
 * client.
 */
package zalnorix.bll;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.net.ClientServerFactory;

public class NetProccess {

	private Context mContext;
	private final String kCatalogOperationDisable="disable";
	private final String kCatalogOperationProductIdentifiers="product-ids";
	
	/**
	 * Lazily created and not synchronized. It keeps the Context from the first getInstance call,
	 * and later contexts are ignored.
	 */
	private static NetProccess inctance;
	
	public NetProccess(Context mContext)
	{
		this.mContext=mContext;
	}
	
	public static NetProccess getInstance(Context mContext)
	{
		if(inctance==null)
		{
			inctance=new NetProccess(mContext);
		}
		return inctance;
	}
	
	/**
	 * Endpoint names are appended directly to this string, so the host must end with "/". For
	 * example, a host ending in "/api/" gives ".../api/products?...".
	 */
	public String getHostURL()
	{
		return ApplicationPDB.getInstance(mContext).getCatalogHost();
	}
	public URL getProductsUrl()
	{
		URL retUrl = null;
		try {
			// Query values are concatenated without URL-encoding. On a MalformedURLException this
			// returns null.
			retUrl= new URL(getHostURL() + "products?" + "subscription_id=" +
					ApplicationPDB.getInstance(mContext).getSubscriptionId()+"&lang="+ApplicationPDB.getInstance(mContext).getLocale()+"&os="+"androidos");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return retUrl;
	}
	public HttpUriRequest GetProducts() {
		HttpGet getReqest=null;
		try {
			// Only the part up to the subscription id is parsed as a URI. Its string form is then
			// concatenated with lang and os and passed to HttpGet(String), so the final query
			// matches getProductsUrl. A URISyntaxException yields null.
			getReqest = new HttpGet(new URI(getHostURL() + "products?" + "subscription_id=" +
					ApplicationPDB.getInstance(mContext).getSubscriptionId())+"&lang="+ApplicationPDB.getInstance(mContext).getLocale()+"&os="+"androidos");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return getReqest;
	}
		
	public HttpUriRequest TryProduct(String productID) {
		HttpPost postRequest=new HttpPost(getHostURL()+"try");
		// The capacity is only a sizing hint. addPostParams adds four more entries, for six in
		// total.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));		
		nameValuePairs.add(new BasicNameValuePair("product_id",productID));
		/** set params. */
		addPostParams(nameValuePairs);

		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	
	public HttpUriRequest PostIdentifiers(String productID) {
		// Sends the id under pdav_uniqueid with no subscription_id, unlike the other product
		// calls.
		HttpPost postRequest=new HttpPost(getHostURL()+kCatalogOperationProductIdentifiers);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("pdav_uniqueid",productID));
		/** set params. */
		addPostParams(nameValuePairs);
		
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	public HttpUriRequest disableComponentWithIdentifier(String productID) {
		// Posts to the same "disable" endpoint with the same fields as SetDisable; only the field
		// order differs.
		HttpPost postRequest=new HttpPost(getHostURL()+kCatalogOperationDisable);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("product_id",productID));
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	public HttpUriRequest BuyProduct(String productID) {
		HttpPost postRequest=new HttpPost(getHostURL() + "buy");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		// The "account" method pairs with the stored authen token, while BuyProductbySerial sends
		// "serial-number" with a serial token.
		nameValuePairs.add(new BasicNameValuePair("method","account"));
		nameValuePairs.add(new BasicNameValuePair("authen_token",AccountClass.getInstance(mContext).getAuthen_token()));
		nameValuePairs.add(new BasicNameValuePair("product_id",productID));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return postRequest;
	}

	public HttpUriRequest BuyProductbySerial(String productSerila) {
		HttpPost postRequest = new HttpPost(getHostURL() + "buy");

		// This form is not passed through addPostParams, so it carries no lang, os, git_commitid
		// or app_version fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		nameValuePairs.add(new BasicNameValuePair("method", "serial-number"));
		nameValuePairs.add(new BasicNameValuePair("serial_number_token",
				productSerila));
		nameValuePairs.add(new BasicNameValuePair("authen_token",AccountClass.getInstance(mContext)
				.getAuthen_token()));
		
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	public HttpUriRequest Auto_renewProduct(String productid, boolean isauto_renew) {
		HttpPost postRequest = new HttpPost(getHostURL() + "auto-renew");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));
		// The boolean is sent as the strings "yes" or "no".
		nameValuePairs.add(new BasicNameValuePair("auto_renew",(isauto_renew)?"yes":"no"));
		nameValuePairs.add(new BasicNameValuePair("authen_token",AccountClass.getInstance(mContext).getAuthen_token()));		
		nameValuePairs.add(new BasicNameValuePair("product_id",productid));

		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	/**
	 * Returns null when the response has no entity, reading fails, or the body is not a JSON
	 * object. Callers must check for null before using the result.
	 */
	public  JSONObject GetJsonRezault(HttpResponse response) {
		JSONObject tryJson=null;
		try {
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				// The body text returned by ClientServerFactory is parsed as a single JSON object,
				// so a top-level JSON array would throw JSONException and give null.
				String result = ClientServerFactory
						.getJsonFromInputStream(instream);
				tryJson = new JSONObject(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tryJson;
	}
	/**
	 * Adds the three profile.* fields. The two-argument overload below sends only the account id,
	 * password and subscription id.
	 */
	public HttpUriRequest CreateAccount(String account_id, String passvord,
			String profession, String specialty, String member_id) {
		HttpPost postRequest = new HttpPost(getHostURL() + "create-account");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		nameValuePairs.add(new BasicNameValuePair("account_id", account_id));
		nameValuePairs.add(new BasicNameValuePair("password", passvord));
		nameValuePairs.add(new BasicNameValuePair("profile.profession",
				profession));
		nameValuePairs
				.add(new BasicNameValuePair("profile.specialty", specialty));
		nameValuePairs.add(new BasicNameValuePair("profile.member_id",
				member_id));
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	public HttpUriRequest CreateAccount(String account_id, String passvord) {
		HttpPost postRequest = new HttpPost(getHostURL() + "create-account");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("account_id", account_id));
		nameValuePairs.add(new BasicNameValuePair("password", passvord));
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		
		/** set params. */	
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return postRequest;
	}

	public HttpUriRequest AuthenticateAccount(String account_id, String passvord) {
		HttpPost postRequest=new HttpPost(getHostURL() + "authenticate-account");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			

		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		// Account id and password are trimmed here but not in CreateAccount. A null argument would
		// throw NullPointerException at trim.
		nameValuePairs.add(new BasicNameValuePair("account_id", account_id.trim()));
		nameValuePairs.add(new BasicNameValuePair("password", passvord.trim()));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	
	public HttpUriRequest resetPasswordAccount(String account_id) {
		HttpPost postRequest=new HttpPost(getHostURL() + "reset-password");
		
		// Only this request sets the User-Agent and Content-Type headers explicitly. The others
		// rely on the entity's form content type.
		postRequest.setHeader("User-Agent", "zalnoRix/1.0");
		postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			

		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		nameValuePairs.add(new BasicNameValuePair("account_id", account_id.trim()));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	/**
	 * Mutates the caller's list. A list passed twice to UpdateAccountInfo or UpdateProfileInfo
	 * would carry these four fields twice. app_version is whatever getCurrentVersionName returns,
	 * which is null until initApplicationVersionController has run.
	 */
	private void addPostParams(List<NameValuePair> nameValuePairs) {		
		nameValuePairs.add(new BasicNameValuePair("lang",ApplicationPDB.getInstance(mContext).getLocale()));
		nameValuePairs.add(new BasicNameValuePair("os","androidos"));
		nameValuePairs.add(new BasicNameValuePair("git_commitid",ApplicationPDB.getInstance().getApp_commit()));
		nameValuePairs.add(new BasicNameValuePair("app_version",ApplicationVersionController.getInstance().getCurrentVersionName()));
	}

	public HttpUriRequest GetAccountInfo(String authen_token) {
		HttpPost postRequest = new HttpPost(getHostURL()+ "account-info");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("authen_token", authen_token));
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext)
				.getSubscriptionId()));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	/**
	 * The caller supplies every billing field, including any token or subscription id. This method
	 * only adds the common fields and the update-billing endpoint.
	 */
	public HttpUriRequest UpdateAccountInfo(List<NameValuePair> nameValuePairs) {		
		HttpPost postRequest = new HttpPost(getHostURL() + "update-billing");		
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	public HttpUriRequest UpdateProfileInfo(List<NameValuePair> nameValuePairs) {		
		HttpPost postRequest = new HttpPost(getHostURL()+ "update-profile");
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}

	public HttpUriRequest SetEnable(String productID) {
		HttpPost postRequest=new HttpPost(getHostURL()+"enable");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));		
		nameValuePairs.add(new BasicNameValuePair("product_id",productID));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return postRequest;
	}
	
	
	public HttpUriRequest SetDisable(String productID) {
		HttpPost postRequest=new HttpPost(getHostURL()+"disable");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);		
		nameValuePairs.add(new BasicNameValuePair("subscription_id",ApplicationPDB.getInstance(mContext).getSubscriptionId()));		
		nameValuePairs.add(new BasicNameValuePair("product_id",productID));
		/** set params. */
		addPostParams(nameValuePairs);
		try {
			postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postRequest;
	}
	
	/**
	 * Returns the raw body text, or an empty string when there is no entity or reading fails.
	 * GetJsonRezault returns null in those cases instead.
	 */
	public static String GetHTML(HttpResponse response) {
		String result = "";
		try {
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				result = ClientServerFactory
						.getJsonFromInputStream(instream);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Closing the stream in finally also shuts down the client that fetch created, because fetch's
	 * wrapper ties the two together.
	 */
	public static Drawable GetImage(String ImageUrl) {
		InputStream stream = null;
		try {
			stream = fetch(ImageUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			return Drawable.createFromStream(stream, "src");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each call makes its own DefaultHttpClient, which the returned stream owns. The caller must
	 * close the stream to release it. The response status is not checked, so an error page's body
	 * is returned like any other.
	 */
	public static InputStream fetch(String urlString)
			throws MalformedURLException, IOException {
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return new FilterInputStream(response.getEntity().getContent()) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					// In finally so the connection manager shuts down even when closing the
					// underlying stream throws.
					httpClient.getConnectionManager().shutdown();
				}
			}
		};
	}
}
