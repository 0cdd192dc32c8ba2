/*
 * Records named telemetry events in a local SQLite database through a greenDAO session and uploads
 * them in batches. A caller gets the shared instance from getInstance and then calls an
 * initDataStorage overload. That call sets the bundle id, app name, database path, device id and
 * upload URL, and opens the database; until a session exists every recording call does nothing.
 * Each addTelemetryEntry or handleAllicationNotifications overload turns its details into a map
 * and funnels into addTelemetryEntryToDB. On a new thread, that method stores the item and
 * component names, the entry and its details, then calls uploadTelemetry. Once more than ten
 * entries are stored, uploadTelemetry sends them all as one gzip JSON PUT and deletes them after
 * an HTTP 200. initApplicationFromDatabase closes the database again.
 */
package com.zalnolin.fmslib.telemetry.factory;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zalnolin.fmslib.bll.ApplicationPDB;
import com.zalnolin.fmslib.net.ClientServerFactory;
import com.zalnolin.fmslib.telemetry.DBTelemetryMaster;
import com.zalnolin.fmslib.telemetry.DBTelemetrySession;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryComponent;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryDetail;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryEntry;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that stores telemetry entries in a local database and uploads them.
 */
public class DataStorageFactory {

	/**
	 * Sent as the "version" field of each upload payload. It is independent of the "1" segment in
	 * mBaseUrl and of the database SCHEMA_VERSION.
	 */
	private static final int TELEMETRY_VERSION = 1;

	private DBTelemetryMaster mDbTelemetryMaster;

	private DBTelemetryMaster.DevOpenHelper mHelper;

	/**
	 * Null means the database is not open, or failed to open; addTelemetryEntryToDB drops events
	 * while it is null.
	 */
	private DBTelemetrySession mTelemetrySession;

	/**
	 * Used for package info, the display and resources when building the payload; getInstance may
	 * replace it with a newer Activity.
	 */
	private Context mContext;

	private static DataStorageFactory sInstance;
	
	public static String FMSApplicationDidBecomeActiveNotification="FMSApplicationDidBecomeActiveNotification";
	public static String FMSApplicationDidEnterBackgroundNotification="FMSApplicationDidEnterBackgroundNotification";
	public static String FMSApplicationDidReceiveMemoryWarningNotification="FMSApplicationDidReceiveMemoryWarningNotification";
	public static String FMSApplicationWillEnterForegroundNotification="FMSApplicationWillEnterForegroundNotification";
	public static String FMSApplicationWillResignActiveNotification="FMSApplicationWillResignActiveNotification";
	public static String FMSApplicationWillTerminateNotification="FMSApplicationWillTerminateNotification";
	
	public static String ComponentStopNotification="component exited";
	public static String ComponentActiveNotification="component launched";
	
	public String mAppName="";
	private ApplicationAdditionalInformation mAdditionalInformation;
	private String bmBundleIdentifier;
	private String deviceIndetefier;
	/**
	 * Ends with a slash so uploadTelemetry can append the resource name directly.
	 */
	private String mBaseUrl;
	private String databasePath;
	
	
	/**
	 * Creates a separate instance that getInstance does not track.
	 */
	public DataStorageFactory(Context context) {
		mContext = context;
	} 
	
	/**
	 * Returns null when no instance exists and context is null. Once the instance exists, only an
	 * Activity context replaces the stored one.
	 */
	public static DataStorageFactory getInstance(Context context) {
		if ( sInstance == null ) {
			if (context!=null){
				sInstance = new DataStorageFactory(context);
			}
		}else if (context!=null           && 
				(context instanceof Activity)){
			sInstance.mContext=context;
		}
		return sInstance;
	}

	public static void destroy() {
		sInstance = null;
	}

	public void initDataStorage(String hostname, String bundleIdentifier,String mAppNam ) {
		ApplicationPDB.getInstance(mContext).setAppName(mAppNam);
		bmBundleIdentifier=bundleIdentifier;
		mAppName=mAppNam;
		databasePath=ApplicationPDB.getInstance(mContext).getDatabasePath();
		deviceIndetefier=ApplicationPDB.getInstance().getSubscriptionId();
		mBaseUrl=String.format("%s/telemetry/%s/1/", hostname,bmBundleIdentifier);
		// initHelper opens a database only when none is open, so calling init again updates the
		// URL and identifiers but keeps the first database.
		initHelper();
	}
	/**
	 * Takes every value from the container instead of ApplicationPDB, so the caller must fill all
	 * fields; a null hostname is formatted as the text "null".
	 */
	public void initDataStorage(DataStirageInitContainer initContainer ) {
		bmBundleIdentifier=initContainer.bundleIdentifier;
		mAppName=initContainer.mAppNam;
		databasePath=initContainer.databasePath;
		deviceIndetefier=initContainer.deviceIndetefier;
		mBaseUrl=String.format("%s/telemetry/%s/1/", initContainer.hostname,bmBundleIdentifier);
		initHelper();
	}
	
	/**
	 * Plain holder for the second initDataStorage overload; nothing is validated.
	 */
	public static class DataStirageInitContainer{
		public  String databasePath;
		public  String bundleIdentifier;
		public  String mAppNam;
		public  String hostname;
		public  String deviceIndetefier;
	}

	

	public ApplicationAdditionalInformation getAdditionalInformation() {
		return mAdditionalInformation;
	}

	public void setAdditionalInformation(
			ApplicationAdditionalInformation additionalInformation) {
		this.mAdditionalInformation = additionalInformation;
	}

	@SuppressWarnings("unchecked")
	public void handleAllicationNotifications(String notification) {
		Log.i("handleAllicationNotifications", "notification:"+notification);
		 addTelemetryEntry(notification, new LinkedHashMap());
			
	}

	@SuppressWarnings("unchecked")
	public void handleAllicationNotifications(
			String notification, LinkedHashMap<String, String> details) {
		 addTelemetryEntry(notification, details);
	}
	
	@SuppressWarnings("unchecked")
	public void addTelemetryEntry(String entry){
		addTelemetryEntry(entry, new LinkedHashMap());
	}
	
	/**
	 * A detail is added only when both key and value are non-null. For example, ("start", "k",
	 * null) stores the entry with no details.
	 */
	public void addTelemetryEntry(String entry, String key, String value){
		Map<String, String> details = null;
		if ( key != null && value != null) {
		    details = new LinkedHashMap<String, String>();
		    details.put(key, value);
		}
		addTelemetryEntry(entry, details);
	}
	
	/**
	 * Every value is flattened with toString, so a nested object is stored as its JSON text. A key
	 * whose lookup throws JSONException is logged and skipped, and an empty object never reaches
	 * names(), since the loop runs zero times.
	 */
	public void addTelemetryEntry(String entry, JSONObject jsonDetails){
		Map<String, String> details = new LinkedHashMap<String, String>();
		
		for (int i =0;i<jsonDetails.length();i++){
			try {
				String key = jsonDetails.names().getString(i);
				details.put(key,jsonDetails.get(key).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		addTelemetryEntryToDB(entry, null,
				details);
	}
	public void addTelemetryEntry(String entry,  Map<String, String> details){
		addTelemetryEntryToDB(entry, null,
				details);
	}
	
	/**
	 * Records the entry under a component but with no details.
	 */
	public void addTelemetryEntry(String entry, String component){
		addTelemetryEntryToDB(entry, component,
				null);
	}


	public void addTelemetryEntry(String entry, String component, String key, String value){
		Map<String, String> details = null;
		if ( key != null && value != null) {
		    details = new LinkedHashMap<String, String>();
		    details.put(key, value);
		}
		addTelemetryEntryToDB(entry, component,
				details);
	}
	
	public void addTelemetryEntry(String entry, String component, Map<String, String> details){
		addTelemetryEntryToDB(entry, component,
				details);
	}

	/**
	 * Events arriving while mTelemetrySession is null are discarded, not queued. Each call starts
	 * its own thread, so two quick calls may be stored in either order.
	 */
	private void addTelemetryEntryToDB(final String entry, final String component,
			final Map<String, String> details) {
		if (mTelemetrySession!=null){
			Thread tread=new Thread(){
				public void run() {
					// Looks the name up first, so the item table gets one row per distinct entry
					// name; components below follow the same rule.
					FMSTelemetryItem telemetryItem=mTelemetrySession.getFmsItemFactory().loadItemByName(entry);
					if (telemetryItem==null){
						FMSTelemetryItem telemetryItem1=new FMSTelemetryItem(entry);
						mTelemetrySession.getFmsItemFactory().insertOrReplace(telemetryItem1);
					}
					
					if (component!=null){
						FMSTelemetryComponent telemetryComponent=mTelemetrySession.getFmsComponetFactory().loadComponentByName(component);
						if (telemetryComponent==null){
							FMSTelemetryComponent telemetryComponent1=new FMSTelemetryComponent(component);
							mTelemetrySession.getFmsComponetFactory().insertOrReplace(telemetryComponent1);
						}
					}
					
					// Timestamps are formatted in UTC with a literal Z, in the same format as the
					// upload's "date" field.
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					df.setTimeZone(TimeZone.getTimeZone("UTC"));
					// A random UUID identifies the entry; its details point back to it through
					// that identifier. A missing component is stored as an empty string.
					FMSTelemetryEntry telemetryEntry=new FMSTelemetryEntry(UUID.randomUUID().toString(),df.format(new Date()), entry, component==null?"":component);
					mTelemetrySession.getFmsEntryFactory().insert(telemetryEntry);
					// Details are written only after their entry exists, in one transaction.
					// Iteration follows the map's order, which for LinkedHashMap is insertion
					// order.
					if (details!=null&&details.size()>0){
						List<FMSTelemetryDetail> telemetryDetails=new ArrayList<FMSTelemetryDetail>();
						for (String key:details.keySet()){
							FMSTelemetryDetail telemetryDetail=new FMSTelemetryDetail(null, telemetryEntry.getIdentifier(), key, details.get(key));
							telemetryDetails.add(telemetryDetail);
						}
						mTelemetrySession.getFmsDetailsFactory().insertInTx(telemetryDetails);
						
						
								
					}
					
					// Runs on the same background thread right after storing, so every recorded
					// event can trigger an upload check.
					uploadTelemetry();
				};
			};
			
			tread.start();
		}
	}

	/**
	 * Synchronized on the instance so parallel recording threads upload one at a time; a waiting
	 * thread then reloads and sees only what was not yet deleted.
	 */
	private synchronized void uploadTelemetry() {
		List<FMSTelemetryEntry> entries = mTelemetrySession.getFmsEntryFactory().loadAllWithDetails();
		// The threshold is strict: the eleventh stored entry triggers an upload, and the batch
		// holds every stored entry, not just eleven.
		if (entries.size()>10){
				String resourcePath="submit";
          HttpPut httpPut=new HttpPut(mBaseUrl+resourcePath);
          Log.i("Uploading "+ " telemetry entries to :"+ entries.size(),httpPut.getURI().toString());
          boolean shouldCompress=true;
          if (shouldCompress){
        	  // Matches the body, which GzipCompressingEntity compresses below.
        	  httpPut.addHeader("Content-Encoding", "gzip");
          }
          httpPut.addHeader("CONNECTION","keep-alive");
          httpPut.addHeader("Content-Type","application/json");
          httpPut.addHeader("X-Accept","application/json");
          try {
				byte[] dataForSubmission = telemetryDataForEntries(entries);
				HttpEntity body =null;
				ByteArrayEntity bae = new ByteArrayEntity(dataForSubmission);
				body = new GzipCompressingEntity(bae);
				httpPut.setEntity(body);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
          String userAgent="";
          try {
        	  // An empty agent is replaced with "Android" plus the OS release number.
        	  userAgent = System.getProperty("http.agent");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userAgent.length()==0){
			userAgent="Android "+Build.VERSION.RELEASE;
		}
		HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		DefaultHttpClient client = new DefaultHttpClient();
		SchemeRegistry registry = new SchemeRegistry();
		// An https URL gets a client with a single-connection manager and a scheme for port 443
		// using the browser-compatible hostname verifier; other URLs use the default client.
		if (httpPut.getURI().toString().startsWith("https://")){
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
 		    socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
 		    registry.register(new Scheme("https", socketFactory, 443));
           SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
           client = new DefaultHttpClient(mgr, client.getParams());
		}
 		   HttpParams params = client.getParams();
 		   params.setParameter("http.useragent", userAgent);
		   // This setting is process-wide and affects every HttpsURLConnection the app opens
		   // afterwards, not only this upload.
		   HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
           try {
			HttpResponse response = client.execute(httpPut);
			if (response!=null&&response.getEntity()!=null){
				
				String responseString = "";
				try {
					// An empty or unreadable response body returns early without deleting, so the
					// entries stay for the next attempt; the finally block below still shuts the
					// client down.
					responseString = ClientServerFactory.getJsonFromInputStream(response.getEntity().getContent());
					if  (responseString.length() == 0){
						throw (new Exception("Empty response"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				int responnseCode=response.getStatusLine().getStatusCode();
				Log.i(ApplicationPDB.LOG_TAG, "response code:"+responnseCode+"json resalt:"+responseString);
				// Only status 200 deletes, and only the entries loaded above. Entries stored
				// during the request stay, and any other status or exception keeps the whole batch
				// for a retry with a larger batch.
				if (responnseCode==HttpStatus.SC_OK){
					mTelemetrySession.getFmsEntryFactory().delete(entries);
				   
				}
				  
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each upload builds a new client, so its connection manager is shut down on every
			// path.
			client.getConnectionManager().shutdown();
		}
		}
	}

	/**
	 * Builds the upload JSON. Each entry is serialized by its own dictionaryForJSON, and device,
	 * app and screen fields are added around the entry array. Version name and code fall back to
	 * "1" and 1 when the package is not found.
	 */
	private byte[] telemetryDataForEntries(List<FMSTelemetryEntry> entries) throws JSONException, UnsupportedEncodingException {
		JSONArray entryArray=new  JSONArray();
		for (FMSTelemetryEntry entry:entries){
			entryArray.put(entry.dictionaryForJSON());
		}
		int versionCode=1;
		String  versionName="1";
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		JSONObject data=new JSONObject();
		data.put("version", TELEMETRY_VERSION);
		data.put("deviceOS", "Android");
		// A new UUID on every attempt, so a retried batch carries a different upload id.
		data.put("uploadIdentifier", UUID.randomUUID());
		data.put("deviceName", Build.DEVICE);
		data.put("deviceModel", Build.MODEL);
		data.put("deviceSystemName", Build.MANUFACTURER);
		data.put("deviceSystemVersion", Build.VERSION.RELEASE);
		data.put("deviceUniqueIdentifier", deviceIndetefier);
		data.put("deviceUserInterfaceIdiom", "any");
		data.put("appIdentifier",bmBundleIdentifier);
		data.put("appName", mAppName);
		data.put("appMarketingVersion", versionName);
		data.put("appBuildNumber", versionCode);
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		data.put("date", df.format(new Date()));
		data.put("telemetryEntries", entryArray);
		data.put("screenResolution", getScreenSize());
		data.put("screenDensity", mContext.getResources().getDisplayMetrics().density);
		// customAppData is omitted when no provider is set or the provider returns null; it is
		// read at upload time, not when events are recorded.
		if (mAdditionalInformation!=null  && mAdditionalInformation.getAdditionalInformation()!=null){
		  data.put("customAppData", mAdditionalInformation.getAdditionalInformation());
		}
		
		String json="";
		json+=data.toString();
		Log.i("json:", json);
		// Returns uncompressed UTF-8 bytes; gzip is applied afterwards by GzipCompressingEntity.
		return json.getBytes("utf-8");
	}

	/**
	 * Reads the default display through the window service of the stored context.
	 */
	public String getScreenSize(){
		@SuppressWarnings("deprecation")
		Display d =((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Formats width then height in pixels; for example 1080 by 1920 gives "1080x1920".
		return d.getWidth() + "x" + d.getHeight();
	}
	
	/**
	 * Returns true when initHelper completes without throwing; if a helper is already open,
	 * initHelper does nothing.
	 */
	public boolean changeTelementeryID(String uuid){
        boolean res=false;
		try {
			initHelper();
			res=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Opens in a fixed order: helper, writable database, master, then session. getWritableDatabase
	 * runs onCreate or onUpgrade, so schema failures surface here. Any failure resets all three
	 * references to null, which keeps recording off and lets the next call retry.
	 */
	private void initHelper() {
		if (mHelper==null){
			try {
			mHelper= new DBTelemetryMaster.DevOpenHelper(mContext, databasePath, null);
			SQLiteDatabase db = mHelper.getWritableDatabase();
			mDbTelemetryMaster = new DBTelemetryMaster(db);
			mTelemetrySession=mDbTelemetryMaster.newSession();
		}catch (SQLiteException ex) {
			mHelper = null;
			mDbTelemetryMaster = null;
			mTelemetrySession = null;
			ex.printStackTrace();
		}catch (Exception e) {
			mHelper = null;
			mDbTelemetryMaster = null;
			mTelemetrySession = null;
			e.printStackTrace();
		}
		
		}
	}

	/**
	 * Closes the database only if a session was opened. mHelper is cleared so the next initHelper
	 * opens it again; mTelemetrySession is cleared too, so recording is a no-op until then.
	 */
	public void initApplicationFromDatabase() {
		if (mTelemetrySession!=null){
			mHelper.close();
			mHelper=null;
			mDbTelemetryMaster=null;
			mTelemetrySession=null;
		}
	}
	
	/**
	 * Supplies the JSON object sent as customAppData with each upload.
	 */
	public static interface ApplicationAdditionalInformation{
		public JSONObject getAdditionalInformation();
	}
	
	/**
	 * Wraps an HTTP entity so its content is read through a gzip decoder.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
		 
	    public GzipDecompressingEntity(HttpEntity entity) {
	        super(entity);
	    }

	    @Override
	    public InputStream getContent() throws IOException, IllegalStateException {
	        // the wrapped entity's getContent() decides about repeatability
	        InputStream wrappedin = wrappedEntity.getContent();
	        // Each call wraps a fresh stream. The GZIPInputStream constructor reads the gzip
	        // header and throws IOException if the content is not gzip.
	        return new GZIPInputStream(wrappedin);
	    }

	    @Override
	    public long getContentLength() {
	        // Reports the wrapped, compressed length, not the size after decompression.
	        return wrappedEntity.getContentLength();
	    }

	}
}
