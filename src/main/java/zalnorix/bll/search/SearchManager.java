/*
 * Runs one search at a time across all searchable components in a background AsyncTask and shares
 * the outcome through a process-wide singleton. startSearchTask cancels any running task when the
 * new parameters differ. It then records a telemetry entry, resets the flat result list and the
 * per-component map, and starts a fresh task. The task asks each component's target for results,
 * appends them to the shared list and map, and reports progress per component to the listener. On
 * completion it sorts the list by title and reports the whole list. searchingState moves from
 * NotSearching to Searching to SearchCompleate, and back to NotSearching on stop or cancel.
 */
package zalnorix.bll.search;

import android.os.AsyncTask;
import android.util.Log;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.lancher.DirectComponent;
import zalnorix.bll.target.TargetFactory;

public class SearchManager {

	private static SearchManager instance;
	private SearchParams searchParams;
	private List<SearchResultItem> searchResultItems;
	/**
	 * Insertion-ordered, so components keep the order in which they returned results; only
	 * components with at least one result are put in.
	 */
	private LinkedHashMap<Component, List<SearchResultItem>> searchResultGroupedComponent;
	private OnSearchInComponentListner onSearchInComponentListner;

	/**
	 * Becomes Searching in onPreExecute, SearchCompleate in onPostExecute, and NotSearching on
	 * cancel or stopSearchTask.
	 */
	private SearchingState searchingState = SearchingState.NotSearching;

	public SearchingState getSearchingState() {
		return searchingState;
	}

	public enum SearchingState {
		NotSearching, Searching, SearchCompleate
	}

	private SearchAsynkTask searchAsynkTask;

	private SearchParams.SearchType searchType;

	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	public List<SearchResultItem> getSearchResultItems() {
		return searchResultItems;
	}

	public SearchParams.SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchParams.SearchType searchType) {
		this.searchType = searchType;
	}

	public void setSearchResultItems(List<SearchResultItem> searchResultItems) {
		this.searchResultItems = searchResultItems;
	}

	public SearchParams getSearchParams() {
		return searchParams;
	}

	public void setSearchParams(SearchParams searchParams) {
		this.searchParams = searchParams;
	}

	public interface OnSearchInComponentListner {
		void onSearchStart();

		void onSearchRestat();

		void onSearchComponentFinished(
				List<SearchResultItem> searchResultItems);

		void onSearchFinished(List<SearchResultItem> searchResultItems);
	}

	public OnSearchInComponentListner getOnSearchInComponentListner() {
		return onSearchInComponentListner;
	}

	public void setOnSearchInComponentListner(
			OnSearchInComponentListner onSearchInComponentListner) {
		this.onSearchInComponentListner = onSearchInComponentListner;
	}

	public LinkedHashMap<Component, List<SearchResultItem>> getSearchResultGroupedComponent() {
		return searchResultGroupedComponent;
	}

	public void startSearchTask(SearchParams searchParams) {

		// equals compares the type and the trimmed, lower-cased search string, so the same text
		// with different case or padding does not restart. A null current searchParams fails the
		// instanceof check, so the search starts.
		if (!searchParams.equals(this.searchParams)) {
			if (searchAsynkTask != null) {
				searchAsynkTask.cancel(true);
				searchingState = SearchingState.NotSearching;
			}

			this.searchParams = searchParams;
			this.searchType = searchParams.getSearchType();
			
			/*
			 * Creating a Telemetry entry for search request executed
			 */
			Map<String, String> telemetryDetails = new LinkedHashMap<String, String>();
			telemetryDetails.put("searchType", getSearchTypeStringTerm(searchType));
			for (int i = 0; i < getSearchParams().terms.size(); i++) {
				telemetryDetails.put("searchTerm" + i, getSearchParams().terms.get(i));
			}
			DataStorageFactory.getInstance(null).addTelemetryEntry("executed search", telemetryDetails);

			// Fresh collections replace the previous results; the task fills them through these
			// outer fields rather than through its return value.
			this.searchResultItems = new ArrayList<SearchResultItem>();
			this.searchResultGroupedComponent = new LinkedHashMap<Component, List<SearchResultItem>>();

			searchAsynkTask = new SearchAsynkTask(searchParams);
			searchAsynkTask.execute();
		}
	}

	/**
	 * Retrieves a localized text representation of the search type
	 * @param searchType the type of the search
	 * @return the text representation of the type of the search
	 */
	private String getSearchTypeStringTerm(SearchParams.SearchType searchType) {
		String searchTerm = "";
		// Indexes the SearchTypes array by enum ordinal, so the array must list its entries in
		// SearchType declaration order and hold at least four of them.
		String[] terms = ApplicationPDB.getInstance().getArrayString(R.array.SearchTypes);
		if (terms != null) {
			searchTerm = terms[searchType.ordinal()];
		}
		return searchTerm;
	}
	public void stopSearchTask() {
		if (searchAsynkTask != null) {
			searchAsynkTask.cancel(true);
		}
		if (searchParams != null)
			searchParams.setSearchString("");
		searchingState = SearchingState.NotSearching;
	}

	public static void destroy() {
		if (instance != null) {
			instance.stopSearchTask();
		}
		// After this, getInstance creates a new manager with no params, results or listener.
		instance = null;
	}

	public class SearchAsynkTask extends AsyncTask<Void, Void, List<SearchResultItem>> {

		private SearchParams searchParams;

		public SearchAsynkTask(SearchParams inSearchParams) {
			this.searchParams = inSearchParams;
		}

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread before doInBackground starts.
			if (onSearchInComponentListner != null)
				onSearchInComponentListner.onSearchStart();

			searchingState = SearchingState.Searching;
			super.onPreExecute();
		}

		@Override
		protected List<SearchResultItem> doInBackground(Void... params) {

			List<Component> componentsSearcheble = TargetFactory.getInstance()
					.getComponentFactory().getSearchableComponets();
			if (componentsSearcheble != null) {

				for (Component component : componentsSearcheble) {

					// Cancellation is checked once before each component and again after its
					// search, so a cancelled task may still finish the search that is in progress.
					if (this.isCancelled()) {
						return null;
					}

					component.flagWasSearched = false;
					Log.v("Component path" + component.componentName,
							component.componentPath);
					
					/*
					 * the search target is the component referenced by UID,
					 * or the component itself when it is a direct component
					 */
					DirectComponent target = (DirectComponent) TargetFactory
							.getInstance().getComponentFactory()
							.getComponetByUID(component.targetComponentID);

					if (component instanceof DirectComponent) {
						target = (DirectComponent) component;
					}
					
					 boolean isLocked = component.isComponentLockedByVersion(target);	

					// Components without a target, or locked by version against it, add no results
					// and trigger no progress callback.
					if (target == null || isLocked)
						continue;

					List<SearchResultItem> results = target
							.performSearch(searchParams,component);

					if (results != null) {

						if (this.isCancelled()) {
							return null;
						}

						// The collections may have been set to null through setSearchResultItems,
						// so they are recreated here before results are appended.
						if (searchResultItems == null)
							searchResultItems = new ArrayList<SearchResultItem>();

						searchResultItems.addAll(results);

						if (searchResultGroupedComponent == null)
							searchResultGroupedComponent = new LinkedHashMap<Component, List<SearchResultItem>>();

						if (results.size() > 0)
							searchResultGroupedComponent.put(component, results);

						if (onSearchInComponentListner != null) {
							// This callback runs on the worker thread, unlike onSearchStart and
							// onSearchFinished, and it receives only this component's results,
							// possibly an empty list.
							onSearchInComponentListner.onSearchComponentFinished(results);
						}
					}
				}

			}
			// Always null; callers read the results through getSearchResultItems or the listener.
			return null;
		}

		@Override
		protected void onPostExecute(List<SearchResultItem> result) {

			// Sorting is case-insensitive on getTitle, so a title such as apple comes before
			// Banana.
			if (this.isCancelled()) {
				SearchManager.this.searchingState = SearchingState.NotSearching;
			} else {

				// sort by global search title
				Collections.sort(searchResultItems,
						new Comparator<SearchResultItem>() {
							@Override
							public int compare(SearchResultItem s1,
									SearchResultItem s2) {
								return s1.getTitle().compareToIgnoreCase(
										s2.getTitle());
							}
						});

				if (SearchManager.this.onSearchInComponentListner != null) {
					SearchManager.this.onSearchInComponentListner
							.onSearchFinished(searchResultItems);
				}

				SearchManager.this.searchingState = SearchingState.SearchCompleate;

				super.onPostExecute(null);
			}

		}
	}

}
