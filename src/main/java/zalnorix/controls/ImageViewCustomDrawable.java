/*
 * An ImageView whose setImageResource replaces the image with a state list built from tinted
 * copies of the bitmap. Pressed or focused states get a btnLight tint, and the disabled state gets
 * a btnDark tint. Every other state gets the original drawable, or a copy tinted with the tag's
 * color when the tag is a "0x" string. Only the two-argument constructor reads android:src and
 * makes the view clickable, which pressed feedback depends on.
 */
package zalnorix.controls;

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

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.Component;

public class ImageViewCustomDrawable extends ImageView {

	public ImageViewCustomDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageViewCustomDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // src is read by namespace and routed through the overridden setImageResource, so the
        // state-list version replaces the plain image.
        int src_resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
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

	StateListDrawable states = new StateListDrawable();
	// A zero resId leaves the current image untouched.
	if (resId != 0) {
	    Bitmap immutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
	    // Decoded bitmaps are immutable, so each tint target is a mutable ARGB_8888 copy. The
	    // source is recycled only after all three copies exist.
	    Bitmap mutableBitmap = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    Bitmap mutableBitmapDisable = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    Bitmap mutableBitmapDef = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
	    immutableBitmap.recycle();

	    setColorFilter(mutableBitmap, getResources().getColor(R.color.btnLight));
	    setColorFilter(mutableBitmapDisable, getResources().getColor(R.color.btnDark));
	    Drawable drawableSelected = new BitmapDrawable(getResources(), mutableBitmap);
	    Drawable drawableDisable = new BitmapDrawable(getResources(), mutableBitmapDisable);

	    // StateListDrawable takes the first match, so pressed or focused outranks disabled, and
	    // the wildcard has to be added last.
	    states.addState(new int[] { android.R.attr.state_pressed }, drawableSelected);
	    states.addState(new int[] { android.R.attr.state_focused }, drawableSelected);
	
	    states.addState(new int[] { -android.R.attr.state_enabled }, drawableDisable);
	    
	    Drawable drawableDef = getResources().getDrawable(resId);
	    
	    // a tag like "0x..." tints the default state with that color
	    if(getTag()!=null && getTag().toString().startsWith("0x"))
	    {
	    	// The tag is read only when setImageResource runs, so a tag set afterwards has no
	    	// effect until the next call.
	    	setColorFilter(mutableBitmapDef, Component.parseColor(getTag().toString()));
	    	Drawable drawableDef1 = new BitmapDrawable(getResources(), mutableBitmapDef);
	    	states.addState(StateSet.WILD_CARD, drawableDef1);
	    }
	    else
	    {
	    	states.addState(StateSet.WILD_CARD, drawableDef);	
	    }

	    setImageDrawable(states);
	}
}

    /**
     * Multiplies each pixel by the color by drawing the bitmap onto itself: a white pixel becomes
     * the tint color and black stays black. The bitmap must be mutable, or the Canvas constructor
     * throws.
     */
    public static void setColorFilter(Bitmap mutableBitmap, int color) {
       Canvas c = new Canvas(mutableBitmap);
       Paint p = new Paint();
       p.setColor(color);
       p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
       c.drawBitmap(mutableBitmap, 0, 0, p);
    }
}
