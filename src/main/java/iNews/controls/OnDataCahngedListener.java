/*
 * Callbacks for data loading, news-list refreshes by section or article, and error messages.
 */
package iNews.controls;

import iNews.model.IPArticle;
import iNews.model.IPSection;

public interface OnDataCahngedListener {

	
		void startInitData();
		
		void updateNewsList(IPSection section);
		
		void updateNewsList();
		
		void showNewsList();
		
		public void updateNewsList(IPArticle article);
		
	
		void onErorr(String msg);
	}
