/*
 * Caches a downloaded stream in the app cache directory and reads it back as JSON. The file name
 * is the MD5 hex of the URL plus ".cache", so the writer and the reader find the same file from
 * the same URL. Failures are printed, not thrown: the writer leaves whatever was written, and the
 * reader returns null.
 */
package events.activity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SaveFile {
	
	///convert the string to md5 to save
		public static String md5(String temp){
			  java.security.MessageDigest md;
			  try {
			   md = MessageDigest.getInstance("MD5");
			  md.update(temp.getBytes()); 
			  byte[] messageDigest = md.digest();

			  StringBuffer hexString = new StringBuffer();
			  for (int i=0; i<messageDigest.length; i++) {
			   // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" rather than
			   // "ffffffff".
			   hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			  }
			  return hexString.toString();
			  
			  } catch (NoSuchAlgorithmException e) {
			  e.printStackTrace();
			 }
			 return "";  
			} 
	
		///copy the input stream into the output stream byte by byte
		public static void fileSave(InputStream is,FileOutputStream fos){
		    int i=0;
		    try {
		        while((i=is.read())!=-1){
		            fos.write(i);
		        }   
		    } catch (IOException e) {
		        e.printStackTrace();
		    }

		 }
		
		///save the stream to a cache file named after the url
		public static void jsonToFile(Context mContext,InputStream inputStream,String url){
		    File file = new File(mContext.getCacheDir(), md5(url)+".cache");
		    try{
		        // Both branches start from a new empty file, so an older cache for the same URL is
		        // fully replaced.
		        if(file.exists()){
		            file.delete();
		            file.createNewFile();
		            FileOutputStream fis = new FileOutputStream(file);
		            fileSave(inputStream,fis);
		            fis.close();
		        }else{
		            file.createNewFile();
		            FileOutputStream fis = new FileOutputStream(file);
		            fileSave(inputStream,fis);
		            fis.close();
		        }
		    }catch(Exception e){
		        e.printStackTrace();
		    }
		}
		
		////////JSON FROM FILE //////////////////
		public static JSONObject fileToJson(Context mContext,String url){
			  JSONObject jArray = null;
			   File file = new File(mContext.getCacheDir(), md5(url)+".cache");
			   try{ 
			       // A missing cache file throws here and ends in the catch, so the method returns
			       // null.
			       FileInputStream fs = new FileInputStream(file);
			       BufferedReader reader = new BufferedReader(new 
			   InputStreamReader(fs,"UTF-8"),8);
			       StringBuilder sb = new StringBuilder();
			       String line = null;
			       while((line = reader.readLine())!=null){
			           // readLine drops line ends, so a newline is added back; the text stays
			           // valid JSON.
			           sb.append(line+"\n"); 
			       }
			       fs.close();
			       String result = sb.toString();
			      
			       jArray = new JSONObject(result);
			       
			   }catch(Exception e){
			    e.printStackTrace();
			 }
			// Null when the file is missing, cannot be read, or does not hold a JSON object.
			return jArray;  
			}
 
}
