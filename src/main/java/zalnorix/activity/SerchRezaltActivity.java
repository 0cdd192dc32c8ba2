/*
 * Shows the search hits of one component, whose UniqueID arrives in the componentUid intent extra.
 * The hits appear as an alphabetical list with a first-letter section index for fast scrolling.
 * onCreate takes that component's list from SearchManager's grouped results and hands it to
 * SearchRezaltAdapter, whose constructor sorts it and builds the sections through process().
 * Clicking a row runs the result through the grandparent activity, as SearchActivity does for
 * quick results.
 */
package zalnorix.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import zalnorix.asge.activity.R;
import zalnorix.bll.SectionBaseAdapter;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.search.SearchManager;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;

/**
 * Rezalt of one component, and we show items in list by first letter
 */
public class SerchRezaltActivity extends ListActivity
{
	SearchRezaltAdapter searchAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requires the componentUid extra set by SearchActivity and a grouped result for that
		// component. The list reference is handed to the adapter without copying.
		String uniqID = this.getIntent().getExtras().getString("componentUid");
		Component component = TargetFactory.getInstance().getComponentFactory().getComponetByUID(uniqID);
		this.setTitle(component.componentName);

		List<SearchResultItem> serchComponetRezalt = SearchManager.getInstance().getSearchResultGroupedComponent().get(component);
		searchAdapter = new SearchRezaltAdapter(this.getParent(), serchComponetRezalt);
		setListAdapter(searchAdapter);
		getListView().setFastScrollEnabled(true);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		this.getWindow().setBackgroundDrawableResource(R.color.lantherViewBg);
		this.getListView().setScrollbarFadingEnabled(true);
		getListView().setBackgroundResource(R.color.lantherViewBg);
		// The divider uses the background color at 1 pixel height, so rows are separated by a thin
		// band of background color.
		getListView().setCacheColorHint(Color.WHITE);
		getListView().setDividerHeight(1);
		ColorDrawable sage = new ColorDrawable(this.getParent()
				.getResources().getColor(R.color.lantherViewBg));
		getListView().setDivider(sage);
	}

	public boolean onSearchRequested()
	{
		// Returning false leaves the search key unhandled on this screen.
		return false;
	}

	/**
	 * Entry point for search dwetail item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// getItem indexes the list that process() sorted, so the position matches the row as
		// drawn.
		SearchResultItem rezalt = (SearchResultItem) searchAdapter.getItem(position);
		rezalt.getRunSearchComponent(this.getParent().getParent());
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * This set adapter is based on SectionBaseAdapter class
	 */
	static class SearchRezaltAdapter extends SectionBaseAdapter
	{
		private LayoutInflater mInflater;
		private List<SearchResultItem> vSearchResult;

		/**
		 * Constructor
		 * @param context context
		 * @param vSearchResult search result vector
		 */
		public SearchRezaltAdapter(Context context, List<SearchResultItem> vSearchResult)
		{
			this.mInflater = LayoutInflater.from(context);
			this.vSearchResult = vSearchResult;

			this.process();
		}

		public int getCount()
		{
			return this.vSearchResult.size();
		}

		public Object getItem(int position)
		{
			return this.vSearchResult.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see zalnorix.bll.SectionBaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lancher_search_list_item_layout, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textSerchRezalt);
				holder.text.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));
				// The layout's own padding is captured once per created row. A recycled row that
				// regains a description can then restore it after the no-description branch
				// overwrote it.
				holder.textPadding = new int[] { holder.text.getPaddingLeft(), holder.text.getPaddingTop(),
						holder.text.getPaddingRight(), holder.text.getPaddingBottom() };
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setVisibility(View.GONE);
				holder.textDescription = (TextView) convertView.findViewById(R.id.textDetailDescription);
				holder.textDescription.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchResultItem serchRez = this.vSearchResult.get(position);
			holder.text.setText(serchRez.getTitle());
			if (serchRez.getDescription().length() > 0) {
				holder.textDescription.setText(serchRez.getDescription());
				holder.textDescription.setVisibility(View.VISIBLE);
				holder.text.setPadding(holder.textPadding[0], holder.textPadding[1], holder.textPadding[2], holder.textPadding[3]);
			} else {
				holder.textDescription.setVisibility(View.GONE);
				// Without a description the title gets a fixed 5, 5, 0, 5 padding in place of the
				// layout padding.
				holder.text.setPadding(5, 5, 0, 5);
			}

			return convertView;
		}

		public int getSectionForPosition(int position)
		{
			// Titles must be non-empty. The binary search needs sections in case-insensitive ascending
			// order; process() adds letters in the order of the sorted titles.
			return Arrays.binarySearch(this.sections, this.vSearchResult.get(position).getTitle().substring(0, 1).toUpperCase(), String.CASE_INSENSITIVE_ORDER);
		}

		static class ViewHolder
		{
			TextView text;
			TextView textDescription;
			ImageView icon;
			int[] textPadding;
		}

		/*
		 * (non-Javadoc)
		 * @see zalnorix.bll.SectionBaseAdapter#process()
		 */
		public void process()
		{
			// Sorting first is required. Sections are collected in order of first appearance, so
			// they come out in ascending case-insensitive order for getSectionForPosition's binary
			// search. Example: titles banana, Apple, avocado sort to Apple, avocado, banana,
			// giving positions A=0 and B=2 and sections [A, B].
			Collections.sort(this.vSearchResult, new Comparator<SearchResultItem>()
			{
				public int compare(SearchResultItem object1, SearchResultItem object2)
				{
					return object1.getTitle().compareToIgnoreCase(object2.getTitle());
				}
			});

			this.positions = new HashMap<String, Integer>(30);
			ArrayList<String> helper = new ArrayList<String>(30);
			String letter;
			int pos = 0;
			for (pos = 0; pos < this.vSearchResult.size(); pos++) {
				letter = this.vSearchResult.get(pos).getTitle().substring(0, 1).toUpperCase();
				// Only the first title with each letter is recorded, and its index is where that
				// section starts.
				if (positions.get(letter) == null) {
					this.positions.put(letter, pos);
					helper.add(letter);
				}
			}

			this.sections = new String[helper.size()];
			for (pos = 0; pos < helper.size(); pos++) {
				this.sections[pos] = helper.get(pos);
			}

		}
	}
}
