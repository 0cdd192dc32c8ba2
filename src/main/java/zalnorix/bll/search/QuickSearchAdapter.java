/*
 * Binds SearchResultItem rows into a list, inflating one row layout per new view and caching its
 * child views in a ViewHolder stored as the view's tag. Each bind centres the title vertically and
 * hides the description line. It decodes the component's icon stream into a rounded bitmap, or
 * falls back to the app icon. A click on the row runs the bound item's search component.
 */
package zalnorix.bll.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Collection;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class QuickSearchAdapter extends ArrayAdapter<SearchResultItem> {

	private LayoutInflater mInflater;
	private Context mContext;

	public QuickSearchAdapter(Context context,
			int textViewResourceId) {

		super(context, textViewResourceId);

		mContext = context;

		if (mInflater == null)
			mInflater = LayoutInflater.from(context);
	}

	/**
	 * ArrayAdapter.addAll exists only from API 11, so older devices add the items one at a time.
	 */
	public void addAll(Collection<? extends SearchResultItem> collection) {

		if (Build.VERSION.SDK_INT >= 11)
			super.addAll(collection);
		else
			for (SearchResultItem object : collection) {
				super.add(object);
			}

	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the data changes.
		return position;
	}

	public class ViewHolder {
		TextView text;
		TextView textDescription;
		ImageView icon;
		public SearchResultItem searchResultItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(
					R.layout.lancher_search_list_item_layout, null);

			holder.text = (TextView) convertView
					.findViewById(R.id.textSerchRezalt);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			holder.text.setTextColor(convertView.getContext().getResources()
					.getColor(R.color.lancherTextColor));

			holder.textDescription = (TextView) convertView
					.findViewById(R.id.textDetailDescription);
			holder.textDescription.setTextColor(convertView.getContext()
					.getResources().getColor(R.color.lancherTextColor));

			convertView.setTag(holder);

		} else {
			// set the cached holder (ViewHolder) which holds the reference to
			// the views
			holder = (ViewHolder) convertView.getTag();

		}

		SearchResultItem serchRez = getItem(position);

		// The holder keeps the bound item, so the click listener reads the holder from the view's
		// tag and runs the item shown at click time, even after the view is recycled.
		holder.searchResultItem = serchRez;

		holder.text.setText(serchRez.getTitle());
		// The description text is still filled in, although the line is hidden a few steps below.
		holder.textDescription.setText(serchRez.getComponent().componentName
				+ " - " + serchRez.getDescription());

		// addRule edits the title's existing layout params in place; repeating it on every bind
		// leaves the same rule set.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.text
				.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.textDescription.setVisibility(View.GONE);
		
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

		convertView.findViewById(R.id.rl_layout).setLayoutParams(
				params);

		// The icon stream is decoded again on every bind and closed afterwards; any exception from
		// close is printed and ignored.
		InputStream is = holder.searchResultItem.getComponent()
				.getIconInputStream();
		Bitmap btmpImage = null;
		btmpImage = BitmapFactory.decodeStream(is);

		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decode leaves btmpImage null, and the default app icon is shown instead.
		if (btmpImage != null)
			holder.icon.setImageBitmap(ApplicationPDB
					.getRoundedCornerBitmap(btmpImage));
		else
			holder.icon.setImageBitmap(BitmapFactory.decodeResource(convertView
					.getContext().getResources(), R.drawable.icon));

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ViewHolder holdr = (ViewHolder) v.getTag();

				holdr.searchResultItem.getRunSearchComponent(mContext);

			}
		});
		return convertView;
	}
}
