/*
 * Builds every list row up front in the constructor: a header with the start address, one row per
 * section, and a footer with the end address. Each section row shows a 1-based number, the
 * instructions rendered from HTML, and its start point as "longitude,latitude". getView returns
 * these prebuilt views and ignores convertView, so all rows stay in memory and none are recycled.
 * Example: three sections give getCount() = 5.
 */
package melriVo;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import route.Section;

import zalnorix.asge.activity.R;

public class MapListAdapter extends BaseAdapter {
	private ArrayList<View> viewArray = new ArrayList<View>();


	public MapListAdapter(final Context mContext) {
		
		ViewGroup itemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.findado_map_list_header,
									null, false);
					
		TextView headerView = (TextView) itemView.findViewById(R.id.Header);
		
		headerView.setText(WizMapActivityV2.mStartAdress);
		viewArray.add(itemView);
		if(WizMapActivityV2.listSection!=null)
		for (int i = 0; i < WizMapActivityV2.listSection.size(); i++) {
			
			itemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.findado_map_list_row,
					null, false);
			final RelativeLayout Row = ( RelativeLayout) itemView.findViewById(R.id.ROW);
			final TextView numberText = (TextView) itemView.findViewById(R.id.Num);
			final TextView comandText = (TextView) itemView.findViewById(R.id.Comand);
			final TextView coordText = (TextView) itemView.findViewById(R.id.Coord);
			
			numberText.setText(Integer.toString(i+1));
			
			final Section section = WizMapActivityV2.listSection.get(i);
			comandText.setText(Html.fromHtml(section.instructions));
			// The text shows longitude first, while the tag below stores a LatLng in latitude,
			// longitude order.
			coordText.setText(Double.toString(section.startLongitude)+"," +Double.toString(section.startLatitude));
		 
			coordText.setTag(new LatLng(section.startLatitude, section.startLongitude));
			
			// A tap stores the row's coordinate in the hosting MapListActivity and switches back
			// to the map; the casts need mContext to be that activity.
			Row.setOnClickListener(new View.OnClickListener() {
			       @Override
			       public void onClick(View v) {
			            ((MapListActivity)mContext).newCoord = (LatLng) coordText.getTag();
			            ((MapListActivity)mContext).MapButn_click(v);
			      }
			 });
			viewArray.add(itemView);
			
		}
		 itemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.findado_map_list_header,
				null, false);
		TextView endAddress = (TextView) itemView.findViewById(R.id.Header);
		endAddress.setText(WizMapActivityV2.mEndAdress);
		
		viewArray.add(itemView);
	}
	

	@Override
	public int getCount() {
		return viewArray.size();
	}

	@Override
	public Object getItem(int position) {
		return viewArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return viewArray.get(position);
	}
}
