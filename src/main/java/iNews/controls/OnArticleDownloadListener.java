/*
 * Callbacks for when an article download starts and when it has been installed.
 */
package iNews.controls;

import iNews.model.IPArticle;
import iNews.model.IPSection;

public interface OnArticleDownloadListener {
	void onArticleDownloadAndInstallStart(IPSection section, int articleIndex);
	
	void onArticleDownloadAndInstall(IPArticle article);
}
