/*
 * Maps the news cache onto a folder tree under one root: "sections" holds section.json and one
 * subfolder per section short name with its article.json, "saved" holds the saved list's
 * article.json, and "articles" holds each article's zip and unpacked folder keyed by identifier.
 * The constructor creates the root and articles folder. The section and saved getters create their
 * folders on demand, so callers always get paths whose parent exists.
 */
package iNews.model;

import java.io.File;
import java.io.IOException;

public class INewsFileHelper {

	private File cacheFolder;
	private File cacheArticleFolder;

	public INewsFileHelper(File cacheFolder) {
		this.cacheFolder = cacheFolder;

		createFolder();
	}

	public void createFolder() {
		// mkdir returns false when the folder already exists or its parent is missing; mkdirs then
		// covers the missing-parent case.
		if (!cacheFolder.mkdir()) {
			cacheFolder.mkdirs();
		}

		cacheArticleFolder = new File(cacheFolder, "articles");
		if (!cacheArticleFolder.mkdir()) {
			cacheArticleFolder.mkdirs();
		}
	}

	public File getSectionArticleCacheFile(IPSection section) {
		return new File(getFileSection(section), "article.json");
	}
	
	public File getSectionSavedArticleCacheFile() {
		return new File(getSectionFolderSaved(), "article.json");
	}

	public File getFileSection(IPSection section) {
		File file = childOf(getSectionFolder(), section.getShortName());
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	/**
	 * @param article
	 * @return "../cacheFolder/articles/" + article.identifier + ".zip";
	 */
	public File getFileForDownloadArticle(IPArticle article) {
		return childOf(cacheArticleFolder, article.getIdentifier() + ".zip");
	}

	public File getFileArticle(IPArticle atricle) {
		return childOf(cacheArticleFolder, atricle.getIdentifier());
	}

	/**
	 * Rejects names whose canonical path leaves base: with base /c/articles, the name "../x"
	 * resolves to /c/x and throws. The appended separator keeps /c/articles2 from passing as a
	 * child. A failed canonicalization also becomes IllegalArgumentException.
	 */
	private static File childOf(File base, String name) {
		File file = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				throw new IllegalArgumentException("Path outside of cache folder: " + name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file;
	}

	public File getCacheFolder() {
		return cacheFolder;
	}

	public File getSectionCacheFile() {
		return new File(getSectionFolder(), "section.json");
	}

	public File getSectionFolder() {
		File file = new File(cacheFolder, "sections");
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}
	
	public File getSectionFolderSaved() {
		File file = new File(cacheFolder, "saved");
		if (!file.exists()) {
			file.mkdirs();
		}
		
		return file;
	}

	/**
	 * Rebuilds the field from cacheFolder on each call and recreates the folder if it was deleted.
	 */
	public File getCacheArticleFolder() {
		cacheArticleFolder = new File(cacheFolder, "articles");
		if (!cacheArticleFolder.exists()) {
			cacheArticleFolder.mkdirs();
		}

		return cacheArticleFolder;
	}

}
