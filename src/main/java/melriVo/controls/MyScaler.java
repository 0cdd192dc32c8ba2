package melriVo.controls;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Expands or collapses a result row's details from their top edge. The view is shown when the
 * animation starts and, when asked, hidden (GONE) when it ends.
 */
public class MyScaler extends ScaleAnimation {

	public MyScaler(float fromX, float toX, float fromY, float toY, int duration, final View view, final boolean hideAtEnd) {
		super(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		setDuration(duration);
		setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			public void onAnimationEnd(Animation animation) {
				if (hideAtEnd) {
					view.setVisibility(View.GONE);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
