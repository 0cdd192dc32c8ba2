/*
 * Fetches JSON over HTTP in two ways. read_from_url is blocking: it sends a gzip-accepting GET to
 * the given URL with "events" appended, decompresses through AsynchronousSender, and returns the
 * body text, shutting the client down on every path. IsEvalibleInterNetConnection is asynchronous:
 * it stops any earlier request held in the static netWorkClient, sends a new one, and reports back
 * through the Handler. In the reply, arg1 is 1 with an EventObject in obj on success. It is -3
 * with the exception message for an empty or unparsable body, and -1 with a message on a network
 * error or when offline.
 */
package events.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.net.AsynchronousSender;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

public class getJSON {
	
	
	/**
	 * Holds the latest request so the next call can stop it first; shared by all callers.
	 */
	public static ClientServerFactory netWorkClient;
	//make a  HTTP to  json string to Simple  
	public static String  read_from_url(String url) throws IOException{
 		HttpResponse response;
		HttpClient httpClient = new DefaultHttpClient();
	    // "events" is appended with no separator, so the base must already end in one, e.g.
	    // "base/" gives "base/events".
	    HttpGet httpGet = new HttpGet(url+"events"); 
	
	    httpGet.setHeader("accept-encoding", "gzip"); 
		 try {
			 response = httpClient.execute(httpGet);
		 } catch (IOException e) {
			 // The finally below is not reached on this path, so the connection manager is shut
			 // down here before the exception is passed on.
			 httpClient.getConnectionManager().shutdown();
			 throw e;
		 }
		 final HttpEntity entity = response.getEntity();
		 InputStream stream = null;
		 InputStreamReader inputStreamReader=null;
		 StringWriter stringWriter=null;
		 try {
	            // Decompressed because gzip was requested. A read error is printed and rethrown.
	            stream = AsynchronousSender.decompressStream(entity);
	            inputStreamReader = new InputStreamReader(stream, "utf-8");
	            stringWriter = new StringWriter();  
	            final int DEFAULT_BUFFER_SIZE = 10 * 1024;
	            final char[] buffer = new char[DEFAULT_BUFFER_SIZE];
	            int read;
	            
	            // read returns -1 at end of stream, ending the loop; each pass appends up to 10240
	            // chars.
	            while ((read = inputStreamReader.read(buffer)) > 0) {
	            	stringWriter.write(buffer, 0, read);
	            }
		 } catch (IOException e) {
		            e.printStackTrace();
		            throw e;
		 }catch (IllegalStateException ise) {
			 ise.printStackTrace();
		 }
		 finally {
			 if (stringWriter != null) {
				stringWriter.close();
			 }
			 if (inputStreamReader != null) {
				inputStreamReader.close();
			 }
			 // Runs on success, on a rethrown IOException and after a swallowed
			 // IllegalStateException.
			 httpClient.getConnectionManager().shutdown();
		 }
		 
		// stringWriter is null only if getting the stream failed with IllegalStateException; then "" is returned.
		return stringWriter != null ? stringWriter.toString() : "";
	}
	
	//read from url at Async Task
	public static void IsEvalibleInterNetConnection(final Handler internetCheckHandler,Context mContext,String url){
		
		//Stop previous request  
	    if (netWorkClient != null) 	{
	    	netWorkClient.stopRequest();
	    } 
	    // No client is created when offline; the else branch reports arg1 -1 with the connection
	    // error string.
	    if (ClientServerFactory.isOnline(mContext)) {
	 
			    netWorkClient = new ClientServerFactory();
				HttpGet httpget =  new HttpGet(url);
		        httpget.addHeader("accept-encoding", "gzip");
		        httpget.addHeader("CONNECTION","keep-alive");
 				httpget.addHeader("Content-Type","application/json; charset=UTF-8");
 		        httpget.addHeader("X-Accept","application/json");
		        
    		    netWorkClient.sendRequest(httpget, new ResponseListener() {	 
	            @Override	
	            public void onResponseReceivedSuccess(final InputStream responce) {
						// One Message is reused: arg1 starts at 1 and is switched to -3 if reading
						// or parsing fails, so only one message is ever sent per response.
						Message msgSuccess = new Message();
						msgSuccess.arg1 = 1;
						// If the worker thread is interrupted, nothing is sent to the handler.
						if (!Thread.currentThread().isInterrupted()) {
	 	                    String responseStr="";
	 	                    try {
		 	                	responseStr=ClientServerFactory.getJsonFromInputStream(responce);
		 	                	// An empty body is treated as a failure and reported as -3 like a
		 	                	// read error.
		 	                	if (responseStr.length()==0) throw new Exception("Empty response");
	 	                   }catch (Exception e) {
	 	            	    msgSuccess.arg1 = -3;
	 	            	    msgSuccess.obj = e.getMessage();
		                      if (internetCheckHandler!= null) {
		                   	    internetCheckHandler.sendMessage(msgSuccess);
		                       }
	 	                    e.printStackTrace();
	 	                    return;
	 	                   }
	 	                   
	 	                   try {
	 	                	     JSONObject jObject = new JSONObject(responseStr);
	 	                	     // Checked again after parsing so an interrupt during the parse
	 	                	     // still suppresses the message.
	 	                	     if (!Thread.currentThread().isInterrupted()) {
	 	                	    	msgSuccess.obj = EventObject.createInstance(jObject);
					                if (internetCheckHandler != null) {
						             	internetCheckHandler.sendMessage(msgSuccess);
				                     } 
	 	                      }
	 	                    } catch (Exception e) {
		    	            	msgSuccess.arg1 = -3;
		    	            	msgSuccess.obj = e.getMessage();
			                    if (internetCheckHandler!= null) {
			                	    internetCheckHandler.sendMessage(msgSuccess);
			                    }
		 	                e.printStackTrace();
						   }
		                }
	                   
	           }
	            	@Override
					public void onResponseReceivedError(String message) { 
		               Message msgError = new Message();
		               msgError.arg1 = -1;
		               msgError.obj = message;
		               if (internetCheckHandler != null) {
			              internetCheckHandler.sendMessage(msgError);
		               }
	                }
			});
	    } 
	    else{ 		
   		    final Message msg = new Message();
   		    msg.arg1 = -1;
   		    msg.obj = mContext.getString(R.string.error_connection);
   		    if (internetCheckHandler != null) {
   		         	internetCheckHandler.sendMessage(msg);               		  
   		    }		  
	     }
	
	
	} 
	
}
