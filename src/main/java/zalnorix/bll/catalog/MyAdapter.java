/*
 * Feeds the category's RowItems to a list view, one row per item, with the item's position as its
 * id. getView fills a recycled or newly inflated row with the title and asks the shared
 * ImageLoader, fetched from ApplicationPDB in the constructor, to show the icon.
 */
package zalnorix.bll.catalog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.ImageLoader;

/**
 * The products of a category: name and icon, the icons loaded by the application's ImageLoader.
 * The context must be an Activity.
 */
public class MyAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<RowItem> rowItems;
	private final ImageLoader loader;

	public MyAdapter(Context context, ArrayList<RowItem> rowItems) {
		this.context = context;
		this.rowItems = rowItems;
		this.loader = ApplicationPDB.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused: a convertView keeps its old text and icon until the lines below
		// overwrite them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lancher_catalog_list_item_icon_text, parent, false);
		}
		RowItem item = rowItems.get(position);
		((TextView) convertView.findViewById(R.id.text)).setText(item.getTitle());
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		// The tag is set to the row's icon URL on every call, before DisplayImage, so a recycled
		// view always carries its current row's URL.
		icon.setTag(item.getIcon());
		// The cast throws ClassCastException when the adapter was built with a Context that is not
		// an Activity.
		loader.DisplayImage(item.getIcon(), (Activity) context, icon);
		return convertView;
	}

	/** Drops the icons still waiting to load. */
	public void destroy() {
		loader.CleanPhotoQ();
	}
}
