package zalnorix.lancher.activity;

import android.app.Activity;

/**
 * Base of the screens a component opens outside the tab launcher. Like BaseTabActivity it reports
 * its resume and pause to the application. It sets no content, so subclasses may still request
 * window features after super.onCreate.
 */
public abstract class BaseAppletActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		((BaseApplication) getApplication()).onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		((BaseApplication) getApplication()).onActivityPaused(this);
		super.onPause();
	}
}
