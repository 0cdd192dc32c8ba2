package zalnorix.bll.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import zalnorix.lancher.activity.DialogActivity;
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * Started when updates are found while the app is in the foreground: shows DialogActivity's
 * prompt for the available updates, which answers back to LancherTabActivity, then stops.
 */
public class UpdateNotifyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent prompt = new Intent(this, DialogActivity.class);
		prompt.putExtra(DialogActivity.CLASS_KEY, LancherTabActivity.class.getName());
		prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(prompt);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
