package pelsaTra.vReader.controls.viewControllers;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import pelsaTra.vReader.controls.iOnMoveSidesListener;

/**
 * The Class CustomRelativeLayout really just to add listener to React to the
 * left and to right movements
 * 
 * 
 */
public class CustomRelativeLayout extends RelativeLayout{

	/** The gesture detector. */
	private GestureDetector gestureDetector;

	/** The context. */
	private Context mContext;

	/** The listener. */
	private iOnMoveSidesListener listener;

	/** The m last click time. */
	private long mLastClickTime = 0;
	
	/**
	 * Instantiates a new custom relative layout.
	 * 
	 * @param context
	 *            the context
	 */
	public CustomRelativeLayout(Context context) {
		super(context);
		mContext = context;
		gestureDetector = new GestureDetector(mContext, new MyGestureDetector());
	}

	/**
	 * Instantiates a new custom relative layout.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		gestureDetector = new GestureDetector(mContext, new MyGestureDetector());

	}

	/**
	 * Sets the on move sides listener.
	 * 
	 * @param listener
	 *            the new on move sides listener
	 */
	public void setOnMoveSidesListener(iOnMoveSidesListener listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch bound for the children also passes through the detector. The superclass
		// still decides interception, so the children keep receiving their events.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	};

	/**
	 * The Class MyGestureDetector. Implements listener to gesture detector Used
	 * to react to the right and left swipe
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		/** The Constant SWIPE_DISTANCE_THRESHOLD. Amount ot the minimal swipe
		 * length */
		private static final int SWIPE_DISTANCE_THRESHOLD = 100;
		
		/** The Constant SWIPE_VELOCITY_THRESHOLD. Amount ot minimal swipe
		 * velocity */
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			// GestureDetector only reports later taps and flings of a gesture if onDown returns
			// true.
			return true;
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Tap event, ignored within 1.6 s of the previous tap or swipe
			if (SystemClock.elapsedRealtime() - mLastClickTime < 1600) {
				// A tap dropped here does not refresh mLastClickTime, so the 1600 ms window is
				// measured from the last tap or swipe that was accepted.
				return super.onSingleTapConfirmed(e);
			}
			mLastClickTime = SystemClock.elapsedRealtime();
			if (listener != null)
				listener.onSingleTap();
			return super.onSingleTapConfirmed(e);
		}

		/* (non-Javadoc)
		 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// Only flings that are mostly horizontal count. For example, diffX 150, diffY 40 and
			// velocityX 300 fire a swipe, but diffX 90 does not.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					// A positive diffX means the finger moved right.
					if (diffX > 0) {

						if (listener != null)
							listener.onRightMovement();


					} else {

						if (listener != null)
							listener.onLeftMovement();

					}
					// A swipe also restarts the tap window, so a tap within 1.6 s after a swipe is
					// ignored.
					mLastClickTime = SystemClock.elapsedRealtime();
					result = true;
				}
			}
			return result;
		}
	}

}
