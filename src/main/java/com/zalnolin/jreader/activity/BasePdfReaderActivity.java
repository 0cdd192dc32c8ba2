/*
 * Shows a PDF reader screen. The document comes from a VIEW intent and is opened with MuPDFCore;
 * it is drawn by a page view over a MuPDFPageAdapter, with an inflated overlay that holds a bottom
 * menu, a horizontal thumbnail strip and a page-number label. onCreate must run first, because
 * createUI returns null when no core was opened, and createUI hands its layout back to the caller
 * instead of attaching it. Page changes go from the page view's onMoveToChild to the thumbnail
 * highlight and, through handlerShowLable, to a zero-padded label that a timer fades out after
 * three seconds. When the pdf_timers_enable string is "1", more timers hide the strip and toggle
 * the menu, and rotation with the two-page extra switches between one and two displayed pages and
 * rescales the zoom.
 */
package com.zalnolin.jreader.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.PDFPreviewPagerAdapter;
import com.zalnolin.jreader.R;
import com.zalnolin.jreader.controls.MenuController;
import com.zalnolin.jreader.views.DocumentReaderView;
import com.zalnolin.jreader.views.ReaderView;
import com.zalnolin.jreader.views.TwoWayView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives the next/previous and thumbnail callbacks from MenuController, the timer on/off
 * requests from TwoWayView, and the out-of-memory callback from MuPDFCore.
 */
public class BasePdfReaderActivity extends Activity implements MenuController.iOnNextPrevListener, TwoWayView.iSetRunTimers, MuPDFCore.iCatchOutOfMemory {
	private final static String TAG = "BasePdfReaderActivity";
		 	
	private MuPDFPageAdapter mDocViewAdapter;
	private FrameLayout mPreviewBarHolder;	
	private PDFPreviewPagerAdapter pdfPreviewPagerAdapter;
	/**
	 * Each timer is replaced rather than reused, because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	private Timer previewDisappearanceTimer, menuDisappearanceTimer;
			
	/**
	 * isThumbMenuVisible follows the thumbnail strip, isLableVisible follows the page label so
	 * that hideLableView fades only once, and isLandscapeTwoPage comes from the intent extra of
	 * the same name.
	 */
	private boolean isThumbMenuVisible = false, 
					isLableVisible = false,
					isLandscapeTwoPage = false;
	private int mOrientation;
	
	private View buttonsView; 	
	private RelativeLayout parentLayout;
	private TextView labelPageNum;
	private LinearLayout LayoutPageLable;
	
	private MenuController bottomMenu;
	
	private ReaderView docView;
	private TwoWayView mPreview;
	private MuPDFCore core;	
	
	/**
	 * Screen size taken when the UI is built. The short side, min(width, height), is the page
	 * width that makeAccordingChangesInPage uses in both orientations.
	 */
	private int width, height;
		
	/**
	 * The value 1.0 means no ratio has been worked out yet. The portrait branch of
	 * makeAccordingChangesInPage always overwrites it, and the landscape branch reuses it once it
	 * is no longer 1.0.
	 */
	private float scaleFactor = 1.0f;
	/**
	 * Window height at creation, compared on API 17 and later with the height after rotation.
	 */
	private int initialHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones, meaning devices in neither the large nor the xlarge size class, are locked to
		// portrait.
		if (isApplicatioRunOnPhoneDevice()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		core = getMuPdfCore(savedInstanceState);
		
		// Without an opened, unlocked document the activity ends at once, and every later path
		// checks core for null.
		if (core == null) {
			this.finish();
		} else {
			Bundle bundel = getIntent().getExtras();
			// get parameter from intent
			if (bundel != null && bundel.containsKey("isLandscapeTwoPage")) {
				isLandscapeTwoPage = bundel.getBoolean("isLandscapeTwoPage");
			}

			mOrientation = getResources().getConfiguration().orientation;
			// Two pages are shown only when the device starts in landscape and the caller asked
			// for the two-page mode. Every other case shows one page.
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && isLandscapeTwoPage) {
				core.setDisplayPages(2);
			} else {
				core.setDisplayPages(1);
			}
		}
	} // onCreate()
	
	private boolean isApplicatioRunOnPhoneDevice(){
		boolean isLargeOrXlargeLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	    boolean isLargeLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	    boolean isPhoneDevice = !isLargeLayout && !isLargeOrXlargeLayout;
	    
	    return isPhoneDevice;
	}
	
	/**
	 * Builds the view tree, but only after onCreate has set core.
	 */
	protected RelativeLayout createUI(Bundle savedInstanceState) {
		if (core == null) {
			return null;
		}
		 
		// Anonymous subclass that links page changes and double taps to this activity's overlay.
		docView = new DocumentReaderView(this) {
			@Override
			public void onMoveToChild(View view, int i) {
				if (BasePdfReaderActivity.this.core == null) {
					return;
				}				
				super.onMoveToChild(view, i);
				
				setCurrentlyViewedPreview();
				
				// The 1-based page number goes as a string to handlerShowLable, which turns it
				// into the label text.
				Message message = new Message();
				message.obj = String.valueOf(i + 1);
				handlerShowLable.sendMessage(message);
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {				
				// Without timers a double tap only toggles the thumbnail strip. With timers it
				// toggles the bottom menu and always hides the strip.
				if (!BasePdfReaderActivity.this.getString(R.string.pdf_timers_enable).equals("1")){
					if (isThumbMenuVisible)
						hideThumbMenu();
					else
						showThumbMenu();
				} else {
					bottomMenu.showHideMenu();
					hideThumbMenu();
				}
			    return true;
			}
		};		
		
		mDocViewAdapter = new MuPDFPageAdapter(this, core);
		docView.setAdapter(mDocViewAdapter);
		
		// Must run before buttonsView is added below, because it is what inflates buttonsView.
		makeAdditionalOverlayView();
		
		docView.setDisplayedViewIndex(0);
		
		parentLayout = new RelativeLayout(this);
		parentLayout.addView(docView);
		parentLayout.addView(buttonsView);
			
		// On API 17 and later this is the real display size; the plain metrics read next give the
		// app window height, which is kept as initialHeight.
		final Point screenSize = getDisplaySize(this);
		height = screenSize.y;
		width = screenSize.x;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);        					
		initialHeight = displaymetrics.heightPixels;	
		
		Bundle bundel = getIntent().getExtras();
		if (bundel != null) {
			if (bundel.containsKey("name")) {
				String mName = bundel.getString("name");
				setTitle(mName);
			}
		}
		
		return parentLayout;
	} // createUI()	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		
		hideLableView();
		
		// Only the two-page mode changes the page count on rotation. Otherwise the view is just
		// told the configuration changed.
		if (isLandscapeTwoPage) 
			makeAccordingChangesInPage(newConfig);
		
		docView.onConfigurationChanged(); 
		
		runOnUiThread(new Runnable(){
			public void run() {				
				// An open bottom menu is closed after rotation.
				if (bottomMenu.isVisible()){
					bottomMenu.showHideMenu();
				}
			}			
		});
	} // onConfigurationChanged()
	
	/**
	 * Moves between one page in portrait and two pages in landscape, keeping a zoom above 1 about
	 * the same size on screen. A zoom at or below 1 becomes 1.
	 */
	private void makeAccordingChangesInPage(Configuration newConfig){		
		float scale = docView.getScaleValue();
		Log.v("get scale", " scale="+scale);
		
		boolean isLandScape = false;		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//from border to border for portrait
			if (scaleFactor == 1.0f){
				PointF origin = mDocViewAdapter.getmPageSizesVertical();
				// Height of one page fitted across the short side. For a 600x800 page on a
				// 1080-wide side this is 1080*800/600 = 1440.
				float h_page_v = (Math.min(height, width)*origin.y) /origin.x;
				float h_page_h;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){					
					DisplayMetrics  displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int newHeight  = displaymetrics.heightPixels;					
					// Usable landscape height: the smaller window height minus the space the page
					// view does not fill. With heights 1920 and 1080 and a view height of 1800,
					// this is 1080 - (1920 - 1800) = 960, so scaleFactor becomes 1440/960 = 1.5.
					h_page_h = Math.min(initialHeight, newHeight) - (Math.max(initialHeight, newHeight)-docView.getHeight());
				} else {
					h_page_h = Math.min(height, width) - (Math.max(height, width)-docView.getHeight());
				}				
				scaleFactor = h_page_v/h_page_h;				
			}
			if (scale > 1.0){
				scale *= scaleFactor;
			}
			core.setDisplayPages(2);
			isLandScape = true;
		} else {	
			//from border to border for landscape
			PointF origin = mDocViewAdapter.mPageSizesHorisontal();
			// Halving the page width treats two pages side by side as one spread. A 1200x800
			// spread on a 1080 side gives 1080*800/600 = 1440.
			float h_page_v = (Math.min(height, width)*origin.y) /(origin.x/2);
			float h_page_h = docView.getHeight();
			scaleFactor = h_page_v/h_page_h;	
			if (scale > 1.0){
				scale /= scaleFactor;
			}
			core.setDisplayPages(1);			
		}
		
		// The result is never below 1.
		if (scale < 1)
			scale = 1;
		Log.v("get scale", " scale="+scale);
		// The core's page count has just changed, so the adapter is handed the core again before
		// the view rebuilds.
		mDocViewAdapter.setCore(core);
		docView.updateAdapterConfigChanged(true, scale, isLandScape);
	}
	
	/**
	 * Created while the activity is built, so it runs its messages on the main thread and can
	 * touch views.
	 */
	public Handler handlerShowLable = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null){
				if (menuDisappearanceTimer != null) {
					menuDisappearanceTimer.cancel();
				}
				int numpage = Integer.valueOf(msg.obj.toString());
				// In two-page mode, view number n shows pages 2n-1 and 2n. With n = 3 and 6 pages
				// the label is "005/006"; with 5 pages it is only "005".
				if (core.getDisplayPages() == 1){
					showLableView(castTotextLabel(numpage));
				} else {
					if (numpage * 2 <= core.countSinglePages()) {
						showLableView(castTotextLabel(numpage * 2 - 1) + "/" + castTotextLabel(numpage * 2 - 1 + 1));
					} else {
						showLableView(castTotextLabel(numpage * 2 - 1));
					}
				}
			}
		}		
	}; // Handler <handlerShowLable>
	
	/**
	 * Handler for setting labelPageView to hide
	 */
	public Handler handlerHideLable =  new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (menuDisappearanceTimer != null) {
				menuDisappearanceTimer.cancel();
			}
			hideLableView();
			return false;
		}
	});	
	
	/**
	 * Inflates the overlay and wires the bottom menu, the label and the thumbnail strip. A tap on
	 * a thumbnail jumps to page index id and then goes through the thumbnail toggle.
	 */
	void makeAdditionalOverlayView() {
		buttonsView = getLayoutInflater().inflate(R.layout.jreader_buttons, null);	
		bottomMenu = new MenuController(this, buttonsView, this);
		mPreviewBarHolder = (FrameLayout)buttonsView.findViewById(R.id.PreviewBarHolder);
		labelPageNum = (TextView)buttonsView.findViewById(R.id.TextViewMessage);
		LayoutPageLable = (LinearLayout) buttonsView.findViewById(R.id.LayoutPageLable);
		
		mPreview = new TwoWayView(this);
		mPreview.setOrientation(TwoWayView.Orientation.HORIZONTAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPreview.setLayoutParams(lp);		 		
		pdfPreviewPagerAdapter = new PDFPreviewPagerAdapter(this, core);
		mPreview.setAdapter(pdfPreviewPagerAdapter);
		mPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> pArg0, View pArg1, int position, long id) {
				docView.setDisplayedViewIndex((int)id);
				onThumbMenuClick();
			}
		});
		mPreviewBarHolder.addView(mPreview);
		
		// Check - show low toolbar per Android device
		if (!getString(R.string.pdf_bottom_buttons_present).equals("1")){
			buttonsView.findViewById(R.id.TableLayout01_PDFVIewSection).setVisibility(View.GONE);
			isThumbMenuVisible = true;
			return;
		} else{
			mPreviewBarHolder.setVisibility(View.INVISIBLE);
		}						
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The options-menu key toggles the bottom menu.
		bottomMenu.showHideMenu();
		return super.onPrepareOptionsMenu(menu);
	}
	
	private MuPDFCore getMuPdfCore(Bundle savedInstanceState) {
		MuPDFCore core = null;
				
		if (core == null) {
			Intent intent = getIntent();

			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				// A media-store file URI is resolved through the DATA column to a path before it
				// is opened.
				if (uri.toString().startsWith("content://media/external/file")) {
					// resolve a media content uri to its file path
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
					if (cursor.moveToFirst()){
						uri = Uri.parse(cursor.getString(0));
					}
					cursor.close();
				}
				core = openFile(Uri.decode(uri.getEncodedPath()));								
			}
			
			// A core that needs a password is released, and null is returned so that onCreate
			// finishes.
			if (core != null && core.needsPassword()) {
				core.onDestroy();
				return null;
			} else if (core == null) {							
				return null;
			}
		}
		
		return core;
	} // getMuPdfCore()
	
	private MuPDFCore openFile(String path) {
		Log.d(TAG, "Trying to open " + path);
		try {
			// Assigns the core field as well as returning the core. Any constructor exception
			// gives null.
			core = new MuPDFCore(path, this);
		} catch (Exception e) {
			Log.e(TAG, "get core failed", e);
			return null;
		}			
		return core;
	} // openFile()
	
	private void setCurrentlyViewedPreview() {
		int i = docView.getDisplayedViewIndex();
		// In two-page mode view index i highlights thumbnail 2i-1, so index 2 gives 3. Index 0
		// would give -1 and is clamped to 0.
		if (core.getDisplayPages() == 2) {
			i = i * 2 - 1;
		}
		if (i == -1) {
			i = 0;
		}
		pdfPreviewPagerAdapter.setCurrentlyViewing(i);
	} // setCurrentlyViewedPreview()
		
	/**
	 * Pads to three digits: 7 gives "007", 42 gives "042", and 123 or more is left unchanged.
	 */
	private String castTotextLabel(int numpage){
		if (numpage < 10){
			return "00" + numpage;
		} else if (numpage < 100){
			return "0" + numpage;
		} else {
			return ""+numpage;
		}
	}
	
	public void showLableView(final String text) {
		labelPageNum.setText(text);
		// The label fades in over 200 ms. fillAfter keeps it opaque until hideLableView runs, and
		// a new 3-second hide timer starts.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);				
		anim.setDuration(200);
		anim.setFillAfter(true);   	
		LayoutPageLable.startAnimation(anim);	    						    				    						    						    		
		menuDisappearanceTimerRun();
		isLableVisible = true;
	} // showLableView()
	
	public void hideLableView() {		
		//only if visible, show animation and hide otherwise do nothing
		if (isLableVisible) { 
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);				
			anim.setDuration(500);
			anim.setFillAfter(true);   	
			LayoutPageLable.startAnimation(anim);
			isLableVisible = false;
		}			    						    				    						    						    		
	} // hideLableView()
	
	/**
	 * Restarts the 3-second countdown on every call. Only with timers enabled does it then hide
	 * the strip and toggle the menu on the UI thread.
	 */
	private void previewDisappearanceTimerRun() {
		if (previewDisappearanceTimer != null)
			previewDisappearanceTimer.cancel();
		if (getString(R.string.pdf_timers_enable).equals("1")) {
			previewDisappearanceTimer = new Timer();
			// after 3 sec hide the preview bar and toggle the menu
			previewDisappearanceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable(){
						public void run() {
							hideThumbMenu();
							bottomMenu.showHideMenu();
						}						
					});
				}
			}, 3 * 1000);
		}
	}
	
	private void menuDisappearanceTimerRun() {
		if (menuDisappearanceTimer != null) {
			menuDisappearanceTimer.cancel();
		}
		// The task runs on the timer's own thread, so it only posts to handlerHideLable.
		menuDisappearanceTimer = new Timer();
		
		menuDisappearanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handlerHideLable.sendEmptyMessage(0);
			}
		}, 3 * 1000);
	} // menuDisappearanceTimerRun()

	/**
	 * Refreshes the thumbnails, starts the hide timer, highlights the current page, then slides
	 * the strip up from its own height to zero.
	 */
	void showThumbMenu() {
		if (core == null)
			return;		
		// Recompute values and redo UI
		if (pdfPreviewPagerAdapter != null) {
			pdfPreviewPagerAdapter.notifyDataSetChanged();
		}
		
		isThumbMenuVisible = true;
		previewDisappearanceTimerRun();
		setCurrentlyViewedPreview();
		TranslateAnimation anim = new TranslateAnimation(0, 0, mPreviewBarHolder.getHeight(), 0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {	
				mPreviewBarHolder.setVisibility(View.VISIBLE);				
			}
			
			public void onAnimationRepeat(Animation animation) {				
			}
			
			public void onAnimationEnd(Animation animation) {				
			}
		});
		mPreviewBarHolder.startAnimation(anim);
	} // showThumbMenu()
	
	void hideThumbMenu() {
		if (isThumbMenuVisible) {
			// Slides down by the strip's height. It is marked hidden at once, so a second call
			// does nothing.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mPreviewBarHolder.getHeight());
			anim.setDuration(200);			
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
					mPreviewBarHolder.setVisibility(View.GONE);
				}
				
				public void onAnimationRepeat(Animation animation) {	
				}
				
				public void onAnimationEnd(Animation animation) {	
				}
			});
			mPreviewBarHolder.startAnimation(anim);
			isThumbMenuVisible = false;
		}
	} // hideThumbMenu()
	
	/*************************** CALLBACK METHOD SECTION ****************************/

	public void onNextClick() {
		docView.moveToNext();		
	} // onNextClick()

	public void onPrevClick() {
		docView.moveToPrevious();		
	} // onPrevClick()

	/**
	 * Only acts when timers are enabled. While the strip is open the menu timer is cancelled,
	 * leaving the strip's own timer to close both.
	 */
	public void onThumbMenuClick() {
		if (getString(R.string.pdf_timers_enable).equals("1")) {
			if (!isThumbMenuVisible) {
				showThumbMenu();
				bottomMenu.cancelMenuTimer();
			} else {
				hideThumbMenu();
			}
		}
	} // onThumbMenuClick()

	/**
	 * true restarts the strip and menu timers and false cancels both; with timers disabled neither
	 * happens.
	 */
	public void setTimerState(boolean state) {
		if (getString(R.string.pdf_timers_enable).equals("1")) {
			if (state) {
				previewDisappearanceTimerRun();
				bottomMenu.menuDisappearanceTimerRun();
			} else {
				if (previewDisappearanceTimer != null)
					previewDisappearanceTimer.cancel();
				bottomMenu.cancelMenuTimer();
			}
		}
	} // setTimerState()

	/**
	 * Picks the display-size call the running API level supports: real metrics from 17, getSize
	 * from 13, the older width and height getters before that.
	 */
	private Point getDisplaySize(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getDisplaySizeMinSdk17(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return getDisplaySizeMinSdk13(context);
		} else {			
			return getDisplaySizeMinSdk1(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Point getDisplaySizeMinSdk17(final Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();

		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getRealMetrics(outMetrics);
		final Point point = new Point();
		point.x = outMetrics.widthPixels;
		point.y = outMetrics.heightPixels;
		return point;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private Point getDisplaySizeMinSdk13(final Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		final Point point = new Point();
		display.getSize(point);
		return point;
	}

	@SuppressWarnings("deprecation")
	private Point getDisplaySizeMinSdk1(final Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		final Point point = new Point();
		point.x = display.getWidth();
		point.y = display.getHeight();
		return point;
	}

	@Override
	public void onDestroy() {
		// Pending timer tasks are cancelled before the core is released.
		if (previewDisappearanceTimer != null)
			previewDisappearanceTimer.cancel();
		if (menuDisappearanceTimer != null)
			menuDisappearanceTimer.cancel();
		if (core != null)
			core.onDestroy();		
		core = null;
		pdfPreviewPagerAdapter = null;
		mDocViewAdapter = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void catchOutOfMemoryException(final int page) {
		runOnUiThread(new Runnable(){
			public void run() {				
				
			}			
		});
	}
}
