package zalnorix.bll.push;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

// Points GCM at this app's own intent service class.
public class GCMReceiver extends GCMBroadcastReceiver {
	
    /**
     * The default looks for GCMIntentService under the app's package. This returns the class in
     * this package instead.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
    	Log.v("GCMReceiver", "GCMReceiver get class name for service");
        return GCMIntentService.class.getName();        
    }
	
}
