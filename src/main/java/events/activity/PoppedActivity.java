/*
 * Base activity that installs a custom title bar and measures it. When allowCastomTitle is set,
 * onCreate requests the custom title feature. setTitle or setContentView then installs the title
 * layout once. The title height, plus the status bar after a delay, is used to publish the usable
 * display height in a shared static. popSomeActivity and onActivityResult close a chain of these
 * activities: each one finishes with RESULT_OK and leaves a decremented count in a static for the
 * activity below.
 */
package events.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pdfReader.bll.BaseStaticClass;

import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.BaseAppletActivity;

public class PoppedActivity extends BaseAppletActivity {
	
	/**
	 * When false, onCreate never requests the custom title and setContentView skips the delayed
	 * height measurement.
	 */
	protected boolean allowCastomTitle=true;
	/**
	 * True only while the feature was granted and its layout not yet installed; the first of
	 * setTitle or setContentView installs it and clears the flag.
	 */
	private boolean customTitleSupported ;
	private int heightOfTitle;
	private static int popCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 if (allowCastomTitle) {
			 // Must run before any content is set; the return value says whether the window
			 // accepted the custom title.
			 customTitleSupported =requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	 
		}
		 
	}
	
	@Override
	public void setTitle(CharSequence title) {
		 if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.event_titlebar);
			customTitleSupported=false;
		 }
		 
		 // Expects the event_titlebar layout to be in the window, as installed above or by an
		 // earlier call.
		 TextView textViewTitle = (TextView) findViewById(R.id.TextView01_TitleBar);
		 View paretTitleView=(ViewGroup)textViewTitle.getParent();
		 ((View)paretTitleView.getParent()).setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
		 textViewTitle.setText(title);
		  
		 heightOfTitle=0;
		 ViewGroup v1=(ViewGroup) findViewById(R.id.RelativeLayoutViewTitle);
		 View v2=(View) v1.getParent();
		 // Reset to 0 and then set to the raw layout height of the title's outer container,
		 // without the status bar.
		 heightOfTitle= v2.getLayoutParams().height;
		 
	}
 
	@Override 
	public void setContentView(int layoutResID) {
	    super.setContentView(layoutResID);
	    if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.event_titlebar);
			customTitleSupported=false;
		 }
	  
	    if (!allowCastomTitle) {
	    	return;
	    }
	    // Posted on the title view and run on the UI thread 2000 ms later, after the window has
	    // been laid out, so the visible display frame can be read.
	    findViewById(R.id.TextView01_TitleBar).postDelayed(new Runnable() {
	    	
			@Override
			public void run() { 
				int heightStatusBar=getStatusBarHeight();
				ViewGroup v1=(ViewGroup) PoppedActivity.this.findViewById(R.id.RelativeLayoutViewTitle);
				View v2=(View) v1.getParent();
				PoppedActivity.this.heightOfTitle= v2.getLayoutParams().height+ heightStatusBar;
				// Example: display height 800 with a 48 px title and 25 px status bar stores 800 -
				// 73 = 727.
				BaseStaticClass.displayHeght=PoppedActivity.this.getWindowManager().getDefaultDisplay().getHeight()-heightOfTitle;
			}		 
		},2000); 
		 // Immediate title-only height; the delayed runnable later overwrites it with the status
		 // bar included.
		 ViewGroup v1=(ViewGroup) findViewById(R.id.RelativeLayoutViewTitle);
		 View v2=(View) v1.getParent();
		 heightOfTitle= v2.getLayoutParams().height;
	} 
	
	public int getStatusBarHeight() {
		 
		   Rect rectangle= new Rect();
		   Window window= getWindow();
		   window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		   // The top of the visible display frame is the space taken by the status bar when it is
		   // shown.
		   return rectangle.top;
	}
	
	public int getHeightOfTitle() {
		return heightOfTitle;
	} 
	
	/**
	 * Example: 3 sets popCount to 2 and finishes. Each PoppedActivity below that started the next
	 * one for a result gets RESULT_OK and calls this with the count, so three close; 0 stops the
	 * chain.
	 */
	public void popSomeActivity(int i) {
		if (i>0) {
		     popCount=i-1;
		    setResult(RESULT_OK);
		     finish();
		}
	}
	

	@Override
	public boolean onSearchRequested() {
		// Returning false disables the search key for these activities.
		return false;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,   Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			popSomeActivity(popCount);
		}
	}
	
 	 
}
