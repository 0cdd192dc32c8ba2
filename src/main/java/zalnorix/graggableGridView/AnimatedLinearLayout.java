/*
 * A LinearLayout that hides itself the first time it is attached to a window. After the delay
 * given to its constructor it plays the grid scale animation and becomes visible again. The grid
 * adapter passes index times 50 ms, so the cells appear one after another in a wave.
 */
package zalnorix.graggableGridView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import zalnorix.asge.activity.R;

@SuppressLint("ViewConstructor")
public  class AnimatedLinearLayout extends LinearLayout {
	int counter=0;
	/**
	 * The delay in milliseconds that postDelayed waits before the animation starts.
	 */
	long time =10;

	Context c;
	public AnimatedLinearLayout(Context context,long t) {
		super(context);
		c=context;
		time = t;
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// counter makes the hide-and-animate step run only on the first attach. Any later attach
		// leaves the view as it is.
		if (counter == 0) {
			counter = counter + 1;
			setVisibility(View.INVISIBLE);
			postDelayed(new Runnable() {
		        public void run() {
		    		final Animation hyperspaceJump = AnimationUtils.loadAnimation(c, R.anim.lancher_gridwave_scale);
		    		startAnimation(hyperspaceJump);
		    		setVisibility(View.VISIBLE);
		        }
		    }, time);
			
		}
	}
}
