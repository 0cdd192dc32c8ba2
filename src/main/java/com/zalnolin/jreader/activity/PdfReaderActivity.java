/*
 * Shows a PDF opened through a VIEW intent in a MuPDF-backed paging view, with a sliding thumbnail
 * strip, a bottom menu, a fading page-number label, and an annotation layer drawn over the current
 * page. onCreate opens the core from the intent and picks one or two pages per screen. createUI
 * then builds the reader view, the overlay from makeAdditionalOverlayView, and the drawing surface
 * and edit toolbar, which depend on the pdfPath stored by openFile. Each page change flows from
 * onMoveToChild to the preview highlight, the drawing history and handlerShowLable. The label and
 * the thumbnail strip each hide after three seconds through their own Timer, and onDestroy
 * releases the core, the preview adapter and the annotation singletons.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.zalnolin.jreader.controls.EditToolBarManager;
import com.zalnolin.jreader.controls.MenuController;
import com.zalnolin.jreader.editingTools.DrawingSurface;
import com.zalnolin.jreader.editingTools.controls.CommandManagersHistory;
import com.zalnolin.jreader.editingTools.controls.EditToolBarController;
import com.zalnolin.jreader.views.DocumentReaderView;
import com.zalnolin.jreader.views.ReaderView;
import com.zalnolin.jreader.views.TwoWayView;

import java.util.Timer;
import java.util.TimerTask;

public class PdfReaderActivity extends Activity implements MenuController.iOnNextPrevListener, TwoWayView.iSetRunTimers, MuPDFCore.iCatchOutOfMemory, EditToolBarController.OnCloseEditMode {

	private static final String TAG = "PdfActivity";
	private ReaderView docView;
	private View buttonsView;
	private MuPDFCore core;
	private MuPDFPageAdapter mDocViewAdapter;
	private Timer previewDisappearanceTimer;
	private Timer menuDisappearanceTimer;
	/**
	 * Tracks whether the thumbnail strip is shown; hideThumbMenu only animates when this is true,
	 * so a repeated hide does nothing.
	 */
	private boolean isThumbMenuVisible = false;
	/**
	 * Same guard for the page label, so hideLableView fades it out only once per showing.
	 */
	private boolean isLableVisible = false;
	private MenuController bottomMenu;
	private PDFPreviewPagerAdapter pdfPreviewPagerAdapter ;
	private FrameLayout mPreviewBarHolder;
	private TextView labelPageNum;
	private LinearLayout LayoutPageLable;
	/**
	 * Read from the "isLandscapeTwoPage" intent extra and forced false for one-page documents;
	 * only when true does rotation switch between one and two pages per screen.
	 */
	private boolean isLandscapeTwoPage = false;
	private int mOrientation;
	/**
	 * Full display size from getDisplaySize; used when loading each page's drawings and when
	 * computing page-height ratios on rotation.
	 */
	private int height , width;
	/**
	 * Ratio of a page's height between the portrait and landscape layouts; while it is exactly 1
	 * the landscape branch computes it, otherwise the value left by the last rotation is reused.
	 */
	private float scaleFactor = 1 ;
	/**
	 * Window display height at creation; Display.getMetrics can leave out system bars, unlike the
	 * getRealMetrics size in height.
	 */
	private int initialHeight = 0;
	/**
	 * Decoded file path stored by openFile; createUI derives the annotation folder from it and
	 * onSaveAnotation merges into it, so the UI is only built after a successful open.
	 */
	private String pdfPath;
	private DrawingSurface drawingSurface;
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set; the custom title layout
		// installed in createUI depends on this.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);

		// Small and normal screen classes are locked to portrait, while large and xlarge screens
		// keep free rotation.
		if(isApplicatioRunOnPhoneDevice()){
			// if app run on phone and physic direction changed to landscape
			// then locked screen orientation in vertical direction
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Null when the intent is not ACTION_VIEW, the file fails to open, or it needs a password;
		// the activity then finishes without building any UI.
		core = getMuPdfCore(savedInstanceState);

		if (core == null) {
			finish();
		} else {
			Bundle bundel = getIntent().getExtras();
			if (bundel != null) {
				if (bundel.containsKey("isLandscapeTwoPage")){
					isLandscapeTwoPage  = bundel.getBoolean("isLandscapeTwoPage");
				}
			}
			// A single page can't fill a spread, so two-page mode is turned off.
			if(core.countPages()==1)
				isLandscapeTwoPage = false;

			mOrientation = getResources().getConfiguration().orientation;
			// The display page count is set before createUI, so the page and preview adapters are
			// built for the right number of views.
			if(mOrientation == Configuration.ORIENTATION_LANDSCAPE&&isLandscapeTwoPage)
				core.setDisplayPages(2);
			else
				core.setDisplayPages(1);

			createUI(savedInstanceState);
		}
	}

	/**
	 * check runing device ,
	 * if run on phone that return <b>true</b>
	 * if run on tabltet that return <b>false</b>
	 * @return true if run on phone
	 */
	private boolean isApplicatioRunOnPhoneDevice() {
		boolean isRunOnPhoneDevice = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean isRunOnPhoneDeviceLarge  = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		// Returns true for any screen whose size class is neither large nor xlarge, including
		// undefined.
		if(isRunOnPhoneDevice||isRunOnPhoneDeviceLarge)
			return false;
		else
			return true;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Works only after createUI has installed R.layout.jreader_titlebar; it also paints the
		// gradient on the title view's grandparent.
		TextView titleTextView  = (TextView)findViewById(R.id.TextView01_TitleBar);
		ViewGroup paretTitleView = (ViewGroup)titleTextView.getParent();
		View paretOfParetTitleView = (View)paretTitleView.getParent();
		paretOfParetTitleView.setBackgroundResource(R.drawable.jreader_gradient_bg);
		titleTextView.setText(title);
	}

	private void createUI(Bundle savedInstanceState) {
		if (core == null) {
			return;
		}

		docView = new DocumentReaderView(this) {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles the bottom menu and closes the thumbnail strip.
				bottomMenu.showHideMenu();
				hideThumbMenu();
				return true;
			}
			@Override
			public void onMoveToChild(View view, int i) {
				// Guards calls that arrive after onDestroy has released and nulled the core.
				if (core == null)
					return;
				super.onMoveToChild(view, i);
				setCurrentlyViewedPreview();
				// The drawings follow the page: the last page's are kept, this one's shown.
				if (drawingSurface != null) {
					// Saving must come before loadHistory, or the previous page's unsaved strokes
					// would be lost when the surface switches to page i.
					drawingSurface.saveAnnotationsDrawings();
					drawingSurface.loadHistory(i, width, height);
				}
				Message msg = new Message();
				// The label receives the one-based view index; handlerShowLable turns it into
				// single page numbers when two pages are shown.
				msg.obj = String .valueOf(i+1);
				handlerShowLable.sendMessage(msg);
			}
		};

		mDocViewAdapter = new MuPDFPageAdapter(this, core);
		docView.setAdapter(mDocViewAdapter);
		// Must run before buttonsView is added below, since it inflates buttonsView and creates
		// bottomMenu and the preview adapter.
		makeAdditionalOverlayView();
		docView.setDisplayedViewIndex( 0);

		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(docView); 
		layout.addView(buttonsView);
		layout.setBackgroundResource(R.drawable.pdfreader_bg);
		setContentView(layout);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.jreader_titlebar);


		Point screenSize = getDisplaySize(this);
		// Read before loadHistory at creation, which takes these dimensions.
		height = screenSize.y;
		width = screenSize.x;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		initialHeight = displaymetrics.heightPixels;

		// The annotation tools, over a surface on the shown page; each page's drawings are kept
		// in the document's folder beside its PDF.
		EditToolBarManager.getInstanse(this).setDocumentsFolderPath(pdfPath.replaceFirst("\\.pdf$", ""));
		// The history is sized by the single-page count rather than by the number of views.
		CommandManagersHistory.createInstance(this, core.countSinglePages());
		RelativeLayout textLayer = new RelativeLayout(this);
		drawingSurface = new DrawingSurface(this, 0, null, null, textLayer);
		drawingSurface.loadHistory(docView.getDisplayedViewIndex(), width, height);
		// Index 1 then index 2 stack the drawing surface and its text layer directly above docView
		// and below buttonsView, so strokes cover the page while the menus stay on top.
		layout.addView(drawingSurface, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.addView(textLayer, 2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.addView(getLayoutInflater().inflate(R.layout.jreader_edit_toolbar, layout, false));
		// The toolbar is created only after its layout has been inflated and added last, on top of
		// everything.
		EditToolBarManager.getInstanse(this).createToolbar(this);

		Bundle bundel = getIntent().getExtras();
		if (bundel != null) {
			if (bundel.containsKey("name"))
				setTitle(bundel.getString("name"));
		}	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		hideLableView();
		// Only documents with two-page mode enabled re-layout on rotation; the others just let
		// docView reconfigure.
		if(isLandscapeTwoPage){		// if have set contain landscape mode
			makeAccordingChangesInPage(newConfig);
		}
		
		docView.onConfigurationChanged();
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(bottomMenu.isVisible())
					bottomMenu.showHideMenu();				
			}
		});
		// Refreshes the strip after the display page count may have changed.
		pdfPreviewPagerAdapter.updateViewing();
		super.onConfigurationChanged(newConfig);
	}

	private void makeAccordingChangesInPage(Configuration newConfig) {
		// Keeps the zoom level equivalent across a layout switch: only a zoomed scale above 1 is
		// multiplied or divided by the page-height ratio, then clamped to at least 1.
		float scale = docView.getScaleValue();
		Log.v("scale",String.valueOf(scale));
		boolean isLandScape = false;
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(scaleFactor==1){
				PointF origin= mDocViewAdapter.getmPageSizesVertical();
				// Height of one page fitted to the short side; e.g. a 1280x800 screen and a
				// 600x800 page give 800*800/600 ≈ 1067.
				float h_page_v = (Math.min(height, width)*origin.y)/origin.x;

				float h_page_h;
				if(Build.VERSION.SDK_INT >= 17){
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int deviceWidth = displaymetrics.heightPixels;
					// Short side minus the space taken from the long side outside docView; with
					// 800, 1280 and a view height of 1200 this is 720, giving a scaleFactor of
					// about 1.48, so a zoom of 2 becomes about 2.96.
					h_page_h = Math.min(initialHeight, deviceWidth) - (Math.max(initialHeight, deviceWidth) - docView.getHeight());
				}else{
					h_page_h = Math.min(height, width) - (Math.max(height, width) - docView.getHeight());
				}

				scaleFactor = h_page_v/h_page_h;
			}

			if(scale>1.00)
				scale = scale * scaleFactor;

			core.setDisplayPages(2);
			isLandScape = true;
		}
		else{
			PointF origin= mDocViewAdapter.mPageSizesHorisontal();
			// The horizontal size covers a two-page spread, so half its width is one page's width.
			float h_page_v = (Math.min(height, width)*origin.y)/(origin.x/2);
			float h_page_h = docView.getHeight();
			scaleFactor =  h_page_v/h_page_h;
			if(scale>1.00)
				scale = scale/scaleFactor;
			core.setDisplayPages(1);
		}
		if(scale <1.0f)
			scale = 1;

		// Rebuilds the adapter for the new pages-per-screen count before the view is refreshed.
		mDocViewAdapter.setCore(core);		
		Handler h = new Handler();
		final float postscale = scale;
		final boolean postisLandScape = isLandScape;
		h.postDelayed(new Runnable() {// put runnable in future que for have ui updated first
			@Override
			public void run() {
				docView.updateAdapterConfigChanged(true, postscale,postisLandScape);
			}
		}, 50);

	}

	void makeAdditionalOverlayView() {
		// bottomMenu gets this activity as its next, previous and thumbnail listener.
		buttonsView = getLayoutInflater().inflate(R.layout.jreader_buttons,null);
		bottomMenu = new MenuController(this, buttonsView, this);
		mPreviewBarHolder = (FrameLayout) buttonsView.findViewById(R.id.PreviewBarHolder);

		labelPageNum = (TextView)buttonsView.findViewById(R.id.TextViewMessage);
		LayoutPageLable = (LinearLayout)buttonsView.findViewById(R.id.LayoutPageLable);
		mPreview = new TwoWayView(this);
		mPreview.setTimersListener(this);
		mPreview.setOrientation(TwoWayView.Orientation.HORIZONTAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPreview.setLayoutParams(lp);
	
		pdfPreviewPagerAdapter = new PDFPreviewPagerAdapter(this, core);
		mPreview.setAdapter(pdfPreviewPagerAdapter);
	
		// Click on the preview will move the main document to the corresponding
		// page and return to 'document view'
		mPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.v("Id item =","id =" + id);
				// The adapter id is a single-page index; in two-page mode it is mapped to its spread.
				int index = (int) id;
				// E.g. ids 3 and 4 both map to view 2, and id 0 maps to view 0.
				if(core.getDisplayPages()==2)
					index = (index+1)/2;
				docView.setDisplayedViewIndex(index);
				onThumbMenuClick();
			}
		});
		mPreviewBarHolder.addView(mPreview);
		mPreviewBarHolder.setVisibility(View.INVISIBLE);  //Allows size of view to be defined before animation to display menu
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each options-menu preparation, such as a menu key press, toggles the bottom menu.
		bottomMenu.showHideMenu();
		return super.onPrepareOptionsMenu(menu);
	}

	private MuPDFCore getMuPdfCore(Bundle savedInstanceState) {
		MuPDFCore core = null;

		// Saved state is only logged; the core is always reopened from the intent.
		if (savedInstanceState != null) {
			Log.v("savesInstande", "not null");
		}

		if (core == null) {
			Intent intent = getIntent();

			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				// Media-store URIs are resolved through their _data column to a file path; if the
				// cursor is empty the URI is kept unchanged.
				if (uri.toString().startsWith("content://media/external/file")) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { "_data" }, null, null, null);
					if (cursor.moveToFirst()) {
						uri = Uri.parse(cursor.getString(0));
					}
					cursor.close();
				}
				core = openFile(Uri.decode(uri.getEncodedPath()));
			}
			// Password-protected documents are closed and rejected, which makes onCreate finish.
			if (core != null && core.needsPassword()) {
				core.onDestroy();
				return null;
			}
		}
		return core;
	}

	private MuPDFCore openFile(String path) {
		Log.d(TAG, "Trying to open " + path);
		// Stored before the open attempt, so it holds the path even when opening throws.
		pdfPath = path;
		try {
			// Also sets the field, which onCreate then overwrites with this method's result.
			core = new MuPDFCore(path,this);
		} catch (Exception e) {
			Log.e(TAG, "get core failed", e);
			return null;
		}
		return core;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timers are cancelled so that no pending callback touches views or the released core.
		if (previewDisappearanceTimer != null)
			previewDisappearanceTimer.cancel();
		if (menuDisappearanceTimer != null)
			menuDisappearanceTimer.cancel();
		if (core != null)
			core.onDestroy();
		core = null;
		if(pdfPreviewPagerAdapter!=null)
			pdfPreviewPagerAdapter.destroy();
		pdfPreviewPagerAdapter= null;
		// The annotation tools belong to this document.
		EditToolBarManager.getInstanse(this).destroy();
		CommandManagersHistory.destroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (core != null)
			core.onDestroy();
		core = null;
		if(pdfPreviewPagerAdapter!=null)
			pdfPreviewPagerAdapter.destroy();
		pdfPreviewPagerAdapter= null;
		System.gc();
	}

	private TwoWayView mPreview;

	private void setCurrentlyViewedPreview() {
		int i = docView.getDisplayedViewIndex();
		// View index v maps to preview index 2v-1, e.g. view 3 gives 5; view 0 gives -1, which is
		// clamped to 0.
		if(core.getDisplayPages()==2)
			i = i*2-1;

		if (i == -1)
			i = 0;
		pdfPreviewPagerAdapter.setCurrentlyViewing(i);
		centerPreviewAtPosition(i);
	}

	public void centerPreviewAtPosition(int position) {
		// Does nothing until the strip has a measured child, such as before the first layout.
		if (mPreview.getChildCount() > 0) {
			final View v = mPreview.getChildAt(0);
			final int vw = v.getMeasuredWidth();

			if (vw > 0) {
				// The offset centres one item, or a pair of items in two-page mode; with a 1000px
				// strip and 100px items it is 450 or 400.
				if(core.getDisplayPages()==2)
					mPreview.setSelectionFromOffset(position,mPreview.getWidth() / 2 - vw);
				else
					mPreview.setSelectionFromOffset(position,mPreview.getWidth() / 2 - vw / 2);
			}
		}
	}

	/**
	 * Created on the main thread, so label updates run there. E.g. single page 7 gives "007"; in
	 * two-page mode with 10 pages, view number 3 gives "005/006"; with 11 pages, view 6 fails
	 * 12<=11 and shows "011".
	 */
	public Handler handlerShowLable = new Handler(){ 
		@Override
		public void handleMessage(Message msg) { 
			if (msg.obj != null) {
				String text;				
				if(menuDisappearanceTimer!=null)
					menuDisappearanceTimer.cancel();
				int numpage = Integer.valueOf(msg.obj.toString());
				if( core.getDisplayPages()==1){
					text = castTotextLabel(numpage);
					showLableView(text);
				}
				else{
					if(numpage*2 <= core.countSinglePages()){
						text = castTotextLabel(numpage*2-1)+"/"+ castTotextLabel(numpage*2-1+1);
						showLableView(text);
					}
					else{
						text = castTotextLabel(numpage*2-1);
						showLableView(text);
					}					
				}	
			} 
		} 
	};

	/**
	 * The hide timer fires on a Timer thread, so the hide is routed through this Handler to the
	 * thread that created it.
	 */
	public Handler handlerHideLable = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			if(menuDisappearanceTimer!=null)
				menuDisappearanceTimer.cancel();
			hideLableView();
			return false;
		}
	});

	private String castTotextLabel(int numpage) {
		StringBuilder builderLable = new StringBuilder();
		// Zero-pads to three digits, e.g. 5 gives "005" and 42 gives "042"; 1000 and above are not
		// padded.
		if(numpage<10)
			builderLable.append("00");
		else if(numpage<100)
			builderLable.append("0");
		builderLable.append(numpage);				
		return builderLable.toString();
	}

	public void showLableView(String text){
		labelPageNum.setText(text);
		AlphaAnimation anm = new AlphaAnimation(0.0f, 1.0f);
		anm.setDuration(200);
		// fillAfter keeps the label opaque after the 200 ms fade-in; each show restarts the
		// three-second hide countdown.
		anm.setFillAfter(true);
		LayoutPageLable.startAnimation(anm);
		menuDisappearanceTimerRun();
		isLableVisible = true;
	}

	public void hideLableView(){
		if(isLableVisible){
			AlphaAnimation anm = new AlphaAnimation(1.0f, 0.0f);
			anm.setDuration(500);
			anm.setFillAfter(true);
			LayoutPageLable.startAnimation(anm);
			isLableVisible = false;
		}
	}

	private void previewDisappearanceTimerRun() {
		// Used to make the preview menu disappear automatically after a few
		// seconds
		if (previewDisappearanceTimer != null)
			previewDisappearanceTimer.cancel();
		previewDisappearanceTimer = new Timer();
		previewDisappearanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run off the UI thread, so the view changes are posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideThumbMenu();
						bottomMenu.showHideMenu();
					}
				});
			}
		}, 3000);
	}

	private void menuDisappearanceTimerRun() {
		// Used to make the page label disappear automatically after a few
		// seconds
		if (menuDisappearanceTimer != null)
			menuDisappearanceTimer.cancel();
		menuDisappearanceTimer = new Timer();
		menuDisappearanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				handlerHideLable.sendEmptyMessage(0);
			}
		}, 3000);
	}

	void showThumbMenu() {
		if (core == null)
			return;
		// If the preview is opening then add more pages to the preview adapter
		// if the document has more pages at this point.
		if (pdfPreviewPagerAdapter != null)
			pdfPreviewPagerAdapter.notifyDataSetChanged();
		isThumbMenuVisible = true;
		previewDisappearanceTimerRun();
		setCurrentlyViewedPreview();
		// Slides up from its own height; the holder is made visible at animation start because it
		// begins invisible and hiding sets it to GONE.
		TranslateAnimation anm = new TranslateAnimation(0, 0, mPreviewBarHolder.getHeight(), 0);
		anm.setDuration(200);
		anm.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
				mPreviewBarHolder.setVisibility(View.VISIBLE);
			}
		});
		mPreviewBarHolder.startAnimation(anm);
	}

	void hideThumbMenu() {
		if(isThumbMenuVisible){
			TranslateAnimation anm = new TranslateAnimation(0, 0,0, mPreviewBarHolder.getHeight());
			anm.setDuration(200);
			anm.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
					mPreviewBarHolder.setVisibility(View.GONE);
				}
			});
			mPreviewBarHolder.startAnimation(anm);
			isThumbMenuVisible = false;
		}
	}

	@Override
	public void onNextClick() {
		docView.moveToNext();
	}

	@Override
	public void onPrevClick() {
		docView.moveToPrevious();

	}

	@Override
	public void onThumbMenuClick() {
		if(!isThumbMenuVisible){
			showThumbMenu();
			// Stops the bottom menu's own hide timer, leaving the preview timer to close both.
			bottomMenu.cancelMenuTimer();
		}
		else
			hideThumbMenu();

	}

	@Override
	public void setTimerState(boolean state) {
		// True restarts both hide timers; false cancels both, assuming the preview timer already
		// exists, which showThumbMenu ensures.
		if (state) {
			previewDisappearanceTimerRun();
			bottomMenu.menuDisappearanceTimerRun();
		} else {
			previewDisappearanceTimer.cancel();
			bottomMenu.cancelMenuTimer();
		}
	}
	
	private Point getDisplaySize(final Context context)
	{
		// API 17 and up reports the real size including system bars, 13 to 16 uses getSize, and
		// older versions use the deprecated width and height getters.
		if(android.os.Build.VERSION.SDK_INT >= 17){
			return getDisplaySizeMinSdk17(context);
		}else if(android.os.Build.VERSION.SDK_INT >= 13){
			return getDisplaySizeMinSdk13(context);
		}else{
			return getDisplaySizeMinSdk1(context);
		}
		
	}
	
	@TargetApi(17)
	private Point getDisplaySizeMinSdk17(final Context context){
		final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		final DisplayMetrics m = new DisplayMetrics();
		display.getRealMetrics(m);
		final Point size = new Point();
		size.x = m.widthPixels;
		size.y = m.heightPixels;
		return size;
	}
	
	@TargetApi(13)
	private Point getDisplaySizeMinSdk13(final Context context){
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		final Point size = new Point();
		disp.getSize(size);
		return size;
	}
	
	private Point getDisplaySizeMinSdk1(final Context context){
		final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		final Display disp = wm.getDefaultDisplay();
		final Point size = new Point();
		size.x = disp.getWidth();
		size.y = disp.getHeight();
		return size;
	}

	/** The menu's Annotate button shows or hides the annotation tools. */
	public void onEditClick(View view) {
		EditToolBarManager.getInstanse(this).changeEditingMode();
	}

	@Override
	public void onUndoBtnClick() {
		drawingSurface.undo();
		// Button states are refreshed after each undo or redo so that they match the remaining
		// history.
		onRefreshBtnState();
	}

	@Override
	public void onRedoBtnClick() {
		drawingSurface.redo();
		onRefreshBtnState();
	}

	/** Closing the tools keeps the page's drawings and stamps them all on a copy of the document. */
	@Override
	public void onSaveAnotation() {
		// The shown page is saved first so that its latest strokes are included in the merge.
		drawingSurface.saveAnnotationsDrawings();
		EditToolBarManager.getInstanse(this).mergeAnnotationsToPdf(pdfPath);
	}

	@Override
	public void onRefreshBtnState() {
		EditToolBarManager.getInstanse(this).getEditToolBar().setUndoEnable(drawingSurface.hasMoreUndo());
		EditToolBarManager.getInstanse(this).getEditToolBar().setRedoEnable(drawingSurface.hasMoreRedo());
	}

	@Override
	public void onChangeColor(int color) {
		drawingSurface.setColor(color);
	}

	@Override
	public void onDrawingChange(int key, boolean onConfig) {
		drawingSurface.setCurrentdrawingObject(key, onConfig);
	}

	@Override
	public void onSizeChanged(int size) {
		drawingSurface.setSize(size);
	}

	@Override
	public void catchOutOfMemoryException(final int page) {
		runOnUiThread(new Runnable() {					
			@Override
			public void run() {
			}
		});
	}
}
