/*
 * Base for activities shown inside a BaseActivityStack. startActivity does not launch normally: it
 * pushes the intent onto the parent's stack under a random integer id written as text, so the
 * parent must be a BaseActivityStack. Search goes to the parent, and onStart makes the decor view
 * focusable in touch mode and focuses it.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Random;

/**
 * Child activity hosted by a BaseActivityStack; new activities are pushed onto the parent's stack.
 * 
 */

public abstract class BaseChildActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().peekDecorView().setFocusableInTouchMode(true);
		getWindow().peekDecorView().requestFocus();
	}

	public void hideVirtualKayBord(View v) {
		InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}
	@Override
	public void startActivity(Intent intent) {
		((BaseActivityStack)this.getParent()).push(String.valueOf(new Random().nextInt()),intent);
	}
	@Override
	public boolean onSearchRequested() {
		return getParent().onSearchRequested();
	}
}
