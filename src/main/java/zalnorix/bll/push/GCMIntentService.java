package zalnorix.bll.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Handles what GCM sends through GCMReceiver: a registration or unregistration is reported to the
 * app server through ServerUtilities, a message or an error is shown through CommonUtilities.
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			if (intent.getStringExtra("registration_id") != null) {
				ServerUtilities.register(this, intent.getStringExtra("registration_id"));
			} else if (intent.getStringExtra("unregistered") != null) {
				ServerUtilities.unregister(this, intent.getStringExtra("unregistered"));
			} else {
				Log.i(CommonUtilities.TAG, "registration error: " + intent.getStringExtra("error"));
				CommonUtilities.displayMessage(this, intent.getStringExtra("error"));
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			CommonUtilities.displayMessage(this, intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		}
	}
}
