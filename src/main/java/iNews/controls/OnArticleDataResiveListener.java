/*
 * Callbacks for fetching articles section by section, including download and parse errors.
 */
package iNews.controls;

import iNews.model.IPSection;

import java.util.ArrayList;

public interface OnArticleDataResiveListener {
		
		void startGetSectionArticles(ArrayList<IPSection> sections);
		
		void endGetArticlesForSection(IPSection section);

		void errorOnDataDownload (String error);
		
		void errorOnDataParse (String error);
	}
