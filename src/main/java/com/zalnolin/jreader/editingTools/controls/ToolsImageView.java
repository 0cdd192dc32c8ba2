/*
 * Shows a toolbar icon that changes with the view's state: the image is tinted with the btnLight
 * color when pressed or focused, with a fixed color when disabled, and drawn unchanged otherwise.
 * When inflated from XML, the constructor reads the android:src resource itself and sends it
 * through the overridden setImageResource, so state tinting also applies to icons set in layouts.
 */
package com.zalnolin.jreader.editingTools.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class ToolsImageView extends ImageView{
	public ToolsImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);	    
	}	
	public ToolsImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // Reads the source attribute by its namespace; 0 means no src was given and the image is
	    // left alone.
	    int src_resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
	    setClickable(true);
	    if(src_resource != 0)setImageResource(src_resource);
	}
	public ToolsImageView(Context context) {
	    super(context);
	}
	@Override
	public void setImageResource(int resId){
		StateListDrawable states = new StateListDrawable();
		// A zero id does nothing, so it does not clear an existing image.
		if(resId != 0){
			Bitmap imutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
			
			// Decoded bitmaps can be immutable, and a Canvas needs a mutable one, so two mutable
			// copies are made before the original is recycled.
			Bitmap mutableBitmap = imutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap mutableBitmapDisable = imutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
			imutableBitmap.recycle();
			setColorFilter(mutableBitmap, getResources().getColor(R.color.btnLight));
			setColorFilter(mutableBitmapDisable, Color.rgb(255, 23, 255));
			BitmapDrawable drawableSelected= new BitmapDrawable(getResources(), mutableBitmap);
			BitmapDrawable drawableDisable= new BitmapDrawable(getResources(), mutableBitmapDisable);
			
			// A StateListDrawable uses the first matching entry, so pressed and focused win over
			// disabled, and the wildcard entry added last catches every other state.
			states.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
			states.addState(new int[]{android.R.attr.state_focused}, drawableSelected);
			states.addState(new int[]{-android.R.attr.state_enabled}, drawableDisable);	
			
			Drawable drawable = getResources().getDrawable(resId);
			
			states.addState(StateSet.WILD_CARD,drawable);
			setImageDrawable(states);
		}
	}
	/**
	 * Draws the bitmap onto its own canvas through a MULTIPLY filter of the given color, so the
	 * tinted copy is blended over the existing pixels in place.
	 */
	private void setColorFilter(Bitmap mutableBitmap,int color){
		Canvas canvas = new Canvas(mutableBitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
		paint.setColorFilter(colorFilter);
		canvas.drawBitmap(mutableBitmap, 0, 0, paint);
	}
	
 	
}
