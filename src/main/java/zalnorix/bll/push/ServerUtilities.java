/*
 * Registers and unregisters this device's GCM id with the app's notification server. Both calls
 * build a gzip-compressed JSON POST describing the device and app container, hand it to
 * ClientServerFactory.sendRequestSynch with a listener, and report each outcome, errors included,
 * as a CommonUtilities status broadcast. Only the listeners change GCMRegistrar's
 * registered-on-server flag: a successful register reply sets it, while a failed register reply or
 * any parsed unregister reply clears it.
 */
package zalnorix.bll.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

public final class ServerUtilities {
    
    public static boolean register(final Context context, final String regId1) {
        Log.i(ApplicationPDB.LOG_TAG, "GCM registering device (regId = " + regId1 + ")");
        String  serverUrl = ConfigFactory.getInstance(context).getNotificationRegistrationURL() + "/register";
        post(context, serverUrl, regId1, new ResponseListener () {
			@Override
			public void onResponseReceivedSuccess(InputStream input) {
				JSONObject jObject;
				String jsonString = null;
				try {
					jsonString = ClientServerFactory
							.getJsonFromInputStream(input);
					// An empty body is turned into an exception so it is reported through the same
					// message path as a read failure.
					if(jsonString.length() == 0){
						throw new Exception("Empty response");
					}
				} catch (Exception e) {
					CommonUtilities.displayMessage(context, e.getMessage());
					e.printStackTrace();
					return;
				} 
				try {
					Log.i("jObject: ", jsonString);
					jObject = new JSONObject(jsonString);
					JSONObject error;
					String message;
					// The server signals success with the string "1" in the success field; any
					// other value shows error.details as the message, and a missing field throws
					// into the catch below.
					if (jObject.getString("success").equals("1")) {
						GCMRegistrar.setRegisteredOnServer(context, true);
						message = context.getString(R.string.server_registered);
						CommonUtilities.displayMessage(context, message);						
					}else {	
						error = jObject.getJSONObject("error");
						GCMRegistrar.setRegisteredOnServer(context, false);
						CommonUtilities.displayMessage(context, error.getString("details"));
					}
				} catch (Exception e) {
					CommonUtilities.displayMessage(context, e.getMessage());
					e.printStackTrace();
				}				
			}
			@Override
			public void onResponseReceivedError(String erroMessege) {
				CommonUtilities.displayMessage(context, erroMessege);			
			}
        });
        // Returns true regardless of the server's answer; the outcome is reported only through the
        // listener.
        return true;	
    }
    
    public static void unregister(final Context context, final String regId) {
        Log.i(ApplicationPDB.LOG_TAG, "unregistering device (regId = " + regId + ")");
        
        String serverUrl = ConfigFactory.getInstance(context).getNotificationRegistrationURL() + "/unregister";
        
        // An empty regID makes getRequestBodyJson leave out the token field.
        post(context, serverUrl, "", new ResponseListener () {
			@Override
			public void onResponseReceivedSuccess(InputStream input) {
				String jsonString = null;
				
				try {
					jsonString = ClientServerFactory
							.getJsonFromInputStream(input);
					if(jsonString.length() == 0){
						throw new Exception("Empty response");
					}
				} catch (Exception e) {
					CommonUtilities.displayMessage(context, e.getMessage());
					e.printStackTrace();
					return;
				} 
				try {
					// Parsing the reply only checks that it is valid JSON; its content does not
					// change the result.
					Log.i("jObject: ", new JSONObject(jsonString).toString());
					GCMRegistrar.setRegisteredOnServer(context, false);
					String message = context.getString(R.string.server_unregistered);
					CommonUtilities.displayMessage(context, message);
				} catch (Exception e) {
					CommonUtilities.displayMessage(context, e.getMessage());
					e.printStackTrace();
				}
				
			}
			@Override
			public void onResponseReceivedError(String erroMessege) {
				CommonUtilities.displayMessage(context, erroMessege);			
			}
        });
    }
    
    private static void post(Context mContext, String endpoint, String regID, ResponseListener l) {
    	HttpPost request = new HttpPost(endpoint);
    	initPostRequest(mContext, request, regID);
    	ClientServerFactory clientServerManager = new ClientServerFactory();
    	clientServerManager.sendRequestSynch(request, l);
    }
    
	private static void initPostRequest(Context mContext, HttpPost request, String regID) {
		request.setHeader("Accept-Encoding", "gzip");
		// Content-Encoding gzip matches the GzipCompressingEntity set as the body below.
		request.setHeader("Content-Encoding", "gzip");
		request.addHeader("CONNECTION", "keep-alive");
		request.addHeader("Content-Type","application/json; charset=UTF-8");
		request.addHeader("X-Accept","application/json");
		
		try {
			// The JSON is serialised to UTF-8 bytes and then gzip-compressed; if encoding fails,
			// the request keeps no entity.
			request.setEntity(new GzipCompressingEntity(new ByteArrayEntity(getRequestBodyJson(mContext, regID)
					.toString().getBytes("UTF8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"device": {...}, "container": {...}, "token": regID}, where device holds id, os,
	 * osversion, model, name and language, and container holds the brand name, app version name,
	 * version code and an empty features string.
	 */
	private static JSONObject getRequestBodyJson(Context mContext, String regID) {

		JSONObject json = new JSONObject();

		try {
			JSONObject device = new JSONObject();
			JSONObject container = new JSONObject();

			device.put("deviceid", ApplicationPDB.getInstance(mContext)
					.getSubscriptionId());
			device.put("os", "androidos");
			device.put("osversion", ApplicationPDB.getInstance(mContext)
					.getDeviceSoftwareVersion());
			device.put("model", Build.MODEL);
			device.put("name", ApplicationPDB.getInstance(mContext)
					.getAccountName());
			device.put("language", ApplicationPDB.getInstance(mContext)
					.getLocale_lang());

			container.put("name",
					ApplicationPDB.getInstance(mContext)
							.getApplicationBrendName());

			PackageInfo pInfo = null;
		
				pInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				container.put("version", pInfo.versionName);
				container.put("build", pInfo.versionCode);
				container.put("features", "");
		
			json.put("device", device);
			json.put("container", container);		
			
			// The token is added only for a non-null, non-empty id, so unregister sends no token.
			if (regID != null && regID.length() > 0) {
				json.put("token", regID);				
			}		
		}
		 catch (Exception e) {
			 // Any failure, such as the package lookup throwing, is printed and the object is
			 // returned as filled so far; since device and container are attached last, both are
			 // then missing.
			 e.printStackTrace();
		 }
		return json;
	}
}
