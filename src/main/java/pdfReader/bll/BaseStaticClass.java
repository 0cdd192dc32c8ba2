/*
 * Holds process-wide static state for the reader screen: display size and orientation, the
 * document folder path and a page count. initComponent resets the page count, refreshes the
 * display values and takes the title and folder path from the launching bundle. getPathToDocument
 * reads that path later, so initComponent must have run with a bundle that carries it.
 * setFullscreen requests a window feature, so Android requires it to run before the activity sets
 * its content view.
 */
package pdfReader.bll;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.io.File;

import pdfReader.activity.PoppedActivity;

public class BaseStaticClass {
	public static String baseComponentPath=null;
	public static int displayWidth =0;
	public static int displayHeght =0;
	public static int displayOrientation =0;
	public static String baseJReaderPath =null;
	public static String curruntPDFdocument=null;
	public static int documentPageCount=0;
	
	
	public static void initComponent(Activity mActivity,Bundle bundel) {
		initDisplayProperty(mActivity);

		// The count is reset on every init so that a count left from an earlier document does not
		// carry over.
		documentPageCount=0;
		if(bundel!=null)
		{
			mActivity.setTitle(bundel.getString("name"));
			baseJReaderPath=bundel.getString("jReaderComponentPath");
		}
	}
	
	public static void initDisplayProperty(Activity mActivity) {
		Display display = mActivity.getWindowManager().getDefaultDisplay(); 
		// The activity must be a PoppedActivity, or this cast throws ClassCastException.
		// Subtracting its title height makes displayHeght the area below the title, e.g. 800 minus
		// 50 gives 750.
		displayHeght = display.getHeight()-((PoppedActivity)mActivity).getHeightOfTitle();
		displayWidth =display.getWidth();
		Configuration config = mActivity.getResources().getConfiguration();
		displayOrientation = config.orientation;

	}
	
	public static void setFullscreen(Activity actyvity) {
		actyvity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		actyvity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
			Display display = actyvity.getWindowManager().getDefaultDisplay(); 
			  // small screens are locked to portrait
			  if(display.getWidth()<600)
				  actyvity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
	
	}
	
	

	public static String getPathToDocument() {
		
		// mkdirs creates any missing parent folders on first use. A null baseJReaderPath makes the
		// File constructor throw NullPointerException.
		if (!new File(baseJReaderPath).exists())
			new File(baseJReaderPath).mkdirs();
		return baseJReaderPath;
	}
}
