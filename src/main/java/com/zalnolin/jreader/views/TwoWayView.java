package com.zalnolin.jreader.views;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The thumbnail strip: a horizontal or vertical list (org.lucasr.twowayview) that tells its
 * listener to stop the menu's auto-hide timers while a finger is on it and to restart them after.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

	public interface iSetRunTimers {
		void setTimerState(boolean state);
	}

	private iSetRunTimers timersListener;

	public TwoWayView(Context context) {
		super(context);
	}

	public void setTimersListener(iSetRunTimers listener) {
		timersListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (timersListener != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				timersListener.setTimerState(false);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				timersListener.setTimerState(true);
			}
		}
		return super.onTouchEvent(event);
	}
}
