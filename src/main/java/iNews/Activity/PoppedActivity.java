/*
 * Base activity that puts a custom title bar on the window, records the title-bar height and the
 * display height left below it, disables search and closes a chain of activities. onCreate
 * requests the custom title feature before any content is set; whichever of setContentView or
 * setTitle runs first installs the title layout and clears the flag so it happens once.
 * popSomeActivity and onActivityResult share the static popCount to finish several stacked
 * activities in turn.
 */
package iNews.Activity;

import android.app.Activity;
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

public class PoppedActivity extends BaseAppletActivity 
{
	private boolean customTitleSupported;
	private int heightOfTitle;
	protected boolean allowCastomTitle = true;
	/**
	 * Shared by all instances: how many more activities still have to close as RESULT_OK passes
	 * down the stack.
	 */
	private static int popCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(allowCastomTitle)
		{
			// Must be requested before setContentView; a subclass can turn this off by setting
			// allowCastomTitle to false first.
			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}
	@Override
	public void setTitle(CharSequence cs) 
	{
		if(customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
			customTitleSupported = false;
		}
		TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		View paretTitleView = (ViewGroup)titleTextView.getParent();
		((View)paretTitleView.getParent()).setBackgroundResource(R.drawable.lancher_tab_gradient_bg);
		titleTextView.setText(cs);
		heightOfTitle = 0;
		heightOfTitle = ((ViewGroup)((ViewGroup)titleTextView.getParent()).getParent()).getLayoutParams().height; 
	}
	
	@Override
	public void setContentView(int layoutResID) 
	{
		super.setContentView(layoutResID);
		if(customTitleSupported)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
			customTitleSupported = false;
		}
		final TextView titleTextView = (TextView) findViewById(R.id.TextView01_TitleBar);
		// After 2000 ms the height is recomputed with the status bar included and stored as
		// display height minus that total; e.g. 800 − (50 + 25) = 725. Until then heightOfTitle
		// holds only the title bar's height.
		titleTextView.postDelayed(new Runnable()
		{
			public void run() 
			{
				int statusBarHeight = getStatusBarHeight();
				heightOfTitle = ((ViewGroup)((ViewGroup)titleTextView.getParent()).getParent()).getLayoutParams().height+statusBarHeight; 
				BaseStaticClass.displayHeght = getWindowManager().getDefaultDisplay().getHeight()-heightOfTitle;
			}
		}, 2000);
		heightOfTitle = ((ViewGroup)((ViewGroup)titleTextView.getParent()).getParent()).getLayoutParams().height;

		
	}
	public int getStatusBarHeight()
	{ 
	      Rect r = new Rect();
	      Window w = getWindow();
	      w.getDecorView().getWindowVisibleDisplayFrame(r);
	      // The top of the visible display frame is the space taken by the status bar.
	      return r.top; 
	}
	public int getHeightOfTitle()
	{
		return heightOfTitle;
	}

	@Override
	public boolean onSearchRequested() 
	{
		return false;
	}
	/**
	 * Method close activity z-times, where z=count
	 * @param count
	 */
	public void popSomeActivity(int count)
	{
		// Example: popSomeActivity(2) sets popCount to 1 and finishes; the caller's
		// onActivityResult calls popSomeActivity(1), which sets 0 and finishes; the next caller
		// calls popSomeActivity(0), which does nothing.
		if (count>0)
		{
			popCount = --count;
			/* the calling activity receives RESULT_OK in onActivityResult and keeps popping */
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// This only runs in activities that started a child with startActivityForResult; any
    	// RESULT_OK from a child, whatever its requestCode, continues the chain with the current
    	// popCount.
    	if (resultCode == Activity.RESULT_OK)
    	{
    		popSomeActivity(popCount);
    	}
    }
}
