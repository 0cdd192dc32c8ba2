/*
 * Fetches a JSON document with an HTTP GET and hands it to JSONparser.parse with the given
 * listener, keeping a copy of each parsed response in the app cache directory. The cached copy for
 * the same URL is parsed instead when the device is offline, the request fails, or the body is
 * empty or cannot be parsed. onError is called only when there is no cached copy or it cannot be
 * parsed. Each call first stops the request held in the shared static netWorkClient.
 */
package melriVo;

import android.content.Context;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import route.JSONparser;

import zalnorix.asge.activity.R;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

public class getJSON {
	
	/**
	 * Holds the most recent client so that the next call can stop its request before starting
	 * another.
	 */
	public static ClientServerFactory netWorkClient;
	
	
	public static void IsEvalibleInterNetConnection(final Context mContext ,String url, final JSONparser.OnStepDecodeListner onStepDecodeListner){
		
		// The cache file is named from FileIO.md5(url) plus ".cache" inside the app cache
		// directory, so each URL has its own stored response.
		final File file = new File(mContext.getCacheDir(), FileIO.md5(url)+".cache");
		
		if(netWorkClient!=null){
			netWorkClient.stopRequest();
		}
		if(ClientServerFactory.isOnline(mContext)){
			netWorkClient = new ClientServerFactory();
		}
		
		if(ClientServerFactory.isOnline(mContext)){
			netWorkClient = new ClientServerFactory();
			HttpGet httpget = new HttpGet(url);
			httpget.addHeader("accept-encoding", "gzip");      
			httpget.addHeader("CONNECTION", "keep-alive");
			httpget.addHeader("Content-Type", "application/json; charset=UTF-8");
			httpget.addHeader("X-Accept", "application/json");
			
			netWorkClient.sendRequest(httpget,  new ResponseListener() {

				@Override
				public void onResponseReceivedSuccess(InputStream inputStream) {
					final Message msg = new Message();
		    		msg.arg1 = 1;
		    		
		    		// Skips all work if the thread delivering the response has been interrupted.
		    		if (!Thread.currentThread().isInterrupted()) {
		    			String st;
		    			
		    			try {
		    				st = ClientServerFactory.getJsonFromInputStream(inputStream);
		    				// An empty body is raised as an exception so that it takes the same
		    				// cache fallback path as a read failure.
		    				if(st.length() == 0){
		    					throw new Exception("Empty response");
		    				}
						} catch (Exception e1) {
							msg.arg1 = -3;
					   		msg.obj =  e1.getMessage();
					   		
					   		// fall back to the cached response, if any
					   		if(file.exists()){
					   			try {
					   				JSONObject json = FileIO.fileToJson(file);
					   				JSONparser.parse(json, onStepDecodeListner);
								} catch (Exception e) {
									onStepDecodeListner.onError("Not available connect to server.");
								}
					   			
					   		}else{
					   			onStepDecodeListner.onError("Not available connect to server.");
					   		}
					   		
					   		e1.printStackTrace();
					   		return;
						}
		    			
						try {
							if (!Thread.currentThread().isInterrupted()) {
								JSONObject jArray =  new JSONObject(st);
						        
						        // Parsing comes before saving, so a response that fails in
						        // JSONObject or JSONparser.parse never replaces the existing cache
						        // file.
						        JSONparser.parse(jArray, onStepDecodeListner);
						        ClientServerFactory.saveStringToFile(file, jArray.toString());
							}
						} catch (Exception e) {
							msg.arg1 = -3;
					   		msg.obj =  e.getMessage();
					   		
					   		if(file.exists()){
					   			try {
					   				JSONObject json = FileIO.fileToJson(file);
					   				JSONparser.parse(json, onStepDecodeListner);
								} catch (Exception ex) {
									ex.printStackTrace();
									onStepDecodeListner.onError("No internet connection.");
								}
					   			
					   		}else{
					   			onStepDecodeListner.onError("Not available connect to server.");
					   		}
					   		
					   		e.printStackTrace();
						}
					}
				}

				@Override
				public void onResponseReceivedError(String responseMessage) {
					
					Message msg = new Message();
	    			msg.arg1 = -1;
	    			msg.obj = responseMessage;
	    			
	    			if(file.exists()){
			   			try {
			   				JSONObject json = FileIO.fileToJson(file);
			   				JSONparser.parse(json, onStepDecodeListner);
						} catch (Exception ex) {
							ex.printStackTrace();
							onStepDecodeListner.onError("No internet connection.");
						}
			   			
			   		}else{
			   			onStepDecodeListner.onError("Not available connect to server.");
			   		}
	    			
				}
			});
		}else{

			Message msg = new Message();
			msg.arg1 = -1;
			msg.obj = mContext.getString(R.string.error_connection);
			
			if(file.exists()){
	   			try {
	   				JSONObject json = FileIO.fileToJson(file);
	   				JSONparser.parse(json, onStepDecodeListner);
				} catch (Exception ex) {
					ex.printStackTrace();
					onStepDecodeListner.onError("No internet connection.");
				}
	   			
	   		}else{
	   			onStepDecodeListner.onError("Not available connect to server.");
	   		}
		}
	}
	
	/**
	 * Reads the stream line by line and ends every line with "\n", so "a\r\nb" becomes "a\nb\n".
	 * The stream is closed in every case, and a read error returns whatever was read before it.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
			is));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
