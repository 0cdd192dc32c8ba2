/*
 * Hosts the vReader screens as fragments, in one pane on a phone or in the old iPad UI and in two
 * panes on a tablet. onCreate picks the layout, builds the LauncherLayoutController, adds a
 * back-stack listener that refreshes toolbar buttons after each fragment change, and opens the
 * first fragment named by the "type_right" intent extra. Every later screen change goes through
 * makeTransactionInLeftFrame or makeTransactionInRightFrame, which commit the fragment and then
 * have the controller redo the layout. Back handling pops the NavigationStack singleton and the
 * fragment back stack together, and finishes the activity when the minimum history is reached.
 */
package pelsaTra.vReader.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.LauncherLayoutController;
import pelsaTra.vReader.fragments.BaseFragment;
import pelsaTra.vReader.fragments.CalculatorFragment;
import pelsaTra.vReader.fragments.DocumentMegaHTMLFragment;
import pelsaTra.vReader.fragments.FavoritesFragment;
import pelsaTra.vReader.fragments.ImageFragment;
import pelsaTra.vReader.fragments.IndexFragment;
import pelsaTra.vReader.fragments.InfoFragment;
import pelsaTra.vReader.fragments.ModuleFragment;
import pelsaTra.vReader.fragments.ModuleListFragment;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;
import zalnorix.lancher.activity.BaseTabActivity;
import zalnorix.lancher.activity.LancherTabActivity;

public class vReaderLauncherActivity extends BaseAppletFragmentActivity {
	
	/**
	 * Type codes read from the "type_right" extra by setupFirstFragment; DOCINDEX at 5 is declared
	 * further down, so together they run from 0 to 7.
	 */
	public static final int DOCIMG = 4;
	public static final int DOCHTML = 3;
	public static final int FAVORITES = 2;
	public static final int MODUL = 1;
	public static final int MODULLIST = 0;
	public static final int DOCCALC = 6;
	public static final int INFO = 7;
	/**
	 * Static, so it holds the choice made by the most recent onCreate; true means the tablet
	 * layout with separate left and right frames.
	 */
	public static boolean mDualPane;
	/**
	 * Set in onCreate when the app name contains one of two substrings; at the root of history,
	 * back is then passed to the parent activity instead of finishing this one.
	 */
	public static boolean isOnlyVreaderApplication = false;
	/**
	 * Result code passed up to the calling activity so that each activity in the chain pops its
	 * entry and finishes in turn.
	 */
	public static final int NAVIGATE_TO_TOP = 89;

    private LauncherLayoutController layoutController;
    /**
     * Set by setupFirstFragment for DOCHTML, DOCIMG, DOCCALC and INFO; keeps the single-frame
     * layout in onResume and after transactions, and stops onConfigurationChanged from redoing the
     * layout.
     */
    private boolean showAsSingleFrame;
	/**
	 * Set in onStart when a tablet homepage is configured; it raises the minimum back-stack count
	 * used by onBackPressed.
	 */
	private boolean isHomePage = false;
	/**
	 * Stops onBackPressed from acting again once it has called finish().
	 */
	private boolean isFinishing = false;
	public static final int DOCINDEX = 5;
     /**
     * Picks the phone or tablet layout for the launcher, sets up the layout
     * controller and opens the fragment requested in the intent extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getString(R.string.app_name).toLowerCase().contains("pemsoft") || getString(R.string.app_name).toLowerCase().contains("dynamed")){
        	isOnlyVreaderApplication = true;
        }
    	// A single pane is used either on a phone or when the old iPad UI is on, and mDualPane
    	// records this for every later method.
    	if (ApplicationPDB.getInstance(this).isPohone() || pelsaTra_2.getInstance().isUseOldIpadUI()) {
			mDualPane = false;
			setContentView(R.layout.vreader_lancher_layout_phone);
		}
		else {
			mDualPane = true;
			setContentView(R.layout.vreader_lancher_layout_tab);
		}
    	// finish() does not return, so the rest of onCreate still runs for an intent carrying
    	// "exit".
    	if(this.getIntent().getExtras()!=null && this.getIntent().getExtras().containsKey("exit")){
    		finish();
    	}

        ApplicationPDB.configActivity(this);
     	// The singleton is given this activity as its context; onResume sets it again so it points
     	// back here after another activity was in front.
     	pelsaTra_2.getInstance().setContext_(vReaderLauncherActivity.this);
      
		layoutController = new LauncherLayoutController(this,
				findViewById(R.id.main_layoyt));
		
		setTitle("");
		
		
		// The work is posted 500 ms later, after the back-stack change has settled. On a tablet
		// with an empty right frame it clears the right title and hides the document buttons.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
		    @Override
		    public void onBackStackChanged() {
		    	Handler h = new Handler();
		    	h.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Both casts need BaseFragment, so any other fragment class in these
						// frames would throw ClassCastException.
						BaseFragment right = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.vreader_right_frame);
						BaseFragment left = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.vreader_left_frame);
						
						if (pelsaTra_2.getInstance() != null) {
			    			if(left != null)
			    				left.initTopBotomButtons();
			    			
							if (mDualPane) {
								 if(right != null) {
									 right.initTopBotomButtons();
								 } else {
									 setRightFrameTitle("");
									 BaseTopBar.getDocumentSectionsButton(vReaderLauncherActivity.this).setVisibility(View.GONE);
									 layoutController.getToolBar().hideDocumentsButtons();
								 }
								 layoutController.notifyChangesInLayout("");
								 findViewById(R.id.left_frame_title).requestFocus();
							}
						}
					}
				},500);
		    }
		});


        // Without a "type_right" extra no fragment is opened here and the frames stay empty.
        Bundle extra = this.getIntent().getExtras();
        if(extra!=null && extra.containsKey("type_right")){
        	int mFragmentTypeToOpen = extra.getInt("type_right");
        	setupFirstFragment(mFragmentTypeToOpen);
        }

		
		// here set focus to any element in the left frame so the activity
		// will not lost focus
		// and listeners for keyboard will receive the event
		findViewById(R.id.left_frame_layout).requestFocus();
		Log.v("oncreate", " oncreaTwr");
    }
    @Override
    protected void onStart(){
    	Log.v("onStart ", "onStart");
    	super.onStart();

		// onStart runs every time the activity becomes visible, so the homepage check can repeat.
		// After one second it opens the homepage only if exactly one back-stack entry exists and
		// the document is not single-page.
		if (pelsaTra_2.getInstance().getiPadHomepage().length() > 0 && mDualPane) {
			isHomePage = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if(getSupportFragmentManager().getBackStackEntryCount() == 1 && !pelsaTra_2.getInstance().isSinglePageDocument()){
					pelsaTra_2.getInstance().navigateToDocument(pelsaTra_2.getInstance().getiPadHomepage(), "");
				}
			}
		}, 1000);

		}
    	
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	pelsaTra_2.getInstance().setContext_(vReaderLauncherActivity.this);
    	if (layoutController != null){
    		if (showAsSingleFrame){
    			layoutController.setUpLayoutToSingleFrame();
    		}else{    		layoutController.setUpLayoutAccordingToConfiguration(false);
    	}
    	}
    }

    @Override
    public void setTitle(CharSequence title) {
    	// Builds the title from the book name. Example: book "Guide" and title "Ch 1" give
    	// "Guide\nCh 1"; a title of "Guide" or "" gives "Guide". On a tablet this needs
    	// layoutController, so onCreate calls it only after creating the controller.
    	String titleComponent = pelsaTra_2.getInstance().bookName_;
    	// On a tablet with no homepage, the background text of the empty right pane shows the book
    	// name.
    	if(mDualPane && pelsaTra_2.getInstance().getiPadHomepage().length() == 0){
			TextView tv = (TextView)findViewById(R.id.right_frame_bg_tv);
			if(tv!=null){
				tv.setText(titleComponent);
			}
	     }
		if(title!=null){
			if(titleComponent.equals(title.toString())){
				titleComponent = title.toString();
			}else{
				if(title.length()>0){
		    		titleComponent += ("\n"+title);
				}
			}
		}
		// The parent must be a BaseTabActivity, since it is cast to one to hide its title bar.
		if(isOnlyVreaderApplication && getParent()!=null){
			((BaseTabActivity) getParent()).hideTitleBar();
		}
		if(mDualPane){
			layoutController.getToolBar().setTitleInTabToolBar(titleComponent);
		}else{
	    	TextView titleText = ((TextView)findViewById(R.id.TextView01_TitleBar));
	    	titleText.setText(titleComponent);
		}
    }
      
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!showAsSingleFrame){
        layoutController.setUpLayoutAccordingToConfiguration(false);
    }
    }

	public LauncherLayoutController getLayoutController() {
		return layoutController;
	}
	/**
	 * On a phone the title must not be null, because equals is called on it. A title equal to the
	 * book name clears the subtitle, since setTitle already shows the book name.
	 */
	public void setLeftFrameTitle(String title){
		if(mDualPane){
		       TextView titletv = (TextView)findViewById(R.id.left_frame_title);
		       titletv.setText(title);
		}else{// phone
			String s;
			if(title.equals(pelsaTra_2.getInstance().bookName_)){
				s = "";
			}else{
				s = title;
			}
			((TextView)findViewById(R.id.TextView01_SubTitle)).setText(s);
		}
	}
	public void setRightFrameTitle(String title){
		// A null title leaves both frame titles unchanged.
		if(title!=null){
			if(mDualPane){
			       TextView titletv = (TextView)findViewById(R.id.right_frame_title);
			       titletv.setText(title);
			}else{
				String s;
				if(title.equals(pelsaTra_2.getInstance().bookName_)){
					s = "";
				}else{
					s = title;
				}
				((TextView)findViewById(R.id.TextView01_SubTitle)).setText(s);
			}
		}
	}
	/**
	 * MODULLIST and MODUL open in the left frame and the other types in the right one. The four
	 * single-frame types set showAsSingleFrame before the transaction, so the transaction lays out
	 * a single frame. Unknown codes open nothing.
	 */
	private void setupFirstFragment(int mFragmentTypeToOpen){
		switch (mFragmentTypeToOpen) {
		case MODULLIST:
			BaseFragment fragment = ModuleListFragment.newInstance(ModuleListFragment.class,"ModuleList", new Bundle());
			makeTransactionInLeftFrame(fragment, true);
			break;
		case MODUL:
			BaseFragment moduleFragment = ModuleFragment.newInstance(ModuleFragment.class,"Module", new Bundle());
			makeTransactionInLeftFrame(moduleFragment, true);
			break;
		case FAVORITES:
			BaseFragment favoritesFragment = FavoritesFragment.newInstance(FavoritesFragment.class,"FAVORITES", new Bundle());
			makeTransactionInRightFrame(favoritesFragment, true);
			break;
		case DOCHTML:
			showAsSingleFrame = true;
			BaseFragment htmlFragment = DocumentMegaHTMLFragment.newInstance(DocumentMegaHTMLFragment.class,"DOCHTML", new Bundle());
			makeTransactionInRightFrame(htmlFragment, true);
			break;
		case DOCIMG:
			showAsSingleFrame = true;
			BaseFragment fragment2 = ImageFragment.newInstance(ImageFragment.class,"ImageFragment", new Bundle());
			makeTransactionInRightFrame(fragment2, true);
			break;
		case DOCINDEX:
			BaseFragment fragment3 = IndexFragment.newInstance(IndexFragment.class,"IndexFragment", new Bundle());
			makeTransactionInRightFrame(fragment3, true);
			break;
		case DOCCALC:	
			showAsSingleFrame = true;
			BaseFragment fragment4 = CalculatorFragment.newInstance(CalculatorFragment.class,"DOCCALC", new Bundle());
			makeTransactionInRightFrame(fragment4, true);
			break;
		case INFO:	
			showAsSingleFrame = true;
			Bundle args = new Bundle();
			// INFO is the only type whose fragment gets an argument, the "Options" string copied
			// from the intent.
			if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("Options")){
				args.putString("Options", getIntent().getExtras().getString("Options"));
			}
			BaseFragment fragment5 = InfoFragment.newInstance(InfoFragment.class,"INFO", args);
			makeTransactionInRightFrame(fragment5, true);
			break;
		default:
			break;
		}
	}
	
	public void makeTransactionInLeftFrame(BaseFragment fr,boolean addtoBackStack){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The first fragment appears without animation; later ones animate. Each transaction adds
		// a back-stack entry, and onBackPressed counts these entries.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		    ft.setCustomAnimations(R.anim.vreader_enter, R.anim.vreader_exit, R.anim.vreader_pop_enter, R.anim.vreader_pop_exit);
		ft.replace(R.id.vreader_left_frame,fr ,fr.getClass().getName());
		ft.addToBackStack(null);
		
		ft.commit();
				if (showAsSingleFrame){
			layoutController.setUpLayoutToSingleFrame();
		}else{
			layoutController.notifyChangesInLayout(fr.getClass().getName());
		}
		}
	public void makeTransactionInRightFrame(BaseFragment fr,boolean addtoBackStack){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.vreader_enter, R.anim.vreader_exit, R.anim.vreader_pop_enter, R.anim.vreader_pop_exit);
		
		// On a phone only the left frame exists, so right-frame fragments replace it.
		if(mDualPane){
			ft.replace(R.id.vreader_right_frame,fr ,fr.getClass().getName());			
		}else{
			ft.replace(R.id.vreader_left_frame,fr ,fr.getClass().getName());
		}
		ft.addToBackStack(null);
		ft.commit();	
				if (showAsSingleFrame){
			layoutController.setUpLayoutToSingleFrame();
		}else{
			layoutController.notifyChangesInLayout(fr.getClass().getName());
		}
	}
	
	public void navigateToTop(){
		// On a phone, or in the old iPad UI, each screen is an activity: this one pops its own
		// entry and returns NAVIGATE_TO_TOP so the activity below it keeps unwinding.
		if(ApplicationPDB.getInstance(this).isPohone() || pelsaTra_2.getInstance().isUseOldIpadUI()){
			NavigationStack.GetInstance().Pop();	
			NavigationStack.GetInstance().saveCurrentState();
			setResult(NAVIGATE_TO_TOP);
			finish();
		}else{
		// Removing pushed screens in stack until launcher activity will be displayed.
		int size;
		// Calls onBackPressed until one entry is left. The loop stops if the size does not change,
		// for example when back finished the activity or passed to the parent without popping,
		// which keeps it from looping forever.
		while ((size = NavigationStack.GetInstance().Size()) > 1) {
			this.onBackPressed();
			if (NavigationStack.GetInstance().Size() == size) {
				break;
			}
			}
		}
	}
	
	public void exitComponent() {
		NavigationStack.GetInstance().saveCurrentState();
		// CLEAR_TOP brings back the existing tab activity and removes the activities above it; the
		// database is released before this one finishes.
		Intent intent = new Intent(this, LancherTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		SQLiteImpl.release();
		finish();
	}
	@Override
	public void onBackPressed() {
		if(!isFinishing){ 
			if (mDualPane) {
				// With a homepage the minimum is 2, since the homepage sits above the first
				// fragment, unless only one entry exists. Example: a homepage and 2 entries finish
				// the activity, while 3 entries check whether NavigationStack has 2 entries, and
				// if not pop one level.
				int minCountHustory=1;
				if(isHomePage){
					minCountHustory = 2;
				}
				if(getSupportFragmentManager().getBackStackEntryCount() == 1 && isHomePage){
					minCountHustory = 1;
				}
				
				if(getSupportFragmentManager().getBackStackEntryCount() == minCountHustory){
					if(isOnlyVreaderApplication && getParent() != null){
						getParent().onBackPressed();
					}else{
						finish();
						isFinishing = true;
					}
				}
				else if(NavigationStack.GetInstance().Size()==minCountHustory){
					 if(isOnlyVreaderApplication){
					 getParent().onBackPressed();
				 }else{
					 SQLiteImpl.release();
					 pelsaTra_2.destroyInstance();
					 finish();
					 isFinishing = true;
	        	 }
				}else{
					 // The NavigationStack and the fragment back stack are popped together so they
					 // stay one step for one step.
					 NavigationStack.GetInstance().Pop();
					 NavigationStack.GetInstance().saveCurrentState();
					 if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						 getSupportFragmentManager().popBackStackImmediate();
					 }
			}
		} else {
					// On a single pane, one NavigationStack entry means the root, so the activity
					// finishes or passes back to the parent.
					if (NavigationStack.GetInstance() != null && NavigationStack.GetInstance().Size() == 1) {
					if(isOnlyVreaderApplication){
						getParent().onBackPressed();
					}else{
						finish();
						isFinishing = true;
						SQLiteImpl.release();
						pelsaTra_2.destroyInstance();
					}
				} else {
					NavigationStack.GetInstance().Pop();
					NavigationStack.GetInstance().saveCurrentState();
					// The last fragment is not popped, which would leave an empty frame; the
					// activity finishes instead.
					if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
						getSupportFragmentManager().popBackStackImmediate();
					} else {
							isFinishing=true;
							finish();
					}
				}
			}
		}
	}
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // 2014 is the request code checked for child activities. When a child returns
		 // NAVIGATE_TO_TOP and more than one entry remains, this activity pops its own entry and
		 // passes the result up. The chain stops at the activity where one entry is left.
		 if(requestCode == 2014 && resultCode == NAVIGATE_TO_TOP && NavigationStack.GetInstance().Size()>1){
			 Log.v("true", " NAVIGATE_TO_TOP");
			 	
				NavigationStack.GetInstance().Pop();	
				NavigationStack.GetInstance().saveCurrentState();
				setResult(NAVIGATE_TO_TOP);
				finish();
			  
		 }
	 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("vREader activty", "ondestroy");
	}
}
