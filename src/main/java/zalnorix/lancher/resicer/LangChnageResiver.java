/*
 * On any broadcast it received, once the application singleton already exists, this cancels
 * current updates, reloads components with the receiving context and logs the active locale.
 */
package zalnorix.lancher.resicer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.target.TargetFactory;

public class LangChnageResiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Does nothing when the singleton has not yet been created.
		if(ApplicationPDB.getInstance() != null) {
			ApplicationPDB.getInstance(context);
			UpdateFactory.getInstance().cancelCurrentUpdates(); 
			TargetFactory.getInstance().getComponentFactory().loadCompotents(context);
			Log.e(ApplicationPDB.LOG_TAG, "lang"+context.getResources().getConfiguration().locale);
		}
	}
}
