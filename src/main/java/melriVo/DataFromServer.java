/*
 * Fetches JSON from the server and reports the outcome to an Android Handler, with Message.what as
 * the result code. searchMatches keeps one client in a static field and stops the previous request
 * before sending a new one; a successful result is sent as a raw string and also written to a
 * cache file. getDictionary serves a dictionary from a file named by the URL's hash when that file
 * exists and its timestamp in shared preferences is under a day old, otherwise downloads it when
 * the device is online and reports -5 when it is not. Dictionaries arrive as what 1 with a
 * JSONObject; failures arrive as -1 with an error text, or 2 for a search transport error.
 */
package melriVo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

public class DataFromServer{

	public static final int GETMATCHES = 1;
	public static final int GETSTATES = 2;
	public static final int GETSPECIALISTIES = 3;
	
	/**
	 * Only searchMatches assigns this; getJsonDictionary uses its own local client, so a new
	 * search never stops a dictionary download.
	 */
	private static ClientServerFactory netWorkClient;

    // sends a search request to the server, cancelling any pending one
    public static void searchMatches(JSONObject values, final Handler callbackHandler){
    	if (netWorkClient != null){
    		netWorkClient.stopRequest();
    	}
    	netWorkClient = new ClientServerFactory();
    	netWorkClient.sendRequest(RequestBuilder.request_getSearch(values),
    			new ResponseListener(){
					@Override
					public void onResponseReceivedSuccess(InputStream data) {
						// When the running thread has been interrupted the callback returns
						// without messaging the handler, so the handler receives nothing for that
						// request.
						if(Thread.currentThread().isInterrupted())
							return;
						String responseString = "";
						try {
							responseString = ClientServerFactory.getJsonFromInputStream(data);
							// An empty body is handled as a failure and reaches the handler as -1
							// with the text "Empty response".
							if (responseString.length() == 0)
								throw new Exception("Empty response");
						} catch (final Exception e) {
							Message msg = new Message();
							msg.what = -1;
							msg.obj = e.getMessage();
							if (callbackHandler != null)
								callbackHandler.sendMessage(msg);		
							e.printStackTrace();
							return;
						}   	
						
						try {
							if(Thread.currentThread().isInterrupted())
								return;
							
							// The result is sent before the file is written, so a failed write
							// only prints a trace and never reaches the handler.
							Message msg = new Message();
							msg.what = GETMATCHES;
							msg.obj = responseString;
							callbackHandler.sendMessage(msg);
							
							try {
								// Any earlier cached result is deleted and the file recreated, so
								// the cache holds only the latest search.
								File f = new File(FindADoFragmentActivity.CacheDir,
										"findado_seachresult.json");
								if (f.exists())
									f.delete();
								(f).createNewFile();
								FileWriter fileW = new FileWriter(f);
								fileW.write(responseString);
								fileW.flush();
								fileW.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						} catch (Exception e) {
							if(Thread.currentThread().isInterrupted())
								return;
							Message msg = new Message();
							msg.what = -1;
							msg.obj = e.getMessage();
							if (callbackHandler != null)
								callbackHandler.sendMessage(msg);		
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
							if(Thread.currentThread().isInterrupted())
								return;
							Message msg = new Message();
							// Transport errors for searches use code 2, not the -1 used for bad
							// responses.
							msg.what = 2;
							msg.obj = errorMessage;
							if (callbackHandler != null)
								callbackHandler.sendMessage(msg);		
					}
    	});
	}
    
	// gets dictionary localy if possible else via http
    public static void getDictionary(Context mContext, final String FILEPATH, String dictionaryUrl, final Handler callbackHandler){

        // The URL's hashCode names both the cache file and the preference key, e.g. a hash of
        // 12345 gives file "12345" and key "cachedDate_12345".
        final String fileName = String.valueOf(dictionaryUrl.hashCode());        
        final File filecached = new File(FILEPATH, fileName);
        
		// Either an expired timestamp or a missing file forces a download.
		if (isPrefOld(mContext, fileName) || !filecached.exists()) {// time is old or cached file not exist
			if (isOnline(mContext)) {// we'r online. retrieve via http
				getJsonDictionary(dictionaryUrl, filecached, callbackHandler);
				// The timestamp is written when the request is sent, whatever the later outcome of
				// the download.
				SavePref(mContext, fileName);
			} else {// not online. report missing connection
				Message msg = new Message();
				// The offline result carries no obj, and this path calls the handler without a
				// null check.
				msg.what = -5;
				callbackHandler.sendMessage(msg);
			}
		} else {// time is not old we'r online or not. retrieve via local cached.
			(new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					JSONObject jsondata = null;
					try {
						jsondata = new JSONObject(
								ClientServerFactory.getStringFromFile(filecached));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.obj = jsondata;
					callbackHandler.sendMessage(msg);
				}
			}).start();
		}
		
    }
    
	private static void getJsonDictionary(String dictionaryUrl, final File fileCached,
			final Handler callbackHandler) {
		ClientServerFactory netWorkClient = new ClientServerFactory();
		netWorkClient.sendRequest(new HttpGet(dictionaryUrl),
				new ResponseListener() {
					@Override
					public void onResponseReceivedSuccess(InputStream data) {
						if (Thread.currentThread().isInterrupted())
							return;
						String responseString = "";
						try {
							responseString = ClientServerFactory.getJsonFromInputStream(data);
							if (responseString.length() == 0)
								throw new Exception("Empty response");
						} catch (final Exception e) {
							Message msg = new Message();
							msg.what = -1;
							msg.obj = e.getMessage();
							if (callbackHandler != null)
								callbackHandler.sendMessage(msg);
							e.printStackTrace();
							return;
						}
						JSONObject jsondata = null;

						try {
							if (Thread.currentThread().isInterrupted())
								return;
							if (responseString.length() <= 0)
								throw new Exception("Bad reqest");

							jsondata = new JSONObject(responseString);
							// The "success" value is compared as text, so both numeric 1 and
							// string "1" pass; a missing key makes get throw and the handler
							// receives -1.
							String sucuses = jsondata.get("success").toString();
							if (jsondata == null || !sucuses.equals("1")) {
								throw new Exception("Illegal json object");
							}
							// The file is written only after the response passes the checks above,
							// so a rejected response never replaces a good cached copy.
							ClientServerFactory.saveStringToFile(fileCached, responseString);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = jsondata;
							if (callbackHandler != null) {
								callbackHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							if (Thread.currentThread().isInterrupted())
								return;
							Message msg = new Message();
							msg.what = -1;
							msg.obj = e.getMessage();
							if (callbackHandler != null)
								callbackHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
						if (Thread.currentThread().isInterrupted())
							return;
						Message msg = new Message();
						msg.what = -1;
						msg.obj = errorMessage;
						if (callbackHandler != null)
							callbackHandler.sendMessage(msg);
					}
				});
	}
	
	// save the cache timestamp to shared preferences
    private static void SavePref(Context mContext, String dataValue){
    
    	String PrefName = "SAVE_DATA";
    	SharedPreferences settings = mContext.getSharedPreferences(PrefName, 0);
    	SharedPreferences.Editor editor = settings.edit();
    	// Stores the current time in milliseconds under "cachedDate_" plus the given name, in the
    	// same preferences file that isPrefOld reads.
    	editor.putLong(("cachedDate" + "_" + dataValue), System.currentTimeMillis());
    	editor.commit();
    }
    

	/**
	 * A null context or no active network counts as offline; a connection still being set up
	 * counts as online.
	 */
	public static boolean isOnline(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
			return false;
		return ni.isConnectedOrConnecting();
	}

	
	// checks whether the cached timestamp is older than a day
    private static boolean isPrefOld(Context mContext, String dataValue){
    	
    	String PrefName = "SAVE_DATA";
    	SharedPreferences settings = mContext.getSharedPreferences(PrefName, 0);    	
    	// A missing key defaults to 0, so a dictionary never fetched before is always treated as
    	// old.
    	long savedDate = settings.getLong(("cachedDate" + "_" + dataValue), 0l);
    	long nowDate = System.currentTimeMillis();
    	// The limit is 86,400,000 ms: a stamp from 23 hours ago is fresh, one from 25 hours ago is
    	// old, and a stamp later than the current clock gives a negative gap and counts as fresh.
    	if (((nowDate - savedDate) < 24 * 60 * 60 * 1000L)) {   		
    		return false;    		
    	} else {
    		return true;
    	}
    }
}
