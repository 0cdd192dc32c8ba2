/*
 * Scales its drawable uniformly so its width matches the view's width, anchored at the top-left.
 * It then sets the layout params to that width and to the scaled image height, so the view keeps
 * the image's aspect ratio.
 */
package zalnorix.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ControllHeadImageView extends ImageView{
	public ControllHeadImageView(Context context) {
		super(context);
		setup();
	}

	public ControllHeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public ControllHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	private void setup() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}


	
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		float frameWidth = r - l;

	  float originalImageWidth = getDrawable().getIntrinsicWidth();
	  float originalImageHeight = getDrawable().getIntrinsicHeight();

	  float pScaleX = frameWidth / originalImageWidth;
	  float pScaleY=pScaleX;
	  
	  Matrix matrix = getImageMatrix();
	  matrix.setScale(pScaleX, pScaleY, 0, 0);
	  setImageMatrix(matrix);
	  // Example: a 300-pixel frame and a 150x50 image give a scale of 2 and a height of 100. The
	  // changed params are read on the next layout pass.
	  if (getLayoutParams() != null) {
			getLayoutParams().width = (int)frameWidth;
			getLayoutParams().height = (int)(originalImageHeight*pScaleY);
	  }
	  return super.setFrame(l, t, r, b);
	}
}
