/*
 * Runs the overlay menu of the PDF view: wires its library, previous, next and thumbnail buttons,
 * fades it in and out, and toggles it after five seconds when the pdf_timers_enable string is "1".
 * The Handler is made on the UI thread so the Timer thread can post the toggle there. isVisible
 * tracks the fade state. showMenu and hideMenu act only when it differs, and showHideMenu also
 * switches the buttons' enabled state.
 */
package com.zalnolin.jreader.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.zalnolin.jreader.R;

import java.util.Timer;
import java.util.TimerTask;

public class MenuController {
	private Timer menuDisappearanceTimer;
	private View layoutMenu;
	iOnNextPrevListener listener;
	private boolean isVisible;
	private Handler getViewHandler;

	public MenuController(final Context context, View buttonsView, iOnNextPrevListener l) {
		listener = l;
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				getViewHandler = new Handler();
			}
		});
		layoutMenu = buttonsView.findViewById(R.id.TableLayout01_PDFVIewSection);
		// Consumes every touch on the menu area so that it does not reach views behind it.
		layoutMenu.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		isVisible = true;
		menuDisappearanceTimerRun();
		View findViewByIdLibButton = layoutMenu.findViewById(R.id.ImageButton01_Lib);
		if (findViewByIdLibButton != null) {
			// Only fades the menu; unlike showHideMenu, it leaves the buttons enabled.
			findViewByIdLibButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					hideMenu();
				}
			});
		}
		View findViewByIdPreviusButton = layoutMenu.findViewById(R.id.ImageButton01_previus);
		if (findViewByIdPreviusButton != null) {
			findViewByIdPreviusButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					listener.onPrevClick();
					menuDisappearanceTimerRun();
				}
			});
		}
		View findViewByIdNextButton = layoutMenu.findViewById(R.id.ImageButton01_next);
		if (findViewByIdNextButton != null) {
			findViewByIdNextButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					listener.onNextClick();
					menuDisappearanceTimerRun();
				}
			});
		}

		View findViewByIdThumbnails = layoutMenu.findViewById(R.id.ImageButton01_thumbnails);
		if (findViewByIdThumbnails != null) {
			// Unlike previous and next, this does not restart the hide countdown.
			findViewByIdThumbnails.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					listener.onThumbMenuClick();
				}
			});
		}
	}

	/**
	 * Each call cancels the pending timer and starts a new one, pushing the toggle back to five
	 * seconds from now. A cancelled Timer cannot be rescheduled, so a new instance is created each
	 * time.
	 */
	public void menuDisappearanceTimerRun() {
		if (menuDisappearanceTimer != null) {
			menuDisappearanceTimer.cancel();
		}
		if (layoutMenu.getContext().getResources().getString(R.string.pdf_timers_enable).equals("1")) {
			menuDisappearanceTimer = new Timer();
			menuDisappearanceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					getViewHandler.post(new Runnable() {
						public void run() {
							showHideMenu();
						}
					});
				}
			}, 5 * 1000);
		}
	}

	public void cancelMenuTimer() {
		if (menuDisappearanceTimer != null) {
			menuDisappearanceTimer.cancel();
		}
	}

	/**
	 * Buttons are disabled while hidden because setFillAfter only keeps the faded look, and the
	 * invisible buttons would still take clicks.
	 */
	public void showHideMenu() {
		if (isVisible) {
			disableButton();
			hideMenu();
		} else {
			enableButtons();
			showMenu();
		}
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void showMenu() {
		if (!isVisible) {
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(200);
			anim.setFillAfter(true);
			if (layoutMenu != null) {
				layoutMenu.startAnimation(anim);
			}
			// Showing restarts the countdown, while hideMenu does not.
			menuDisappearanceTimerRun();
			isVisible = isVisible ? false : true;
		}
	}

	public void hideMenu() {
		if (isVisible) {
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(200);
			anim.setFillAfter(true);
			if (layoutMenu != null) {
				layoutMenu.startAnimation(anim);
			}
			isVisible = isVisible ? false : true;
		}
	}

	private void disableButton() {
		setButtonState(false);
	}

	private void enableButtons() {
		setButtonState(true);
	}

	/**
	 * Each button is looked up again and skipped if absent, matching the optional wiring in the
	 * constructor.
	 */
	private void setButtonState(boolean state) {
		if (layoutMenu != null) {
			if (layoutMenu.findViewById(R.id.ImageButton01_Lib) != null) {
				layoutMenu.findViewById(R.id.ImageButton01_Lib).setEnabled(state);
			}
			if (layoutMenu.findViewById(R.id.ImageButton01_thumbnails) != null) {
				layoutMenu.findViewById(R.id.ImageButton01_thumbnails).setEnabled(state);
			}
			if (layoutMenu.findViewById(R.id.ImageButton01_previus) != null) {
				layoutMenu.findViewById(R.id.ImageButton01_previus).setEnabled(state);
			}
			if (layoutMenu.findViewById(R.id.ImageButton01_next) != null) {
				layoutMenu.findViewById(R.id.ImageButton01_next).setEnabled(state);
			}
		}
	}

	public View getView() {
		return layoutMenu;
	}

	public interface iOnNextPrevListener {
		public void onNextClick();

		public void onPrevClick();

		public void onThumbMenuClick();
	}
}
