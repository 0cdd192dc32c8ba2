/*
 * Inflates one list row per issue up front and fills in its cover, title, description, blurb and
 * formatted date. Each row is tagged with its issue. getView returns the prebuilt row and ignores
 * convertView. getCount equals the issue count, which is zero for a null list.
 */
package pdfReader.bll;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pdfReader.controls.issue.JRIssue;

import zalnorix.asge.activity.R;

public class JRListAdapter extends BaseAdapter implements ListAdapter {

	View[] views;
	
	public JRListAdapter(ArrayList<JRIssue> issue,Context context)
	{
		if (issue!=null)
		{	
		views=new View[issue.size()];		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i=0;i<views.length;i++)
		{
			views[i]=new View(context);
			views[i]=vi.inflate(R.layout.pdfreader_index_list_item, null, false);
			TextView date=(TextView) views[i].findViewById(R.id.TextViewDate);
			ImageView cover=(ImageView) views[i].findViewById(R.id.cover);
			TextView title=(TextView) views[i].findViewById(R.id.TextViewTitle);
			TextView description =(TextView) views[i].findViewById(R.id.TextViewdescription);
			TextView blorb=(TextView) views[i].findViewById(R.id.TextViewBlurb);
			try {
				// Decoding a full-size cover can exhaust memory. The error is caught, and the row
				// is then shown without a cover.
				cover.setImageBitmap(BitmapFactory.decodeFile(issue.get(i).getCover().getPath()));
				} 
			catch (OutOfMemoryError e3) {
				cover.setImageBitmap(null);
			}
			title.setText(issue.get(i).getTitle());
			description.setText(issue.get(i).getDescription());
			// getBlurb must not return null. An empty blurb is set to GONE so it takes up no space
			// in the row.
			if (issue.get(i).getBlurb().length()>0)				
				 blorb.setText(issue.get(i).getBlurb());			
			else 
				blorb.setVisibility(View.GONE);
			
			
			
			date.setText(DateFormat.format(issue.get(i).getDateFormat(), issue.get(i).getDate()));
			// getItem always returns null, so the JRIssue tag is how callers get an issue back
			// from its row.
			views[i].setTag(issue.get(i));
		}
		}else
		{	
			views = new View[0];
		}
	}
	@Override
	public int getCount() {		
		return views.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views[position];
	}
	
	

}
