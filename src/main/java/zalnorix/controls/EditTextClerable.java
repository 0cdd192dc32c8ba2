/*
 * Shows the search and clear buttons as compound drawables and redraws them on every text change,
 * so the clear button appears only while the field holds text. Taps are hit-tested on ACTION_UP
 * against each drawable's width beside the padding. A hit is consumed; every other event goes to
 * the normal EditText handling.
 */
package zalnorix.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import zalnorix.asge.activity.R;

/**
 * An EditText with a search button on its left and, while it holds text, a clear button on its
 * right. A tap on the left button calls the left listener; a tap on the clear button empties the
 * text and calls the right listener.
 */
public class EditTextClerable extends EditText {

	public interface ListenerLeftButtonClick {
		void onClick(View v);
	}

	public interface ListenerRightButtonClick {
		void didClearText();
	}

	private ListenerLeftButtonClick listenerLeft;
	private ListenerRightButtonClick listenerRight;
	private final Drawable searchButton;
	private final Drawable clearButton;

	public EditTextClerable(Context context, AttributeSet attrs) {
		super(context, attrs);
		searchButton = context.getResources().getDrawable(R.drawable.launcher_btn_search_text_view);
		clearButton = context.getResources().getDrawable(R.drawable.launcher_closebutton);
		showButtons();
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showButtons();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showButtons() {
		// Sets the intrinsic bounds that onTouchEvent later reads as the hit widths.
		setCompoundDrawablesWithIntrinsicBounds(searchButton, null, length() > 0 ? clearButton : null, null);
	}

	public void setListenerLeft(ListenerLeftButtonClick listener) {
		listenerLeft = listener;
	}

	public void setListenerRight(ListenerRightButtonClick listener) {
		listenerRight = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable[] buttons = getCompoundDrawables();
			// The left zone ends at the padding plus the drawable width: with paddingLeft 10 and a
			// 32-pixel drawable, any x up to 42 counts. It is tested first, so where the two zones
			// overlap the search button wins.
			if (buttons[0] != null && event.getX() <= getPaddingLeft() + buttons[0].getBounds().width()) {
				if (listenerLeft != null) {
					listenerLeft.onClick(this);
				}
				return true;
			}
			if (buttons[2] != null && event.getX() >= getWidth() - getPaddingRight() - buttons[2].getBounds().width()) {
				// Emptying the text fires onTextChanged, which removes the clear button.
				setText("");
				if (listenerRight != null) {
					listenerRight.didClearText();
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
