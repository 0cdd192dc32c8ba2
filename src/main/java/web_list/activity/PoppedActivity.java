/*
 * Gives activities an optional custom title bar and a way to close a chain of stacked activities.
 * popSomeActivity(n) finishes this activity with RESULT_OK and leaves n-1 in the static popCount;
 * an activity below that started it for a result gets RESULT_OK and calls
 * popSomeActivity(popCount). So popSomeActivity(3) closes three levels, and the fourth sees 0 and
 * stays open.
 */
package web_list.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.BaseAppletActivity;

public class PoppedActivity extends BaseAppletActivity {
	private boolean customTitleSupported;
	protected boolean allowCastomTitle = true;
	private static int popCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (allowCastomTitle) {
			// The window feature is requested during onCreate, and setTitle needs its result.
			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

	}

	@Override
	public void setTitle(CharSequence title) {

		// The custom title layout is installed only on the first setTitle call; the flag is
		// cleared so later calls only update the text.
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
			customTitleSupported = false;
		}
		if (allowCastomTitle) {
			TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
			titleTextView.setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
			titleTextView.setText(title);
		}
	}

	public void popSomeActivity(int popCountParam) {
		if (popCountParam > 0) {
			popCount = popCountParam - 1;
			setResult(Activity.RESULT_OK);
			Log.v("pop", "1");
			finish();

		}

	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			popSomeActivity(popCount);
			Log.v("pop", "ok");

		}
		
	}

}
