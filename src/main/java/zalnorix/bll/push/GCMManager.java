/*
 * Sets up GCM push messaging through one shared instance: construction reads the sender id and
 * checks device and manifest support. messagerConfig then registers a receiver for status
 * broadcasts and either starts GCM registration or, when GCM already has an id the app server has
 * not yet recorded, sends that id to the server on a background task. onDestroy undoes the
 * receiver and any pending task.
 */
package zalnorix.bll.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import zalnorix.asge.activity.R;

public class GCMManager {
	 public static String SENDER_ID;
	 private static GCMManager mInstance;
	 private AsyncTask<Void, Void, Void> mRegisterTask;
	 private Context mContext;
	 
	 public GCMManager(Context context){
		 mContext = context;
		 initGSM();
	 }
	 
	 private void initGSM(){
		 SENDER_ID = mContext.getString(R.string.senderID);
		 try {
			 	GCMRegistrar.checkDevice(mContext);
				GCMRegistrar.checkManifest(mContext);	
		 }
		 catch  (java.lang.UnsupportedOperationException e) {
			 // An unsupported device only prints the stack trace, so construction still completes.
			 e.printStackTrace();
		 }
	 }
	 
	 public static GCMManager getInstance(Context context){
		 // The first caller's context is kept; contexts passed later are ignored.
		 if(mInstance == null)
			 mInstance = new GCMManager(context);
		 return mInstance;
	 }
	 
	 /**
	  * Messager Receiver UI
	  */
	 private final BroadcastReceiver mHandleMessageReceiver =
		        new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	
		    	// Only logs the received action and message text.
		    	Log.i("!!!!!!!!!!!!!!! onReceive !!!!!!!!!!!!!!!!!!!", "action:"+intent.getAction()+" m:"+intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE));
		    	
		     }
		};   
	 
	 public void messagerConfig(){
		 
		 SENDER_ID = mContext.getString(R.string.senderID);
		 
	    	mContext.registerReceiver(mHandleMessageReceiver,
		          new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));		
	    		    	
	    	final String regId = GCMRegistrar.getRegistrationId(mContext);
	    	Log.i("newRegId","newRegId:"+regId);	    		
	    	// An empty id means GCM has not registered this device yet.
	    	if (regId.equals("")) {
	    		GCMRegistrar.register(mContext, SENDER_ID);	    		
	    		String newRegId = GCMRegistrar.getRegistrationId(mContext);
		    	Log.i("newRegId","newRegId:"+newRegId);	  
	    	}
	    	else if (!GCMRegistrar.isRegisteredOnServer(mContext)) {
	    		final Context context = mContext;
	    		mRegisterTask = new AsyncTask<Void, Void, Void>() {
	    			@Override
	    			protected Void doInBackground(Void... params) {
	    				Log.i("GSM", "make registration:");
	    				boolean registered = ServerUtilities.register(context, regId);
	    				// Registration with the app server failed, so
	    				// unregister the device from GCM as well.
	    				if (!registered) {
	    					Log.i("GSM", "make unRegistration:");
	    					GCMRegistrar.unregister(context);
	    				}
	    				return null;
	    			}

	    			@Override
	    			protected void onPostExecute(Void result) {
	    				// Clearing the field lets onDestroy skip cancelling a task that has
	    				// already finished.
	    				mRegisterTask = null;
	    			}
	    		};
	    		mRegisterTask.execute(null, null, null);
	    	}
	 }

	    public void onDestroy() {
	        if (mRegisterTask != null) {
	            mRegisterTask.cancel(true);
	        }
	        try {
	        	// Unregistering throws if messagerConfig never registered the receiver, so the
	        	// exception is caught.
	        	mContext.unregisterReceiver(mHandleMessageReceiver);
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        GCMRegistrar.onDestroy(mContext);	
	        
	    }
}
