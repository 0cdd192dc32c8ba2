/*
 * Adapts an IPArticle to a search result. The title is the article's title, the description is
 * empty and the key is the identifier. Opening the result asks the owning component to show its
 * view for this item.
 */
package iNews.model;

import android.content.Context;

import zalnorix.bll.lancher.Component;
import zalnorix.bll.search.SearchResultItem;

public class iNewsSearchResultItem extends SearchResultItem {

	private IPArticle article;

	public iNewsSearchResultItem(Component component, IPArticle article) {
		super(component);
		this.article = article;
	}

	@Override
	public String getTitle() {
		return article.getTitle();
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void getRunSearchComponent(Context mContext) {
		getComponent().startComponentView(mContext, this);
	}

	/**
	 * Returns an empty key when the item was built without an article.
	 */
	@Override
	public String getSearchResaltKey() {
		if (article != null)
			return article.getIdentifier();

		return "";
	}

	public IPArticle getArticle() {
		return article;
	}

}
