/*
 * Hosts child activities inside one group window and moves between them as a stack of ids known to
 * the local activity manager. push starts a child under an id, records the id and shows the
 * child's decor view, sliding it in after the first. pop is reached from back presses and from
 * children finishing: it destroys the top child and restarts the one beneath it, or passes the
 * back press to the parent when only one remains.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import java.util.Stack;

import zalnorix.asge.activity.R;

/**
 * Activity group that keeps its child activities on a stack.
 *
 */
public class BaseActivityStack extends ActivityGroup {

	protected Stack<String> stack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("BaseActivityStack", "onCreate");
		// The stack is made here and set to null in onDestroy, so push and pop only work between
		// those two callbacks.
		if (stack == null) {
			stack = new Stack<String>();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finishFromChild(Activity child) {
		pop();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	stack = null;	
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		pop();
	}

	public void push(String id, Intent intent) {
		Window window = null;
		try {
			// FLAG_ACTIVITY_CLEAR_TOP is added to the caller's own intent. A failed start is only
			// logged, and nothing is pushed.
			window = getLocalActivityManager().startActivity(id,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (window != null) {
			stack.push(id);
			getParent().setTitle(getLocalActivityManager().getActivity(id).getTitle());
			View decorView = window.getDecorView();
			if (stack.size() != 1) {
				decorView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.lancher_slide_to_right));
			}
			setContentView(decorView);
		}
	}

	public void pop() {
		if (stack.size() <= 1) {
			getParent().onBackPressed();
		} else {
			LocalActivityManager manager = getLocalActivityManager();
			manager.destroyActivity(stack.pop(), true);
			if (stack.size() > 0) {
				Activity activity = manager.getActivity(stack.peek());
				Intent lastIntent = activity.getIntent();
				Window newWindow = manager.startActivity(stack.peek(),lastIntent);
				View decorView = newWindow.getDecorView();
				decorView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.lancher_slide_to_left));
				setContentView(decorView);
				getParent().setTitle(activity.getTitle());
			}
		}
	}
	@Override
	public boolean onSearchRequested() {
		return this.getParent().onSearchRequested();
	}

}
