/*
 * Starts requests through AsynchronousSender on a new thread or through SynchronousSender on the
 * caller's thread, and can interrupt the last asynchronous sender that was started. It also offers
 * static helpers: a network connectivity check, reading a stream into a UTF-8 string, and saving
 * or loading a string in a file. Only the most recent sender of each kind is kept in a field.
 */
package zalnorix.bll.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Client Server factory
 * 
 */
public class ClientServerFactory {

	/**
	 * Each sendRequest replaces this reference, so stopRequest can reach only the latest thread.
	 * Earlier threads keep running.
	 */
	AsynchronousSender sender;
	SynchronousSender senderSynch;

	public void sendRequest(HttpUriRequest request,
			ResponseListener responseListener) {
		sender = new AsynchronousSender(request, responseListener);
		sender.start();
	}
	
	public void sendRequestSynch(HttpUriRequest request,
			ResponseListener responseListener) {
		
		senderSynch = new SynchronousSender(request, responseListener);
		// Here run is called directly instead of start, so the request executes on the calling
		// thread. This method returns only after run returns.
		senderSynch.run();
	}

	public void stopRequest() {
		if (sender != null && sender.isAlive()) {
			// Interrupting only sets the thread's flag. AsynchronousSender checks that flag
			// between stages, so a blocking network call that is already in progress is not cut
			// short.
			sender.interrupt();
		}
		sender = null;
	}
	
    public static boolean isOnline(Context context) {

    	ConnectivityManager connectivityManager = null;

    	// A null context reports offline. So does a device with no active network, where
    	// getActiveNetworkInfo returns null.
    	if (context == null) {
    		return false;
    	} else {
    		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
    		return (ni == null) ? false : ni.isConnectedOrConnecting();
    	}
    }
    
    
    /**
     * Decodes the stream as UTF-8 in chunks of up to 1024 chars until the end of the stream. A
     * null stream gives "". The stream is not closed here.
     */
    public static String getJsonFromInputStream(InputStream inputStream)throws UnsupportedEncodingException, IOException
    {
    	String json_str = "";
    	
    	 if(inputStream != null){
             StringWriter writer = new StringWriter();

             char[] buffer = new char[1024];
             InputStreamReader reader = new InputStreamReader(inputStream,"utf-8");
             int n;
             while ((n = reader.read(buffer)) > 0) {
                 writer.write(buffer, 0, n);
             }
             
             json_str = writer.toString();
    	 }
    	
    	
    	return json_str;
    }
    
    public static void saveStringToFile(File fileCached, String str)
    {
       // A file that cannot be created is only printed. The write below is still attempted.
       if(!fileCached.exists())
       {
    	   try {
			fileCached.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
       }
       
       
       try {
    	   // FileWriter opens the file without append mode, so the existing contents are truncated
    	   // and the file ends up holding exactly str.
    	   FileWriter fw = new FileWriter(fileCached);
    	   try {
    		   fw.append(str);
    		   fw.flush();
    	   } finally {
    		   fw.close();
    	   }
       
      	} catch (FileNotFoundException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
    }
    /**
     * Reads the file line by line and puts '\n' after every line, including the last. So a file
     * holding "a\r\nb" is returned as "a\nb\n".
     */
    public static String getStringFromFile(File filecached) {

        String result = "";

        //Read text from file
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(filecached));
            String line;

            try {
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } finally {
                br.close();
            }
            result = text.toString();
        }
        catch (IOException e) {
            // an unreadable file yields an empty string
        }

        return result;
    }
}
