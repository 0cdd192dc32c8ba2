/*
 * Scales its drawable through the image matrix so it spans the full display width. If that leaves
 * the view's height uncovered, it stretches vertically to fill it. The scale is recomputed on each
 * frame change and each invalidate. The context must be an Activity, because the display width is
 * read through its WindowManager.
 */
package zalnorix.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ControllBGImageView extends ImageView{
	public ControllBGImageView(Context context) {
		super(context);
		setup();
	}

	public ControllBGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public ControllBGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	private void setup() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	@Override
	public void invalidate() {
	  super.invalidate();
	  // Re-running setFrame with the current bounds reapplies the scale after the drawable or size
	  // changes.
	  setFrame( getLeft(), getTop(), getRight(), getBottom() );
	}
	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		if (getDrawable() == null)
			return super.setFrame(l, t, r, b);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is the display's, not the view's, so a view narrower than the screen crops the
		// image on the right.
		float frameWidth = dm.widthPixels;
	    float frameHeight = b - t;

	  float originalImageWidth = getDrawable().getIntrinsicWidth();
	  float originalImageHeight = getDrawable().getIntrinsicHeight();

	  // Example: a 480-pixel display and a 240x100 image give a scale of 2. At a frame height of
	  // 300, 100*2=200 falls short, so the Y scale becomes 3.
	  float pScaleX = frameWidth / originalImageWidth;
	  float pScaleY=pScaleX;
	  // stretch vertically when the screen-width fit leaves the frame uncovered
	  if(originalImageHeight*pScaleX < frameHeight)
	    pScaleY = frameHeight / originalImageHeight;
	  else
		pScaleY=pScaleX;
	  
	  Matrix matrix = getImageMatrix();
	  matrix.setScale(pScaleX, pScaleY, 0, 0);
	   setImageMatrix(matrix);
	  return super.setFrame(l, t, r, b);
	}
}
