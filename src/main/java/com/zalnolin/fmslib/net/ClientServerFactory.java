/*
 * Starts requests through the two senders and provides small I/O helpers. sendRequest starts an
 * AsynchronousSender on its own thread and keeps it so stopRequest can interrupt it.
 * sendRequestSynch calls run on a SynchronousSender directly, so it runs on the caller's thread.
 * The static helpers check connectivity, read a stream as UTF-8 text, and save or load a text
 * file.
 */
package com.zalnolin.fmslib.net;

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

public class ClientServerFactory
{
	/**
	 * Holds only the latest asynchronous sender; starting a new one replaces this reference
	 * without stopping the earlier one.
	 */
	AsynchronousSender sender;
	SynchronousSender senderSynch;
  
    public ClientServerFactory(){
    	
    }
    
    public void sendRequest(HttpUriRequest req, ResponseListener callback)
    {
    	sender = new AsynchronousSender(req, callback);
    	sender.start();
    }
    
    public void sendRequestSynch(HttpUriRequest req, ResponseListener callback)
    {
    	senderSynch = new SynchronousSender(req, callback);
    	senderSynch.run();
    }
    
    /**
     * The interrupt only sets a flag that the sender checks before certain steps in run; the
     * reference is cleared either way.
     */
    public void stopRequest(){

    	if(sender!=null && sender.isAlive())
    	sender.interrupt();

    	sender = null;

    }
    
    public static  boolean isOnline(Context context) {
		if (context == null) {
			return false;
		}
		NetworkInfo networkInfo;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = cm.getActiveNetworkInfo();
        // No active network gives false, and a connection that is still being set up counts as
        // online.
        return networkInfo == null ? false : networkInfo.isConnectedOrConnecting();
	}
    
    public static String getJsonFromInputStream(InputStream ins)throws UnsupportedEncodingException, IOException{
		  
	     String json_str="";
		 // A null stream gives an empty string; neither the reader nor the stream is closed here.
		 if(ins!=null){
	  	   	InputStreamReader reader = new InputStreamReader(ins, "utf-8");
	  	 
			
	  	   	StringWriter writer = new StringWriter();   
	  	   	 
	  	   	char[] buffer = new char[1024];
	  	   	int nRead;
	  	   	// Copies up to 1024 chars at a time until read returns -1 at end of stream.
	  	   	while ((nRead = reader.read(buffer)) > 0)
	  	   		writer.write(buffer, 0, nRead);
	  	 	json_str = writer.toString();	
		  	}
	         
	     return json_str;
    }
    
    public static void saveStringToFile(File fileCached,String content){

		// A failure to create the file is only logged; the FileWriter below still tries, and its
		// failure is logged too.
		if(!fileCached.exists()){
			try {
				fileCached.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
		FileWriter writer = null;
		try {
			// FileWriter opened without the append flag truncates the file, so the content
			// replaces whatever was there.
			writer = new FileWriter(fileCached);
			writer.append(content);
			writer.flush();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

    }

	/**
	 * Each line, including the last, gets a trailing '\n', so a file holding "a\nb" comes back as
	 * "a\nb\n". Any IOException, including a missing file, returns an empty string.
	 */
	public static String getStringFromFile(File filecached) {

		StringBuilder text = new StringBuilder();
		String content = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filecached));

			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}

		} catch (IOException e) {
			return content;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		content = text.toString();
		return content;
	}
}
