/*
 * A grid adapter that builds one tile view per Component up front and returns those same views
 * from getView without recycling. Each tile is a vertical layout of an icon over a two-line
 * caption. The icon is sized from ApplicationPDB's icon width and given rounded corners. The
 * Component is stored as the tile's tag, and getComponetUid and getComponetType read it back by
 * position. Tiles are built once, so later changes to the list are not reflected.
 */
package zalnorix.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;

public class LibraryComponentAdapter extends BaseAdapter {
	private Context mContext;
    private ArrayList<Component> componetnArray;
    
	private Vector<View> views;	
	public LibraryComponentAdapter(Context c,ArrayList<Component>	componetList) {
		mContext = c;
		componetnArray = componetList;
        views = new Vector<View>();
        // A null list gives an empty adapter with a count of zero.
        if (componetnArray!=null) {
        	for (Component component : componetnArray) 
        		views.add(createView(component));
		}
	}
	
	
	private View createView(Component component) {
		LinearLayout rL = new LinearLayout(mContext);
		ImageView imageView = new ImageView(mContext);
		TextView tV = new TextView(mContext);
		RelativeLayout rLtext = new RelativeLayout(mContext);
		rL.setOrientation(LinearLayout.VERTICAL);
		rL.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		rL.setFocusable(false);
		// AbsListView params are used because the tile is returned directly to a list or grid
		// parent.
		AbsListView.LayoutParams layGrid = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.FILL_PARENT);
		rL.setLayoutParams(layGrid);
		LinearLayout.LayoutParams rLayout = new LinearLayout.LayoutParams(ApplicationPDB.getInstance(mContext).getWidthIcon(),ApplicationPDB.getInstance(mContext).getWidthIcon());
		rLayout.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(rLayout);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		rL.addView(imageView);
		LinearLayout.LayoutParams lL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lL.setMargins(0, 5, 0, 5);
		rLtext.setLayoutParams(lL);
		RelativeLayout.LayoutParams rLayoutText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLayoutText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayoutText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tV.setGravity(Gravity.CENTER);
		tV.setLayoutParams(rLayoutText);
		tV.setTextColor(mContext.getResources().getColor(R.color.lancherLibraryTextColor));
		tV.setTextSize(10F);
		tV.setLines(2);
		rLtext.addView(tV);
		rL.addView(rLtext);
		
		InputStream iconInputStream = component.getIconInputStream();
		Bitmap btmpImage=null;
		try {
			btmpImage = BitmapFactory.decodeStream(iconInputStream);
		} catch (OutOfMemoryError e2) {
				// On OutOfMemoryError the stream is reopened, because the first decode has already
				// read from it. It is then decoded with inSampleSize 4: a quarter of the width and
				// height, one sixteenth of the pixels. A second failure leaves the bitmap null.
				try {
					// CREATE  SMALL IMAGE
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 4;
					try {
						iconInputStream.close();
					} catch (Exception e3) {
					}
					iconInputStream = component.getIconInputStream();
					btmpImage = BitmapFactory.decodeStream(iconInputStream,new Rect(), opt); 
				} catch (OutOfMemoryError e) {
				}
		}
		
		try {
			iconInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or undecodable icon falls back to the app's icon drawable.
		if(btmpImage!=null)
			imageView.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
        else
        	imageView.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon)));

        // An empty UniqueID shows as a red frame in the icon's 5-pixel padding.
        if(component.UniqueID.length() ==0)
        	imageView.setBackgroundColor(Color.RED);
        
        tV.setText(component.componentName.trim());
        // Single-word names stay on one line. Calling setLines(2) afterwards keeps the caption two
        // lines tall, so tiles stay aligned.
        if(isSingleWord(component.componentName)){
			tV.setSingleLine();
			tV.setLines(2);
		}
		rL.setTag(component);
	    return rL;
	}

	@Override
	public int getCount() {
		return views!=null ? views.size() : 0;
	}
	public boolean isSingleWord(String str)
	{
		return(!str.trim().contains(" "));
		
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public String getComponetUid(int position) {
		return ((Component)views.get(position).getTag()).UniqueID;
	}
	
	public int getComponetType(int position) {
		return ((Component)views.get(position).getTag()).componentType;
	}
	
	
	
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
		 View v = null;
		if(position < views.size())
		   v=views.get(position);
	    return v;
	}

}
