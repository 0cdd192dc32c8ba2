/*
 * Builds one CoverView for each issue key whose cover image exists on disk, sizes it from the
 * screen, and serves these views as gallery items. The constructor decodes only each image's
 * bounds, then lets getImage choose the width, height and sample size. setZoomForCover enlarges
 * the cover tagged with a given id and marks it zoomed. dismisZoomForCover shrinks every marked
 * cover back and clears its mark when the animation ends. destroy sets the destroyed flag and asks
 * each cover to recycle its data.
 */
package pdfReader.bll;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import pdfReader.controls.issue.JRIssue;
import pdfReader.controls.issue.JRManager;
import pdfReader.views.CoverView;

public class GalleryAdapter extends AbstractAdapter {

	
	/**
	 * Keyed by issue id in the manager's order; only the outer keys are read here.
	 */
	private LinkedHashMap<String,LinkedHashMap<String,ArrayList<JRIssue> >> map;
	private boolean destroyed=false;
	
	
	
	
	public GalleryAdapter(Context context)
	{
		Display display=((Activity)context).getWindowManager().getDefaultDisplay();
		map=JRManager.getInstance().getTreeMapCover();		
		views=new ArrayList<View>();
	
		
		if (map!=null)
		{	
			
			Iterator<String> keys = map.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				File coverFile=JRManager.getInstance().coverFile(key);
				if (coverFile.exists())
				{
					BitmapFactory.Options opt=new BitmapFactory.Options();
					// A bounds-only decode fills outWidth and outHeight without allocating any
					// pixels.
					opt.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(coverFile.getAbsolutePath(), opt);
					Image image=getImage(display,opt);
					
					opt=new BitmapFactory.Options();
					opt.inJustDecodeBounds=false;
					opt.inSampleSize=image.simpleSize;
					
					
					
					CoverView viewCover=new CoverView(context,coverFile,image.width);
					
					// The height is one and a half times the scaled image height, e.g. 300 becomes
					// 450.
					viewCover.setLayoutParams(new Gallery.LayoutParams(image.width, image.height+image.height/2));
					viewCover.setTag(key);
					// Covers that report themselves empty are skipped, so gallery positions count
					// only the covers that were added.
					if (viewCover.isNotEmpty())
						views.add(viewCover);
				}
				
			}
		}
	}
	
	public boolean isDestroyed() {
		return destroyed;
	}
	public void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}
	
	public static class Image
	{
	  public int height;
	  public int getHeight() {
		return height;
	}
	public int width;
	  public int simpleSize;
	}
	public static Image getImage(Display display,BitmapFactory.Options opt ) {
		Image image=new Image();
		// On a 480x800 portrait screen the width is 240. On an 800x480 landscape screen it is
		// 480/3 = 160. A 600x900 cover at width 240 gets height 360 and simpleSize 600/240 = 2, by
		// integer division. When bounds decoding fails, outWidth is 0 and the height stays 0.
		image.width = display.getWidth()/2;
		if(display.getWidth()>display.getHeight())
			image.width=display.getHeight()/3;
		
		if (opt.outWidth>0)
		  image.height=(int)(image.width*(opt.outHeight/(1.0f*opt.outWidth)));
		
		if (opt.outWidth>image.width)
		{
		 image.simpleSize=opt.outWidth/image.width;
		}
		return image;
	  }
		   
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return views.get(position);
	}

	public void setZoomForCover(String uniqID) {
		for (int i=0;i<views.size();i++)
		{	
			// The tag is the issue key, and only the first matching cover is zoomed.
			if (views.get(i).getTag().toString().equals(uniqID))
			{				
			 // The view scales from 1 to 1.5 about its centre, and fill-after keeps the enlarged
			 // size once the 100 ms animation ends.
			 ScaleAnimation scaleAnimation=new ScaleAnimation(1,1.5f,1,1.5f,views.get(i).getLayoutParams().width/2,views.get(i).getLayoutParams().height/2);
			 scaleAnimation.setFillEnabled(true); 
			 scaleAnimation.setFillAfter(true);
			 scaleAnimation.setDuration(100);		
			 ((CoverView)views.get(i)).startAnimation(scaleAnimation);
			 ((CoverView)views.get(i)).setInZoomMode(true);
			 break;
			}
		}
	}
	
	public void dismisZoomForCover() {
		for (int i=0;i<views.size();i++)	
		{	
			CoverView coverView=(CoverView) views.get(i);
			// Only covers flagged by setZoomForCover are animated back.
			boolean  isScaled=coverView.isInZoomMode();
			if (isScaled)
			{				
			 ScaleAnimation scaleAnimation=new ScaleAnimation(1.5f,1,1.5f,1,coverView.getLayoutParams().width/2,coverView.getLayoutParams().height/2);
			 scaleAnimation.setFillEnabled(true); 
			 scaleAnimation.setFillAfter(true);
			 scaleAnimation.setDuration(100);		 
			 
			 
			 scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The zoom flag is cleared only when the animation ends, so a second dismiss
					// call before then starts the shrink again.
					coverView.setInZoomMode(false);
					coverView.clearAnimation();
				}
			});	
			 coverView.startAnimation(scaleAnimation);
			 coverView.startAnimation(scaleAnimation);
		
			}
		}
	}
	
	public void destroy() {
		destroyed=true;
		for (int i=0;i<views.size();i++)	
		{	
			CoverView coverView=(CoverView) views.get(i);
			coverView.recycleData();		
		}
	}
}
