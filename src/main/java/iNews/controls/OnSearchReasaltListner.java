package iNews.controls;

import java.util.List;

import zalnorix.bll.search.SearchResultItem;

/**
 * use for i-News search
 */
public interface OnSearchReasaltListner {

	/**
	 * Call for return search reasalt.
	 *
	 * @param messagereasalt search results
	 */
	void onSearchResalt (List<SearchResultItem> messagereasalt);

}
