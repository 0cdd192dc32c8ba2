/*
 * Provides a search screen hosted inside a parent BaseActivityStack. The user types text, picks a
 * search type in the spinner and starts a search through the shared SearchManager singleton, then
 * sees either per-component result counts or a flat quick-result list. The activity is
 * SearchManager's listener only between onResume and onStop, so onSearchStart and onSearchFinished
 * swap in the right adapter, fill it and show or hide the progress dialog. Because SearchManager
 * outlives the activity, onCreate rebuilds the spinner, text and list from its stored type, params
 * and results, and onBackPressed destroys it. Row clicks either run a quick result or push
 * SerchRezaltActivity for one component.
 */
package zalnorix.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.search.SearchManager;
import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;
import zalnorix.controls.EditTextClerable;
import zalnorix.lancher.activity.BaseActivityStack;

public class SearchActivity extends ListActivity implements SearchManager.OnSearchInComponentListner
{
	private EditTextClerable editTextSearch = null;
	private SearchManager searchManager;
	/**
	 * Created once with the parent context and reused for every search. It is shown on search
	 * start, only hidden on finish, and dismissed in onDestroy; cancelling it also stops the
	 * running search task.
	 */
	private ProgressDialog progressDialog = null;
	private Spinner spiner_SearchTypes;


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * this method create view for this activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflated from the parent activity's context, as are the dialog, spinner adapter and list
		// adapters, because this activity runs embedded in the BaseActivityStack.
		View viewToLoad = LayoutInflater.from(this.getParent())
				.inflate(R.layout.lancher_search_layout, null);
		searchManager = SearchManager.getInstance();
		// Making the root focusable in touch mode and requesting focus puts initial focus on the
		// root rather than on the edit field.
		viewToLoad.setFocusableInTouchMode(true);
		this.setContentView(viewToLoad);
		viewToLoad.requestFocus();
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setMessage(getString(R.string.search_title_Searching));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, for example with the back key, stops the background
				// search as well as closing the dialog.
				searchManager.stopSearchTask();
				dialog.dismiss();
			}
		});
		spiner_SearchTypes = (Spinner) this
				.findViewById(R.id.SearchType_spinner_menu_mode);

		editTextSearch = (EditTextClerable) this
				.findViewById(R.id.EditTextClerableSearch);
		editTextSearch.setHint(R.string.search_hint_search);

		editTextSearch
				.setListenerLeft(new EditTextClerable.ListenerLeftButtonClick() {

					public void onClick(View v) {
						searchOnClick();
					}
				});

		// Clearing the text stops any running search; the current result list is left as it is.
		editTextSearch.setListenerRight(new EditTextClerable.ListenerRightButtonClick() {

			public void didClearText() {
				SearchManager.getInstance().stopSearchTask();
			}
		});

		editTextSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.v("OnEditorAction", "action" + actionId);
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideVirtualKayBord(v);
					searchOnClick();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search starts.
				return false;
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this.getParent(), R.array.SearchTypes,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiner_SearchTypes.setAdapter(adapter);
		spiner_SearchTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// Spinner positions map to search types in the order of
						// R.array.SearchTypes. onCreate later restores the selection with
						// getSearchType().ordinal(), so the round trip gives back the same type
						// only while the enum ordinals match positions 0 to 3. Any other position
						// leaves the type unchanged.
						switch (arg2) {
							case 0:
								searchManager.setSearchType(SearchParams.SearchType.SearchTypeAll);
								break;
							case 1:
								searchManager.setSearchType(SearchParams.SearchType.SearchTypeAny);
								break;
							case 2:
								searchManager.setSearchType(SearchParams.SearchType.SearchTypeExact);
								break;
							case 3:
								searchManager.setSearchType(SearchParams.SearchType.SearchTypeQuick);
								break;
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		getListView().setFastScrollEnabled(true);
		// A search started before this activity was recreated may still be running, so the dialog
		// is shown again; onSearchFinished hides it once this activity is the registered listener.
		if (searchManager.getSearchingState() == SearchManager.SearchingState.Searching) {
			progressDialog.show();
		}
		// A non-null search type means the singleton still holds an earlier search. The spinner,
		// text and list are rebuilt from it in place of saved instance state, which
		// onSaveInstanceState never writes.
		if (searchManager.getSearchType() != null) {
			spiner_SearchTypes
					.setSelection(searchManager.getSearchType().ordinal());
			if (searchManager.getSearchParams() != null)
				editTextSearch.setText(searchManager.getSearchParams()
						.getSearchString());
			if (!searchManager.getSearchType().equals(
					SearchParams.SearchType.SearchTypeQuick)) {
				// Components view: the keys of the grouped map are the components with hits, and
				// each row's count is read from the same map in getView.
				setListAdapter(new ComponentsSearchAdapter(getParent(), android.R.layout.simple_list_item_1));
				if (searchManager.getSearchResultGroupedComponent() != null) {
					List<Component> componentsSearchedList = new ArrayList<Component>(
							searchManager.getSearchResultGroupedComponent().keySet());
					if (componentsSearchedList != null)
						((ComponentsSearchAdapter) getListAdapter()).addAll(componentsSearchedList);
				}
			} else {
				// Quick view: results go through setQuickSearchResaltList, which needs the stored
				// search params to be set for its prefix grouping.
				setListAdapter(new QuickSearchAdapter(getParent(), android.R.layout.simple_list_item_1));
				if (searchManager.getSearchResultItems() != null) {
					setQuickSearchResaltList(searchManager.getSearchResultItems());
				}
			}
		}
	}

	/**
	 * Create new activity on Base top activity stack when we push over it
	 */
	@Override
	public void startActivity(Intent intent) {
		((BaseActivityStack) getParent()).push(String.valueOf(new Random().nextInt()), intent);
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered on resume and cleared on stop, so search callbacks reach this activity only
		// while it is started; callbacks fired while it is stopped are not delivered here.
		if (searchManager != null)
			searchManager.setOnSearchInComponentListner(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		if (searchManager != null)
			searchManager.setOnSearchInComponentListner(null);

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.i("Search activity on destroy", "destroy");
		// Dismissing here releases the dialog window, which onSearchFinished only hides.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Moves focus to the decor view each time the activity starts, so the search field is
		// again not focused on return.
		this.getWindow().peekDecorView().setFocusableInTouchMode(true);
		this.getWindow().peekDecorView().requestFocus();

	}

	public void hideVirtualKayBord(View v)
	{
		InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Overrides the default search-key handling, which would open the system search UI; returning
	 * true reports the request as handled without launching anything.
	 */
	public boolean onSearchRequested()
	{
		return true;
	}

	/**
	 * Saves nothing and skips the superclass call, so the framework keeps no view state; onCreate
	 * restores from SearchManager instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	public void onBackPressed()
	{
		// The singleton is destroyed before leaving, because onCreate treats whatever it still
		// holds as state to restore.
		SearchManager.destroy();
		super.onBackPressed();
	}

	/**
	 * Entry point for search result list clicks
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// The row tag is a QuickSearchAdapter or ComponentsSearchAdapter holder depending on the
		// adapter that built the row. Quick results run through the grandparent activity; component rows open
		// the per-component detail.
		if (v.getTag() instanceof QuickSearchAdapter.ViewHolder) {
			SearchResultItem rezalt = ((QuickSearchAdapter.ViewHolder) v.getTag()).searchResultItem;
			rezalt.getRunSearchComponent(this.getParent().getParent());
		}
		else {
			// Any other tag is taken to be a ComponentsSearchAdapter holder, whose component field
			// is set on every bind in getView.
			Component comp = ((ComponentsSearchAdapter.ViewHolder) v.getTag()).component;
			this.startSearchResaltDetailActivity(comp);
		}
	}

	/**
	 * Trims the string and collapses runs of spaces into a single space
	 * @param word
	 * @return this is finaly string wich must be search
	 */
	public String trimString(String word)
	{
		// Example: "  to   be " trims to "to   be", and the loop keeps a space only when the last
		// kept character is not a space, giving "to be". Only the space character is collapsed, so
		// tabs inside the text stay. Empty or all-space input returns an empty string.
		String trimString = word.toString().trim();
		if (trimString.length() > 0) {
			String newString = "";
			for (int i = 0; i < trimString.length(); i++) {
				char charCurrent = trimString.charAt(i);
				if (newString.length() > 0 && newString.charAt(newString.length() - 1) == ' ' && charCurrent == ' ')
					continue;

				newString += charCurrent;
			}
			trimString = newString;
		}
		return trimString;
	}

	private void startSearchResaltDetailActivity(Component comp)
	{
		// The component's UniqueID travels as the componentUid extra, which SerchRezaltActivity
		// uses to look the component up. The startActivity called here is this class's override,
		// which pushes the intent onto the BaseActivityStack.
		Intent intent = new Intent(getParent(), SerchRezaltActivity.class);
		intent.putExtra("componentUid", comp.UniqueID);
		startActivity(intent);
	}

	public void searchOnClick()
	{
		String serchText = trimString(editTextSearch.getText().toString());
		Animation shake = AnimationUtils
				.loadAnimation(getParent(), R.anim.lancher_shake);
		// An empty query after trimming starts no search; it only attaches the shake animation to
		// the field.
		if (serchText.length() == 0)
			editTextSearch.setAnimation(shake);
		else {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

			// Earlier quick results are replaced by an empty list before the new search starts.
			// The search runs with the type last chosen in the spinner.
			searchManager.setSearchResultItems(new ArrayList<SearchResultItem>());
			SearchParams params = new SearchParams(searchManager.getSearchType(), serchText);
			searchManager.startSearchTask(params);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see zalnorix.bll.search.SearchManager.OnSearchInComponentListner#onSearchStart()
	 */
	public void onSearchStart()
	{
		if (progressDialog != null)
			progressDialog.show();

		// A fresh adapter per search drops the previous run's rows. Its type must match the search
		// type because onSearchFinished and onListItemClick cast to it.
		if (searchManager.getSearchType().equals(
				SearchParams.SearchType.SearchTypeQuick)) {
			setListAdapter(new QuickSearchAdapter(this.getParent(), android.R.layout.simple_list_item_1));
		} else {
			setListAdapter(new ComponentsSearchAdapter(this.getParent(), android.R.layout.simple_list_item_1));
		}

		getListView().setFastScrollEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * @see zalnorix.bll.search.SearchManager.OnSearchInComponentListner#onSearchFinished(java.util.List)
	 */
	public void onSearchFinished(List<SearchResultItem> listResultItems)
	{
		// Components path: when there are hits and exactly one visible component, its detail
		// screen opens directly instead of a one-row list. Otherwise the components are appended
		// to the adapter from onSearchStart. An empty grouped map shows the no-matches toast, and
		// a null map shows nothing.
		if (!searchManager.getSearchType().equals(
				SearchParams.SearchType.SearchTypeQuick)) {
			if (searchManager.getSearchResultGroupedComponent() != null) {
				List<Component> componentsSearchedList = new ArrayList<Component>(
						searchManager.getSearchResultGroupedComponent().keySet());
				if (componentsSearchedList.size() > 0) {
					ArrayList<Component> visibleComponent = TargetFactory.getInstance().getComponentFactory()
							.getVisibleComponent();

					if (visibleComponent.size() == 1)
						startSearchResaltDetailActivity(visibleComponent.get(0));
					else{
						if (getListAdapter() == null)
							setListAdapter(new ComponentsSearchAdapter(this.getParent(), android.R.layout.simple_list_item_1));

						((ComponentsSearchAdapter) getListAdapter())
								.addAll(componentsSearchedList);
					}
				} else {
					Toast.makeText(getParent(), 
							getString(R.string.search_no_matches), 
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			setQuickSearchResaltList(listResultItems);
		}
		// Hidden rather than dismissed, so the same dialog can be shown for the next search.
		progressDialog.hide();
	}

	/**
	 * this method fills the list with the grouped quick search rezult
	 * @param listResultItems listResultItems
	 */
	private void setQuickSearchResaltList(
			List<SearchResultItem> listResultItems)
	{
		// The LinkedHashSet drops duplicates as defined by SearchResultItem's equals and hashCode,
		// keeping first-seen order, before grouping.
		Set<SearchResultItem> unique = new LinkedHashSet<SearchResultItem>(listResultItems);
		List<SearchResultItem> listResult = groupRecordsByNameAndSortedByScoreDescending(new ArrayList<SearchResultItem>(unique));
		((QuickSearchAdapter) getListAdapter()).addAll(listResult);
	}

	/**
	 * Split result in two group: 
	 * 		First: titles that start with the search string
	 * 		Second: all other titles
	 * @param records records
	 * @return result split records by first and second group
	 */
	private List<SearchResultItem> groupRecordsByNameAndSortedByScoreDescending(List<SearchResultItem> records)
	{
		// A stable two-way split by title prefix with no sorting. For the search "ca" and titles
		// Bcat, Car, Cab, the result is Car, Cab, Bcat. Both sides are lower-cased with the
		// current locale, so the prefix test ignores case; getSearchParams() must be non-null.
		HashMap<String, LinkedHashSet<SearchResultItem>> groupsByName = new HashMap<String, LinkedHashSet<SearchResultItem>>();

		String searchString = searchManager.getSearchParams().getSearchString().toLowerCase(ApplicationPDB.getInstance().getCurrentLocale());

		for (SearchResultItem record : records) {
			String s;
			if (record.getTitle().toLowerCase(ApplicationPDB.getInstance().getCurrentLocale()).startsWith(searchString)) {
				s = "first";
			} else {
				s = "second";
			}

			LinkedHashSet<SearchResultItem> group = groupsByName.get(s);
			if (group == null) {
				group = new LinkedHashSet<SearchResultItem>();
				groupsByName.put(s, group);
			}

			group.add(record);
		}

		ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();
		if (groupsByName.containsKey("first"))
			items.addAll(groupsByName.get("first"));
		if (groupsByName.containsKey("second"))
			items.addAll(groupsByName.get("second"));

		return items;
	}

	/*
	 * (non-Javadoc)
	 * @see zalnorix.bll.search.SearchManager.OnSearchInComponentListner#onSearchRestat()
	 */
	public void onSearchRestat()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see zalnorix.bll.search.SearchManager.OnSearchInComponentListner#onSearchComponentFinished(java.util.List)
	 */
	public void onSearchComponentFinished(List<SearchResultItem> listResultItems)
	{
		this.runOnUiThread(new Runnable()
		{
			@SuppressLint("NewApi")
			public void run()
			{

			}
		});
	}

	/**
	 * Lists the components that have results, with their result count
	 */
	private class ComponentsSearchAdapter extends ArrayAdapter<Component>
	{
		private LayoutInflater mInflater;

		/**
		 * COnstructor
		 * @param context context
		 * @param resource resource
		 */
		public ComponentsSearchAdapter(Context context, int resource)
		{
			super(context, resource);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#addAll(java.util.Collection)
		 */
		@Override
		public void addAll(Collection<? extends Component> collection)
		{
			// ArrayAdapter.addAll exists only from API 11, so older platforms add each item
			// through add instead.
			if (Build.VERSION.SDK_INT >= 11)
				super.addAll(collection);
			else
				for (Component item : collection)
					super.add(item);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The inflater is taken lazily from the first parent's context, since the constructor
			// does not set it.
			if (mInflater == null)
				mInflater = LayoutInflater.from(parent.getContext());

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.lancher_catalog_list_item_icon_text, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Component component = (Component) this.getItem(position);
			holder.icon.setVisibility(View.VISIBLE);
			// The icon is decoded from a fresh stream on every bind, recycled rows included, and
			// the stream is closed right after. A null decode falls back to the app's default
			// icon.
			InputStream iconInputStream = component.getIconInputStream();
			Bitmap btmpImage = BitmapFactory.decodeStream(iconInputStream);
			try {
				iconInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (btmpImage != null)
				holder.icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
			else
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.icon));

			// The count needs the grouped map, read from the singleton at bind time, to still hold
			// this component.
			holder.text.setText(component.componentName + " ("
					+ searchManager.getSearchResultGroupedComponent().get(component).size()
					+ ")");
			// Stored so onListItemClick can read the row's component from the view tag.
			holder.component = component;

			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView icon;
			Component component;
		}
	}

	/**
	 * Lists the quick search results with their component icon
	 */
	private class QuickSearchAdapter extends ArrayAdapter<SearchResultItem>
	{
		private LayoutInflater mInflater;
		

		/**
		 * COnstructor
		 * @param context context
		 * @param resource resource
		 */
		public QuickSearchAdapter(Context context, int resource)
		{
			super(context, resource);
			if (mInflater == null)
				mInflater = LayoutInflater.from(context);
		}

		@Override
		public void addAll(Collection<? extends SearchResultItem> collection)
		{
			// Same API 11 fallback as ComponentsSearchAdapter.addAll.
			if (Build.VERSION.SDK_INT >= 11)
				super.addAll(collection);
			else
				for (SearchResultItem item : collection)
					super.add(item);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.lancher_search_list_item_layout, null);
				holder.text = (TextView) convertView
						.findViewById(R.id.textSerchRezalt);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.text
						.setTextColor(convertView.getContext().getResources().getColor(R.color.lancherTextColor));

				((RelativeLayout.LayoutParams) holder.text.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

				holder.textDescription = (TextView) convertView
						.findViewById(R.id.textDetailDescription);
				holder.textDescription.setTextColor(convertView.getContext()
						.getResources().getColor(R.color.lancherTextColor));
				// The description is still filled on every bind but stays hidden, so quick rows
				// show only the title and icon.
				holder.textDescription.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchResultItem serchRez = (SearchResultItem) getItem(position);
			// Kept in the holder so onListItemClick can run the exact item this row shows.
			holder.searchResultItem = serchRez;

			holder.text.setText(serchRez.getTitle());
			holder.textDescription
					.setText(serchRez.getComponent().componentName + " - "
							+ serchRez.getDescription());
			// The row's rl_layout is resized to fill its parent on every bind. LinearLayout params
			// require that view's parent to be a LinearLayout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			convertView.findViewById(R.id.rl_layout).setLayoutParams(params);

			InputStream iconInputStream = holder.searchResultItem.getComponent().getIconInputStream();
			Bitmap btmpImage = BitmapFactory.decodeStream(iconInputStream);
			try {
				iconInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (btmpImage != null)
				holder.icon.setImageBitmap(ApplicationPDB.getRoundedCornerBitmap(btmpImage));
			else
				holder.icon.setImageBitmap(BitmapFactory.decodeResource(convertView.getContext().getResources(), R.drawable.icon));

			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView textDescription;
			ImageView icon;
			SearchResultItem searchResultItem;
		}
	}
}
