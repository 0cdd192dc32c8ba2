/*
 * Keeps device and storage helpers behind one lazily created instance. getInstance(Context) builds
 * that instance once, resetContext swaps its context, and destroy drops it so the next
 * getInstance(Context) makes a new one. getDatabasePath and getCacheSDStorageAbsolutePath both
 * build on getSDCardAbsolutePath, which uses the name passed to setAppName. The static serverDate
 * is shared with the network senders, which overwrite it from response Date headers.
 */
package com.zalnolin.fmslib.bll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class ApplicationPDB {
	
	// Assigned only in the constructor, so it stays null until the first instance exists; the
	// senders log under it.
	public static String LOG_TAG;
	private Context mContext;

	private static ApplicationPDB instance;
	
	// Static, so destroy does not clear it; AsynchronousSender also assigns it directly after
	// successful POST and PUT responses.
	public static Date serverDate;
	
	// Returns null before getInstance(Context) has run or after destroy.
	public static ApplicationPDB getInstance(){
		return instance;
	}
	
	public ApplicationPDB(Context mContext)
	{
		this.mContext = mContext;
		LOG_TAG = "Telemetry lib";
	}
	
	// Only large and xlarge layouts count as not a phone; for example a tablet reporting
	// SCREENLAYOUT_SIZE_LARGE gives false, while small, normal and undefined sizes give true.
	public static boolean isApplicatioRunOnPhoneDevice(Context cont){
		int screenSize = cont.getResources().getConfiguration().screenLayout &
		Configuration.SCREENLAYOUT_SIZE_MASK;

		boolean xlargeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean largeScreen = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (xlargeScreen || largeScreen) {
		  return false;
		} else {
		  return true;
		}
	}
	// The context is used only when the instance is first created; later calls ignore their
	// argument, so resetContext is the way to change it.
	public static ApplicationPDB getInstance(Context mContext){

		if(instance == null){
			instance = new ApplicationPDB(mContext);
		}
		return instance;

	}
	
	public static void destroy(){

		instance = null;
		
	}

	public void resetContext(Context mContext)
	{
		this.mContext = mContext;
	}

	// The stored context must be an Activity or the cast throws; the result is width then height,
	// such as "720x1280".
	public String getScreenSize(){
		Display d = ((Activity)mContext).getWindowManager().getDefaultDisplay(); 
		return (d.getWidth() + "x" + d.getHeight());
	}

	private String mAppName;

	public String getSDCardAbsolutePath(){

		// If setAppName was never called the folder is ".null". mkdirs also creates zalnoRix
		// when it does not exist yet.
		String pathToStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalnoRix/." + mAppName + "/";
		if(!new File(pathToStorage).exists()){
			new File(pathToStorage).mkdirs();
		}

		return pathToStorage;
	}
	
	
	// The db folder is created on every call, but the database file itself is not; the result ends
	// in db/FMSTelemetry.db under the app folder.
	public String getDatabasePath(){
		File dbPath = new File(this.getSDCardAbsolutePath(),"db");
		dbPath.mkdirs();
		File dbPath1 = new File(dbPath, "FMSTelemetry.db");
		return dbPath1.getAbsolutePath();
	}
	// Unlike getDatabasePath, this does not create the ProductsImages folder.
	public File getCacheSDStorageAbsolutePath(){
		return new File(this.getSDCardAbsolutePath() + "/ProductsImages/");
	}

	public void setAppName(String appName){

		this.mAppName = appName;

	}
	
	private String deviceId = "";
		public String getSubscriptionId()
		{
			
			// An empty id means it has not been computed yet; once built it is kept for the life
			// of this instance.
			if (deviceId.length()==0)
			{
				final String tmDevice, androidId;
		        
			    
		         final String tmSerial, wfID;
		        
			    final TelephonyManager tm =
			            (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			    WifiManager wm =  (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
			    
			    // Prefixing "" turns a null MAC address or device id into the text "null", so
			    // hashCode is never called on null.
			    wfID = "" + wm.getConnectionInfo().getMacAddress();
			    tmDevice = "" + tm.getDeviceId();
			    tmSerial = Build.MODEL.length()==0?"emulator":Build.MODEL;
			    androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
			        			Settings.Secure.ANDROID_ID);

			    // Each 64-bit half packs two 32-bit string hashes, the first in the high bits and
			    // the second in the low bits; with hashes 1 and 2 the most significant half is
			    // 0x0000000100000002. A negative low hash is sign-extended before the OR and fills
			    // the high 32 bits with ones.
			    UUID deviceUuid =
			        new UUID(((long)androidId.hashCode() << 32) | wfID.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			    deviceId = deviceUuid.toString().toUpperCase(Locale.US);
			}
			
			return deviceId;
		}
		
		// A string that Date(String) rejects leaves serverDate unchanged, because the exception is
		// swallowed.
		public void setServerDate(String dt){
			try
			{
				serverDate = new Date(dt);
			}
			catch(Exception ex){}
		}
		
		// Falls back to the current time when parsing fails, so a parse failure never returns
		// null.
		public static Date convertDateFromServer(String dt){
			
			Date rezDate = new Date();
			try
			{
				rezDate = new Date(dt);
			}
			catch(Exception ex){}
			return rezDate;

		}
		
		public Date getServerDate(){
			return serverDate;
		}
		
		// Writes the same static field as the string overload and the senders.
		public void setServerDate(Date d){
			serverDate = d;
		}
}
