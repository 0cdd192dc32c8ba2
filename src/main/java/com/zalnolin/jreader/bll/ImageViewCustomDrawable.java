/*
 * An ImageView that derives pressed, focused and disabled looks from one image resource. The
 * two-argument constructor reads android:src itself and routes it through setImageResource. That
 * method tints two ARGB_8888 copies of the bitmap with btnLight and btnDark and layers them in a
 * StateListDrawable over the untouched resource.
 */
package com.zalnolin.jreader.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.zalnolin.jreader.R;

public class ImageViewCustomDrawable extends ImageView {

	public ImageViewCustomDrawable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Made clickable so the pressed look appears even without a click listener; an id of 0 means
	 * no android:src was set.
	 */
	public ImageViewCustomDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);

		final String NAMESPACE = "http://schemas.android.com/apk/res/android";
		int src_resource = attrs.getAttributeResourceValue(NAMESPACE, "src", 0);
		setClickable(true);
		if (src_resource != 0) {
			setImageResource(src_resource);
		}
	}

	public ImageViewCustomDrawable(Context context) {
		super(context);
	}

	@Override
	public void setImageResource(int resId) {
		// For id 0 the empty state list is never applied, so the current image stays.
		StateListDrawable states = new StateListDrawable();
		if (resId != 0) {
			Bitmap immutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
			Bitmap mutableBitmap = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap mutableBitmapDisable = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
			immutableBitmap.recycle();

			setColorFilter(mutableBitmap, getResources().getColor(R.color.btnLight));
			setColorFilter(mutableBitmapDisable, getResources().getColor(R.color.btnDark));

			BitmapDrawable drawableSelected = new BitmapDrawable(getResources(), mutableBitmap);
			BitmapDrawable drawableDisable = new BitmapDrawable(getResources(), mutableBitmapDisable);

			// The first matching state wins, so pressed and focused take precedence over disabled.
			// The wildcard must be added last, as the fallback.
			states.addState(new int[] { android.R.attr.state_pressed }, drawableSelected);
			states.addState(new int[] { android.R.attr.state_focused }, drawableSelected);
			states.addState(new int[] { -android.R.attr.state_enabled }, drawableDisable);

			Drawable drawable = getResources().getDrawable(resId);
			states.addState(StateSet.WILD_CARD, drawable);
			setImageDrawable(states);
		}
	}

	/**
	 * Draws the bitmap over itself with a MULTIPLY filter, so an opaque white pixel takes the
	 * colour and black stays black. The bitmap must be mutable for the Canvas.
	 */
	public static void setColorFilter(Bitmap mutableBitmap, int color) {
		Canvas c = new Canvas(mutableBitmap);
		Paint p = new Paint();
		p.setColor(color);
		p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		c.drawBitmap(mutableBitmap, 0, 0, p);
	}
}
