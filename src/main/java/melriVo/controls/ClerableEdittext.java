/*
 * Shows a clear drawable at the right end of the field while it holds text and is enabled. A text
 * watcher adds or removes the drawable after each edit, and a touch handler empties the field when
 * a finger lifts over it.
 */
package melriVo.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import zalnorix.asge.activity.R;

/**
 * An EditText of the search form with a clear button on its right while it holds text; a tap on
 * the button empties the field.
 */
public class ClerableEdittext extends EditText {

	private final Drawable clearButton;

	public ClerableEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearButton = context.getResources().getDrawable(R.drawable.findado_btn_search_close);
		// This sets the right state for text that was already present from the layout.
		showClearButton();
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showClearButton();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showClearButton() {
		// Slot three of the compound drawables is the right-hand one; passing null removes the
		// button.
		setCompoundDrawablesWithIntrinsicBounds(null, null, length() > 0 && isEnabled() ? clearButton : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable button = getCompoundDrawables()[2];
		// The tap counts only on ACTION_UP and within the button's width from the right padding
		// edge. For example, with a width of 400, right padding of 10 and a 40-pixel button, x
		// must be at least 350.
		if (button != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - button.getBounds().width()) {
			setText("");
			// The touch is consumed, so the EditText does not also handle this release.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
