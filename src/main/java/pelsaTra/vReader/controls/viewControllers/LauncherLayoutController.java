package pelsaTra.vReader.controls.viewControllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.iOnMoveSidesListener;
import pelsaTra.vReader.fragments.BaseFragment;

import zalnorix.asge.activity.R;

/**
 * The Class LauncherLayoutController. It uses in dual pane mode for managing
 * the control in main window ex. changing sizes, visibles, enablers, linking
 * ..etc
 * 
 * 
 */
public class LauncherLayoutController {

	// the context.
	private Context mContext;

	// the layout
	private RelativeLayout mAllLayout;
	
	/** The m left frame layout - represents Index fragment and search*/
	private RelativeLayout mLeftFrame;
	
	/** The m right frame layout - represents document content fragments*/
	private RelativeLayout mRightFrame;
	
	/** The top tool bar */
	private ToolBar mToolBar;
	
	/** The m right frame relative layout - the custom relative layout to handle right and left swipes*/
	private CustomRelativeLayout mRightFrameRelativeLayout;

	// the control in this frame
	/** The m progress dialog. */
	private ProgressDialog mProgressDialog;

	/**
	 * Instantiates a new launcher layout controller.
	 * 
	 * @param context -
	 *            the context.
	 * @param mainLayout -
	 *            the main layout
	 */
	public LauncherLayoutController(Context context, View mainLayout) {
		// mainLayout must be a RelativeLayout that holds the left, right and custom right frames.
		// mContext must be a vReaderLauncherActivity, since later methods cast it.
		mContext = context;
			
		mAllLayout = (RelativeLayout) mainLayout;

		// progress dialog
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Loading...");
		
		// split panes
		mLeftFrame = (RelativeLayout) mAllLayout.findViewById(R.id.left_frame_layout);
		mRightFrame = (RelativeLayout) mAllLayout.findViewById(R.id.right_frame_layout);
		mRightFrameRelativeLayout = (CustomRelativeLayout) mAllLayout.findViewById(R.id.vreader_custom_right_frame);

		mToolBar = new ToolBar(mContext, mainLayout.findViewById(R.id.main_layoyt));
		
		if (mainLayout.findViewById(R.id.right_frame_index) != null){
			mainLayout.findViewById(R.id.right_frame_index).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showListFragment();										
				}
			});
			
			// Returning false leaves the touch unconsumed, so the click listener above still
			// fires.
			mainLayout.findViewById(R.id.right_frame_index).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
		// Passing true keeps the index visible when the app first opens in portrait.
		setUpLayoutAccordingToConfiguration(true);
		
	}

	
	/**
	 * This method is listener of the left and right gesture which we receive from CustomRelativeLayout
	 * Used to show hide the index fragment and the search when the application is run in Portrait Mode and tablet UI is used
	 * 
	 */
	iOnMoveSidesListener sideListener = new iOnMoveSidesListener() {
		
		@Override
		public void onSingleTap() {
			hideListFragment();				
		}

		@Override
		public void onRightMovement() {
			showListFragment();	
		}
		
		@Override
		public void onLeftMovement() {
			hideListFragment();
				
		}
	};
	
	/**
	 * This method is used to hide or show elements of UI according to orientation of device
	 * It only changes the layout when tablet UI (dual pane) is used
	 * 
	 * @param isInitialOpeninPortrait -
	 *            in case of initialization of application you need to know if it is portrait
	 */
	public void setUpLayoutAccordingToConfiguration(boolean isInitialOpeninPortrait) {
		Log.v("setUpLayoutAccordingToConfiguration", "setUpLayoutAccordingToConfiguration");
		/** If dual pane mode is used (tablet mode) we change the sizes of the frames */ 
		if (vReaderLauncherActivity.mDualPane) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Both frames are sized from the longer screen side, so the index keeps one width in
			// both orientations. For example, 1280x800 gives 1280 * 0.3 = 384 px.
			int	widthToCaclSizes = Math.max(metrics.widthPixels, metrics.heightPixels);
						
		   	// set index  layout size
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);            
		    llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    llp.width = (int) (widthToCaclSizes * 0.3f);
		    mLeftFrame.setVisibility(View.VISIBLE);
		    mLeftFrame.setLayoutParams(llp);
		    mLeftFrame.bringToFront();
		    
		    
		    // getting layout for different configuration
		    if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    	// In portrait the content fills the whole width and the index overlays it, because
		    	// bringToFront was called above. The index is hidden except on the initial open.
		    	mRightFrameRelativeLayout.setOnMoveSidesListener(sideListener);	

				mAllLayout.findViewById(R.id.right_frame_index).setVisibility(View.VISIBLE);				
				if (!isInitialOpeninPortrait){
					mLeftFrame.setVisibility(View.GONE);
				}
		    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);            
						   	
			    mRightFrame.setLayoutParams(lp);	
		    }
		    else {
		    	mRightFrameRelativeLayout.setOnMoveSidesListener(null);
				// This is the same params object just set on mLeftFrame, so it is changed in
				// place.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLeftFrame.getLayoutParams();
                lp.bottomMargin = 0;
				mAllLayout.findViewById(R.id.right_frame_index).setVisibility(View.GONE);
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// In landscape the frames sit side by side. For example, with width 1280 the
				// content gets 1280 - 384 = 896 px, aligned right.
				rlp.width = metrics.widthPixels - (int) (widthToCaclSizes * 0.3f);
			    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);            
			    mRightFrame.setLayoutParams(rlp);
		    }
		    
		}
		// The toolbar is set up in both single and dual pane modes.
		mToolBar.initLayoutOfToolBar();
	}

	
	/**
	 * Show left  list fragment.
	 */
	public void showListFragment(){
		// The animation is set only when visibility actually changes, so repeated calls do not
		// replay it.
		if (mLeftFrame.getVisibility() == View.GONE){
			mLeftFrame.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vreader_right_out));
		}
		mLeftFrame.setVisibility(View.VISIBLE);	
		mLeftFrame.bringToFront();
	}
	
	/**
	 * Hide list fragment.
	 */
	public void hideListFragment(){
		if (mLeftFrame.getVisibility() == View.VISIBLE){
			mLeftFrame.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.vreader_left_out));
		}
		mLeftFrame.setVisibility(View.GONE);		
	}
	
	
	/**
	 * Gets the tool bar.
	 * 
	 * @return the tool bar
	 */
	public ToolBar getToolBar() {
		return mToolBar;
	}

	/**
	 * Show progress dlg.
	 */
	public void showProgressDlg() {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Callable from any thread. The dialog is shown at most once.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Hide progress dlg.
	 */
	public void hideProgressDlg() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// dismiss() detaches the window; the same dialog instance can be shown again.
				mProgressDialog.dismiss();
			}
		});

	}
	
	/**
	 * Notify changes in layout. In Portrait mode the index fragment is shown
	 * when no fragment is opened in the right frame
	 * 
	 * Receives the name of class related to opened fragments, to know if we
	 * need to hide the index
	 */
	public void notifyChangesInLayout(String fragmentClassName){		
		Log.v("notifyChangesInLayout", "notifyChangesInLayout");
	  if(vReaderLauncherActivity.mDualPane){
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {			
			// With an empty class name, the index is shown only when the right frame holds no
			// fragment.
			if (fragmentClassName.length() == 0) {
				final BaseFragment newFragment = (BaseFragment)(((vReaderLauncherActivity)mContext).getSupportFragmentManager()).findFragmentById(R.id.vreader_right_frame);

				if (newFragment == null) {
					showListFragment();
				}								
			}else{
				// Module and Index fragments leave the index as it is; any other fragment hides
				// it.
				if (!fragmentClassName.contains("Module") && !fragmentClassName.contains("Index")){
					hideListFragment();	
				}
			}
		}
		
		final BaseFragment f = (BaseFragment) (((vReaderLauncherActivity)mContext).getSupportFragmentManager())
				.findFragmentById(R.id.vreader_right_frame);
  	}
	}
	
	@SuppressWarnings("deprecation")
	/**
	 * Sets up the layout to a single (right) frame
	 */
	public void setUpLayoutToSingleFrame(){
		  // Hides the index and its handle, gives the right frame full size and turns off swipes.
		  // It does nothing outside dual pane.
		  if(vReaderLauncherActivity.mDualPane){
		    DisplayMetrics metrics = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);		    		    
			mLeftFrame.setVisibility(View.GONE);
			mAllLayout.findViewById(R.id.right_frame_index).setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);            
					   	
		    mRightFrame.setLayoutParams(lp);
		    mRightFrameRelativeLayout.setOnMoveSidesListener(null);
		  }
	}
}
