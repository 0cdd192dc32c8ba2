/*
 * Holds one news section's settings from server JSON. With no JSON it builds the local
 * saved-articles section instead, with id -1, sort order 9999 and a tab color from the factory or
 * red. Articles live in a TreeSet ordered by IPArticle.compareTo, so every index, first-element
 * and array lookup follows effective date, and positions shift whenever an article is added or
 * removed. downloadArticles counts what is already unpacked, reports that count to the listener,
 * then hands each article to INewsFactory. hideOldestAticles trims the set to maxArticles.
 */
package iNews.model;

import iNews.controls.OnArticleDownloadListener;

import java.io.File;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Color;

import zalnorix.bll.ApplicationPDB;

public class IPSection implements Comparable {

	private int id;

	private String name;

	private String default_tile_images_url = "";

	private int tabColor;
	private int sortOrder;
	private int maxArticles;
	
	

	private SortedSet<IPArticle> articles;
	private String shortName;
	private int readArticleCount;

	public IPSection(String shortName, JSONObject jsonData) {
		// The saved-articles section is id -1 whether the server sends it or not.
		id = shortName.equals(INewsFactory.kSavedSectionShortName) ? -1 : shortName.hashCode();
		this.shortName = shortName;

		if (jsonData != null) {
			try {

				name = jsonData.getString("title");

				tabColor = INewsFactory.parseColor(jsonData.getString("tab_color"));
				sortOrder = jsonData.getInt("sort_order");
				maxArticles = jsonData.getInt("max_articles");

				if (jsonData.has("default_tile_images_url")) {
					default_tile_images_url = jsonData.getString("default_tile_images_url");
					default_tile_images_url = default_tile_images_url.replace("\\/", "/");
					default_tile_images_url = default_tile_images_url.replace("//", "/");
					default_tile_images_url = default_tile_images_url.replace("http:/", "http://");
					default_tile_images_url = default_tile_images_url.replace("https:/", "https://");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			id = -1;// избранные статьи
			sortOrder = 9999;
			name = "Saved Articles";


			// tabColor stays 0 unless the factory exists and either gives a nonempty color or
			// ApplicationPDB has its resource, which gives red.
			if (INewsFactory.getInstance() != null) {
				String saved_section_tab_color = INewsFactory.getInstance().saved_section_tab_color;

				if (INewsFactory.getInstance() != null && saved_section_tab_color != null
						&& saved_section_tab_color.length() > 0) {
					tabColor = INewsFactory.parseColor(saved_section_tab_color);
				} else if (ApplicationPDB.getInstance() != null
						&& ApplicationPDB.getInstance().getApplicationResource() != null) {
					tabColor = Color.RED;
				}
			}

		}

		articles = new TreeSet<IPArticle>();
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}

	public int hash() {// Хешируем название и короткое имя. Если что-то поменяли значит нам нужно обновить информацию по разделу
		return new StringBuilder().append(name).append(shortName).toString().hashCode();
	}

	public String getDefault_tile_images_url() {
		return default_tile_images_url;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public int getTabColor() {
		return tabColor;
	}
	
	public void setTabColor(int tabColor) {
		this.tabColor = tabColor;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getMaxArticles() {
		return maxArticles;
	}
	
	public void setMaxArticles(int maxArticles) {
		this.maxArticles = maxArticles;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Only sortOrder is compared, so two sections with the same order count as equal here and in
	 * isEqual.
	 */
	public int compareTo(Object anOther) {
		int result = 0;

		IPSection other = (IPSection) anOther;

		if (getSortOrder() > other.getSortOrder())
			result = 1;
		else if (getSortOrder() < other.getSortOrder())
			result = -1;

		return result;
	}

	public boolean isEqual(IPSection other) {
		return compareTo(other) == 0;
	}

	public String description() {
		return new StringBuilder().append(shortName).append(" - ").append(name).toString();
	}

	public int getTotalArticleCount() {
		return articles.size();
	}

	public int getReadArticleCount() {
		return readArticleCount;
	}

	/**
	 * Download all articles in this section
	 */
	public void downloadArticles(OnArticleDownloadListener articleDownloadListener, INewsFileHelper fileHelper) {

		// Count the articles that are already downloaded
		int countdownloaded = 0;
		for (IPArticle article : articles) {

			// An article counts as downloaded only when article.html exists in its unpacked
			// folder; the zip alone does not count.
			File folder = new File(fileHelper.getFileArticle(article), "article.html");
			if (folder.exists()) {
				countdownloaded++;
			}
		}

		articleDownloadListener.onArticleDownloadAndInstallStart(this, countdownloaded);

		// downloads all articles in this section
		for (IPArticle article : articles) {
			INewsFactory.getInstance().downloadArticle(article, articleDownloadListener);
		}

	}

	/**
	 * Add one article to this section
	 * 
	 * @param article
	 */
	public void addArticle(IPArticle article) {
		// TreeSet decides contains, add and remove through compareTo. An article with the same
		// effective date and title as one already held is therefore treated as present, even if
		// its identifier differs.
		if (!articles.contains(article))
			articles.add(article);
	}

	/**
	 * Remove article
	 * 
	 * @param article
	 */

	public void removeArticle(IPArticle article) {
		if (articles.contains(article))
			articles.remove(article);
	}

	public void hideOldestAticles() {
		// Removes from the start of the set, where the earliest effective dates sit. With size 12 and
		// maxArticles 10, two are removed. A maxArticles of 0 empties the set.
		while (articles.size() > maxArticles) {
			articles.remove(articles.first());
		}
	}

	/**
	 * Get article at index
	 * 
	 * @param index
	 */
	public IPArticle getArticleAtIndex(int index) {
		// The index must be from 0 to size minus 1, or an ArrayIndexOutOfBoundsException is
		// thrown. Each call copies the whole set.
		Object[] array = articles.toArray();
		IPArticle article = (IPArticle) array[index];
		return article;
	}

	/**
	 * Get articles
	 */
	public Object[] getArticles() {
		return articles.toArray();
	}

	/**
	 * Returns the live set, so changes made through it alter this section.
	 */
	public SortedSet<IPArticle> getArticlesTree() {
		return articles;
	}

	public int getIndexOfArticle(IPArticle article) {
		Object[] array = articles.toArray();

		for (int i = 0; i < array.length; i++) {
			// Matches by identifier through IPArticle.equals, unlike the set's own lookups, and
			// returns -1 when the article is absent.
			if (article.equals(array[i]))
				return i;
		}

		return -1;
	}
	
	public boolean isArticleinSection(String articleID) {
		Object[] array = articles.toArray();

		for (int i = 0; i < array.length; i++) {
		IPArticle article=	(IPArticle) array[i];
		if (articleID.equals(article.getIdentifier()))
				return true;
		}

		return false;
	}
	
	/**
	 * Returns null when no article has this identifier.
	 */
	public IPArticle getArticleByIdentifier(String identifier){
		Object[] array = articles.toArray();

		for (int i = 0; i < array.length; i++) {
		IPArticle article=	(IPArticle) array[i];
		if (article.getIdentifier().equals(identifier))
				return article;
		}

		return null;
	}

	
}
