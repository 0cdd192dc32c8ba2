/*
 * Manages a news-feed component: fetches the section list and each section's article list from a
 * configured server, caches both as JSON files, and hands the results to a UI listener. One shared
 * instance, created by initFactory, decides in its constructor whether to rebuild from the cache
 * or to go to the network. The network path runs getINewsSections, then downloadSectionImages and
 * getINewsArticlesForSection, then per-section article downloads. Each step reports through the
 * listener fields, and all of them share the sections list and fileHelper. Network replies and
 * file work run on background threads, and results are posted back through Handlers created on the
 * calling thread. Zip packages for tile images and articles go through downloadFile then
 * extractZip, which unpacks into a sibling temporary folder before moving the files into place.
 */
package iNews.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import iNews.controls.OnArticleDataResiveListener;
import iNews.controls.OnArticleDownloadListener;
import iNews.controls.OnDataCahngedListener;
import iNews.controls.OnSectionDataResiveListener;
import iNews.controls.OnSectionImageDownloadListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.client.entity.GzipCompressingEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;

public class INewsFactory {

	/**
	 * Short name of the saved-articles section; initSectionFromJSON adds a section with this name
	 * when the server sends none.
	 */
	public static final String kSavedSectionShortName = "saved";

	/**
	 * Shared instance; set by initFactory and cleared by destroy, so getInstance returns null
	 * before the first initFactory and after destroy.
	 */
	private static INewsFactory instance = null;
	/**
	 * Set only by the private constructor; the public constructor leaves it null, so
	 * getiNewsFromCache and initSectionArticlesFromCache need an instance made by initFactory.
	 */
	private final Handler handler;
	/**
	 * Base URL of the active "newsfeeds" server; request paths such as "sections" and
	 * "articles/<name>" are appended directly, so it is expected to end with a separator.
	 */
	private String iNewsUrl;
	private Context context;
	/**
	 * Published section list; also null when the public constructor was used, so the lookup
	 * methods below need an instance from initFactory.
	 */
	private ArrayList<IPSection> sections;
	/**
	 * Request body, built once by getRequestBodyJson and reused for every POST.
	 */
	private JSONObject requestJson;
	/**
	 * Cache root is the component file path plus componentUniqueID plus the hash code of iNewsUrl,
	 * so each server URL gets its own cache folder.
	 */
	private INewsFileHelper fileHelper;
	/**
	 * Shared-preferences key holding the time in milliseconds of the last successful sections
	 * download, read by isCacheOld.
	 */
	private final String kSharedPreference = "news_cache";
	/**
	 * Client for the latest sections request, kept so destroy can stop it.
	 */
	private ClientServerFactory clientServerFactory;
	/**
	 * Created lazily by downloadArticle and shut down by destroy.
	 */
	public ExecutorService executorDownloadarticle;
	/**
	 * Tab color from the "control" object of the sections reply, also stored in shared preferences
	 * so getiNewsFromCache can restore it offline.
	 */
	public String saved_section_tab_color;
	public String componentUniqueID;
	private OnDataCahngedListener onDataCahngedListener;

	/**
	 * Drives the network refresh: endGetSection starts the image downloads and the per-section
	 * article requests, and publishes the list once every requested section has answered.
	 */
	OnSectionDataResiveListener sectioDataResiveListener = new OnSectionDataResiveListener() {

		@Override
		public void errorOnDataParse(String msg) {
			if (onDataCahngedListener != null) {
				onDataCahngedListener.onErorr(msg);
			}
		}

		@Override
		public void errorOnDataDownload(String msg) {
			if (onDataCahngedListener != null) {
				onDataCahngedListener.onErorr(msg);
			}
		}

		// The sections passed in are not yet in the shared list; they replace it only in
		// endGetArticlesForSection below.
		@Override
		public void endGetSection(final ArrayList<IPSection> section) {
			getInstance().downloadSectionImages(section, onSectionImageDownloadListener);
			getINewsArticlesForSection(section,

			new OnArticleDataResiveListener() {
				// Set by startGetSectionArticles, which getINewsArticlesForSection calls before
				// sending any request.
				private ArrayList<IPSection> sectionsList;

				// Starts at 1 because sections with id -1 get no request. For example, with four
				// sections of which one has id -1, three answers move it to 2, 3 and 4, and the
				// last equals the list size of 4.
				private int downloadedSection = 1;

				@Override
				public void errorOnDataParse(String msg) {
					if (onDataCahngedListener != null) {
						onDataCahngedListener.onErorr(msg);
					}
				}

				@Override
				public void errorOnDataDownload(String msg) {
					if (onDataCahngedListener != null) {
						onDataCahngedListener.onErorr(msg);
					}
				}

				// Runs once per requested section, on success and on error alike, so the counter
				// still reaches the list size when some requests fail.
				@Override
				public void endGetArticlesForSection(IPSection section) {
					downloadedSection++;
					if (sectionsList.size() == downloadedSection) {
						// The existing list is cleared and refilled rather than replaced, so any
						// caller holding the list from getSections sees the new contents.
						getInstance().sections.clear();
						for (IPSection sectionItem : sectionsList) {
							getInstance().sections.add(sectionItem);
						}

						if (onDataCahngedListener != null) {
							onDataCahngedListener.showNewsList();
						}
					}

					// Runs for every section that answers, even before the whole list is
					// published, so article packages for early sections start downloading at once.
					section.downloadArticles(new OnArticleDownloadListener() {

						// Starts from the count the section reports as already present, set in
						// onArticleDownloadAndInstallStart.
						private int downloadFinished = 0;

						private int coutArticles;

						private IPSection section;

						// Keeps the section passed here so the final update can refresh the whole
						// section instead of one article.
						@Override
						public void onArticleDownloadAndInstallStart(IPSection section, int countArticleDownload) {
							this.section = section;
							coutArticles = section.getTotalArticleCount();
							downloadFinished = countArticleDownload;

						}

						// Called from the download pool after each article attempt. Example: 10
						// articles with 7 already present start the counter at 7; the next two
						// calls update single articles and the third, reaching 10, updates the
						// section.
						@Override
						public void onArticleDownloadAndInstall(IPArticle article) {
							downloadFinished++;
							Log.i("onArticleDownloadAndInstall:" + coutArticles, "d:" + downloadFinished);
							if (downloadFinished == coutArticles) {
								if (onDataCahngedListener != null) {
									onDataCahngedListener.updateNewsList(section);
								}
							} else {
								if (onDataCahngedListener != null) {
									onDataCahngedListener.updateNewsList(article);
								}
							}

						}
					}, fileHelper);
				}

				@Override
				public void startGetSectionArticles(final ArrayList<IPSection> sections) {
					this.sectionsList = sections;
				}

			});
		}

		@Override
		public void startGetSections() {
			if (onDataCahngedListener != null) {
				onDataCahngedListener.startInitData();
			}
		}

	};

	/**
	 * Called on the image worker thread once per section whose tile image was missing, whether or
	 * not the download worked.
	 */
	OnSectionImageDownloadListener onSectionImageDownloadListener = new OnSectionImageDownloadListener() {

		@Override
		public void onDownloadSectionImage(IPSection section) {
			if (onDataCahngedListener != null) {
				onDataCahngedListener.updateNewsList(section);
			}
		}
	};

	/**
	 * Replaces any earlier instance without stopping its requests; call destroy first to stop
	 * them.
	 */
	public static void initFactory(final Context mContext, String componentUniqueID,
			OnDataCahngedListener onDataCahngedListener) {
		instance = new INewsFactory(mContext, componentUniqueID, onDataCahngedListener);
	}

	public static INewsFactory getInstance() {
		return instance;
	}

	/**
	 * Gives access to the cache folder and search without loading anything; handler, sections and
	 * the listener stay unset.
	 */
	public INewsFactory(Context mContext, String componentUniqueID) {
		context = mContext;
		this.componentUniqueID = componentUniqueID;
		handler = null;
		iNewsUrl = ConfigFactory.getInstance(mContext).getWebServerVectorByName("newsfeeds").getActiveServer()
				.getUrl();
		// Same folder rule as the private constructor, so both constructors read the same cache
		// for a given component and server.
		fileHelper = new INewsFileHelper(new File(new File(ApplicationPDB.getInstance(mContext).getComponenFilePath(),
				componentUniqueID), String.valueOf(iNewsUrl.hashCode())));

	}

	/**
	 * Loading starts at once, so the listener passed here already receives startInitData and the
	 * later callbacks.
	 */
	private INewsFactory(Context mContext, String componentUniqueID, OnDataCahngedListener onDataCahngedListener) {
		context = mContext;
		this.componentUniqueID = componentUniqueID;
		handler = new Handler();
		this.onDataCahngedListener = onDataCahngedListener;
		sections = new ArrayList<IPSection>();
		iNewsUrl = ConfigFactory.getInstance(mContext).getWebServerVectorByName("newsfeeds").getActiveServer()
				.getUrl();
		fileHelper = new INewsFileHelper(new File(new File(ApplicationPDB.getInstance(mContext).getComponenFilePath(),
				componentUniqueID), String.valueOf(iNewsUrl.hashCode())));
		// Cache is used when it exists and is either under a day old or the device is offline. For
		// example, a cache written 30 hours ago is refreshed when online but still shown when
		// offline.
		if (fileHelper.getSectionCacheFile().exists()) {
			if (isCacheOld() && ClientServerFactory.isOnline(context)) {
				getINewsSections(sectioDataResiveListener);
			} else {
				getiNewsFromCache();
			}
		} else {
			getINewsSections(sectioDataResiveListener);
		}
	}

	/**
	 * startInitData is sent here and again by startGetSections if the device is online.
	 */
	public void cleanCacheAndDownload() {
		final Handler handler = new Handler();
		if (onDataCahngedListener != null) {
			onDataCahngedListener.startInitData();
		}
		// File deletion runs on a worker thread, then the request is posted back so it and the
		// Handlers it creates run on the calling thread.
		new Thread() {
			public void run() {
				ApplicationPDB.deleteFiles(fileHelper.getSectionFolder());
				fileHelper.createFolder();

				handler.post(new Runnable() {

					@Override
					public void run() {
						getINewsSections(sectioDataResiveListener);
					}
				});
			}
		}.start();

	}

	/**
	 * Works on fresh section objects parsed from the cache files, not on the shared list, so it
	 * finds only what was last cached.
	 */
	public List<SearchResultItem> startSearch(SearchParams searchParams) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();

		if (fileHelper.getSectionCacheFile().exists()) {
			String jsonSection = ClientServerFactory.getStringFromFile(fileHelper.getSectionCacheFile());
			try {
				// A JSON error in any file ends the search, and the matches gathered so far are
				// returned.
				List<IPSection> sections = initSectionFromJSON(new JSONObject(jsonSection));
				if (sections != null) {
					for (IPSection section : sections) {
						String jsonArticle = ClientServerFactory.getStringFromFile(fileHelper
								.getSectionArticleCacheFile(section));

						initArticleForSections(section, new JSONObject(jsonArticle));

						// Titles and terms are both lower-cased, so matching ignores case.
						for (IPArticle article : section.getArticlesTree()) {
							boolean isArticleIn = false;

							// Each article gets exactly one of the modes below; an unknown search
							// type matches nothing.
							String title = article.getTitle().toLowerCase();
							// With no terms, the all-words mode matches every article, because the
							// flag starts true.
							if (searchParams.getSearchType() == SearchParams.SearchType.SearchTypeAll) {
								// search for all words
								isArticleIn = true;
								for (String term : searchParams.terms) {
									isArticleIn &= title.contains(term.toLowerCase());
								}
							} else if (searchParams.getSearchType() == SearchParams.SearchType.SearchTypeAny) {
								// search for any words
								for (String term : searchParams.terms) {
									// Empty terms never count, so a list of only empty terms
									// matches nothing.
									isArticleIn |= term.length() > 0 && title.contains(term.toLowerCase());
								}
							} else if (searchParams.getSearchType() == SearchParams.SearchType.SearchTypeExact) {
								// search for exact string
								isArticleIn = title.contains(searchParams.getSearchString().toLowerCase());
							} else if (searchParams.getSearchType() == SearchParams.SearchType.SearchTypeQuick) {
								// Quick mode tests the whole search string as one substring, the
								// same test as exact mode.
								if (title.contains(searchParams.getSearchString().toLowerCase())) {
									isArticleIn = true;
								}
							}

							if (isArticleIn) {
								list.add(new iNewsSearchResultItem(TargetFactory.getInstance().getComponentFactory()
										.getComponetByUID(componentUniqueID), article));
							}
						}
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 24*60*60*1000 is 86,400,000 ms, one day; a cache stamped longer ago than that is old.
	 */
	public boolean isCacheOld() {
		Long timeCached = ApplicationPDB.getInstance().getSharedPreferensesLongByKey(kSharedPreference);
		if (timeCached + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the cache on a worker thread; only the final notification goes through the instance
	 * handler.
	 */
	public void getiNewsFromCache() {

		if (onDataCahngedListener != null) {
			onDataCahngedListener.startInitData();
		}
		new Thread() {
			public void run() {

				// The color is kept only in preferences here because this path has no "control"
				// object from the server.
				saved_section_tab_color = ApplicationPDB.getInstance().getSharedPreferensesStringByKey(
						"saved_section_tab_color");

				String jsonSection = ClientServerFactory.getStringFromFile(fileHelper.getSectionCacheFile());
				try {
					// The sections are published only once their articles are in.
					ArrayList<IPSection> cached = initSectionFromJSON(new JSONObject(jsonSection));
					downloadSectionImages(cached, onSectionImageDownloadListener);

					for (IPSection section : cached) {
						initSectionArticlesFromCache(section);
					}
					// Saved articles go into the section with id -1, after the regular sections
					// have their cached articles.
					initSectionSavedArticlesFromCache(getSectionByID(cached, -1));
					// Assigned on the worker thread before showNewsList is posted, so the listener
					// sees the new list.
					sections = cached;

					handler.post(new Runnable() {

						@Override
						public void run() {

							if (onDataCahngedListener != null) {
								onDataCahngedListener.showNewsList();
							}

						}
					});
				} catch (final JSONException e) {
					// On a parse error the shared list keeps its previous contents and the
					// listener gets the exception message.
					e.printStackTrace();
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (onDataCahngedListener != null) {
								onDataCahngedListener.onErorr(e.getMessage());
							}
						}
					});
				}

			};
		}.start();

	}

	/**
	 * Offline, the error is reported synchronously and no request is made; online, all listener
	 * calls are posted to the handler of the calling thread.
	 */
	public void getINewsSections(final OnSectionDataResiveListener dataResiveListener) {

		if (ClientServerFactory.isOnline(context)) {
			dataResiveListener.startGetSections();
			// The request is a POST of the gzip-compressed device description built by
			// initPostRequest.
			HttpPost post = new HttpPost(iNewsUrl + "sections");
			initPostRequest(post);

			// Created on the calling thread, so the reply, which arrives on another thread, is
			// posted back to it.
			final Handler handler = new Handler();

			// Stored in the field so destroy can stop this request.
			clientServerFactory = new ClientServerFactory();
			clientServerFactory.sendRequest(post, new ResponseListener() {

				@Override
				public void onResponseReceivedSuccess(InputStream stream) {

					// An interrupted request returns with no callback at all.
					if (!Thread.currentThread().isInterrupted()) {
						String responseString = null;
						try {
							responseString = ClientServerFactory.getJsonFromInputStream(stream);
							Log.v("response = ", responseString);
							// An empty body is turned into an exception so it takes the same
							// download-error path as a failed read.
							if (responseString.length() == 0) {
								throw new Exception("Empty response");
							}
						} catch (final Exception e) {
							handler.post(new Runnable() {

								@Override
								public void run() {

									dataResiveListener.errorOnDataDownload(e.getMessage());

								}
							});
							e.printStackTrace();
							return;
						}

						JSONObject jObject = null;
						try {

							jObject = new JSONObject(responseString);
							Log.v("OBJECS COLOR", jObject.toString());

							if (!Thread.currentThread().isInterrupted()) {
								// A reply without a "success" field, or without "sections" when
								// success is 1, throws and is reported as a parse error.
								if (jObject.getInt("success") == 1) {
									JSONObject sectionsO = jObject.getJSONObject("sections");
									Log.v("OBJECS COLOR", "" + jObject.getJSONObject("sections"));
									// The tab color is taken from the optional "control" object
									// and also stored for later offline loads.
									if (jObject.has("control")) {

										if (jObject.getJSONObject("control").has("saved_section_tab_color")) {

											saved_section_tab_color = jObject.getJSONObject("control").getString(
													"saved_section_tab_color");
											ApplicationPDB.getInstance().setSharedPreferensesStringByKey(
													"saved_section_tab_color", saved_section_tab_color);

										}
									}

									// An empty "sections" object, or success other than 1, is
									// reported as a parse error with the message "null".
									if (sectionsO.length() != 0) {
										final ArrayList<IPSection> sections = initSectionFromJSON(sectionsO);

										// Saved articles are loaded from their cache before the
										// list is handed on, so the saved section is complete.
										initSectionSavedArticlesFromCache(getSectionByID(sections, -1));

										// Cache file and timestamp are written only after the
										// reply parsed, so a failed parse leaves the old cache and
										// its age untouched.
										ClientServerFactory.saveStringToFile(fileHelper.getSectionCacheFile(),
												sectionsO.toString());
										ApplicationPDB.getInstance().setSharedPreferensesLongByKey(
												kSharedPreference,
												System.currentTimeMillis());
										handler.post(new Runnable() {

											@Override
											public void run() {
												dataResiveListener.endGetSection(sections);

											}
										});
									} else {
										handler.post(new Runnable() {

											@Override
											public void run() {

												dataResiveListener.errorOnDataParse("null");

											}
										});
									}
								} else {
									handler.post(new Runnable() {

										@Override
										public void run() {

											dataResiveListener.errorOnDataParse("null");

										}
									});
								}
							}
						} catch (final Exception e) {
							handler.post(new Runnable() {

								@Override
								public void run() {

									dataResiveListener.errorOnDataParse(e.getMessage());

								}
							});
							e.printStackTrace();

						}
					}
				}

				@Override
				public void onResponseReceivedError(final String errorMessage) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							dataResiveListener.errorOnDataDownload(errorMessage);

						}
					});

				}
			});
		} else {
			// Requires a Context that can resolve app resources.
			dataResiveListener.errorOnDataDownload(context.getString(R.string.error_connection));
		}
	}

	/**
	 * Builds one IPSection per key of the object, in the object's key order, then sorts them with
	 * IPSection's own ordering.
	 */
	private ArrayList<IPSection> initSectionFromJSON(JSONObject sectionsO) throws JSONException {
		ArrayList<IPSection> sectionsList = new ArrayList<IPSection>();

		// For an empty object names() gives null, but the loop below then runs zero times.
		JSONArray sectionNames = sectionsO.names();
		boolean haveSavedSection = false;
		for (int i = 0; i < sectionsO.length(); i++) {
			String sectionName = sectionNames.getString(i);
			JSONObject section = sectionsO.getJSONObject(sectionName);
			Log.v("section", section.toString());
			IPSection ipSection = new IPSection(sectionName, section);
			sectionsList.add(ipSection);
			if (ipSection.getShortName().equals(kSavedSectionShortName)) {
				haveSavedSection = true;
			}
		}

		// A saved section is always present in the result, as a placeholder with no JSON when the
		// server sent none.
		if (!haveSavedSection) {
			sectionsList.add(new IPSection(kSavedSectionShortName, null));
		}

		Collections.sort(sectionsList);

		return sectionsList;
	}

	/**
	 * Parsing runs on the caller's thread; starting the article downloads is posted to the
	 * instance handler.
	 */
	public void initSectionArticlesFromCache(final IPSection section) {
		String jsonArticle = ClientServerFactory.getStringFromFile(fileHelper.getSectionArticleCacheFile(section));
		try {
			initArticleForSections(section, new JSONObject(jsonArticle));
			// Nothing is posted when the cache file does not parse, so such a section gets no
			// download start.
			handler.post(new Runnable() {

				@Override
				public void run() {
					section.downloadArticles(new OnArticleDownloadListener() {

						private int downloadFinished = 0;

						private int coutArticles;

						private IPSection section;

						@Override
						public void onArticleDownloadAndInstallStart(IPSection section, int countArticleDownload) {
							this.section = section;
							// Counts only the articles the section holds, unlike the network path,
							// which uses getTotalArticleCount.
							coutArticles = section.getArticles().length;
							downloadFinished = countArticleDownload;

						}

						@Override
						public void onArticleDownloadAndInstall(IPArticle article) {

							downloadFinished++;
							Log.i("onArticleDownloadAndInstall:" + coutArticles, "d:" + downloadFinished);
							// The last article to finish triggers a section-wide update; earlier
							// ones update only themselves.
							if (downloadFinished == coutArticles) {

								if (onDataCahngedListener != null) {
									onDataCahngedListener.updateNewsList(section);
								}

							} else {

								if (onDataCahngedListener != null) {
									onDataCahngedListener.updateNewsList(article);
								}

							}

						}
					}, fileHelper);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The saved-articles file is shared by the whole component, not kept per section; a file that
	 * does not parse leaves the section unchanged.
	 */
	public void initSectionSavedArticlesFromCache(final IPSection section) {
		final File file = fileHelper.getSectionSavedArticleCacheFile();
		String jsonArticle = ClientServerFactory.getStringFromFile(file);
		try {
			initArticleForSections(section, new JSONObject(jsonArticle));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes {"articles":[...]} from the section's article tree, the format
	 * initSectionSavedArticlesFromCache reads back.
	 */
	public void saveIPSectionCacheArticleJSON(IPSection section) {
		final File file = fileHelper.getSectionSavedArticleCacheFile();

		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// Each article is stored as the JSON object it was built from.
		for (IPArticle article : section.getArticlesTree()) {
			jsonArray.put(article.getArticleObject());
		}
		try {
			json.put("articles", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ClientServerFactory.saveStringToFile(file, json.toString());

	}

	/**
	 * One worker thread handles the sections one after another.
	 */
	public void downloadSectionImages(final ArrayList<IPSection> sections,
			final OnSectionImageDownloadListener onSectionImageDownloadListener) {

		new Thread() {
			public void run() {

				for (IPSection section : sections) {
					// Sections without a tile-image URL are skipped.
					if (section.getDefault_tile_images_url().length() > 0) {
						// getTileImagePath returns new File("") when no image is found, and that
						// file does not exist, so a download starts.
						File fileIcon = getTileImagePath(fileHelper.getFileSection(section));

						if (!fileIcon.exists()) {
							// The zip is saved in the cache folder under the URL's hash code plus
							// ".zip" and unpacked into the section folder without clearing it.
							downloadAndUnZipByUrl(section.getDefault_tile_images_url(), new File(fileHelper
									.getCacheFolder(), section.getDefault_tile_images_url().hashCode() + ".zip"),
									fileHelper.getFileSection(section), false);
							onSectionImageDownloadListener.onDownloadSectionImage(section);
						}
					}

				}

			}
		}.start();

	}

	private File getTileImagePath(File folder) {

		String deviceSuffix = "iphone";
		// An icon width above 75 selects the "ipad" names; otherwise, or without an application
		// instance, "iphone" is used.
		if (ApplicationPDB.getInstance() != null && ApplicationPDB.getInstance().getWidthIcon() > 75) {
			deviceSuffix = "ipad";
		}

		// Candidates are tried in this order; the first name has no format placeholder and stays
		// the plain file. With the ipad suffix the others are tile_image~ipad.png and
		// tile_image@2x~ipad.png.
		String[] stringArrayIcon = { String.format("tile_image.png", deviceSuffix),
				String.format("tile_image~%s.png", deviceSuffix), String.format("tile_image@2x~%s.png", deviceSuffix) };

		for (String iconPath : stringArrayIcon) {
			File fileToSectionImage = new File(folder, iconPath);
			boolean existIcon = fileToSectionImage.exists();
			if (existIcon) {
				return fileToSectionImage;
			}
		}

		// Empty path for "not found"; callers test it with exists().
		return new File("");
	}

	/**
	 * Extraction runs only after a successful download; neither outcome is returned, so callers
	 * check for the extracted files.
	 */
	public void downloadAndUnZipByUrl(String url, File fileForDownload, File toExtract, boolean cleanFolderToUnZip) {

		if (downloadFile(url, fileForDownload)) {
			if (extractZip(fileForDownload, toExtract, cleanFolderToUnZip)) {

			}
		} else {

		}

	}

	/**
	 * Does nothing when article.html already exists, so the listener is only called for articles
	 * that needed a download.
	 */
	public void downloadArticle(final IPArticle article, final OnArticleDownloadListener articleDownloadListener) {

		// Pool of two threads, created again after destroy shut it down.
		if (executorDownloadarticle == null || executorDownloadarticle.isShutdown()) {
			executorDownloadarticle = Executors.newScheduledThreadPool(2);
		}

		File articleFile = new File(fileHelper.getFileArticle(article), "article.html");

		if (!articleFile.exists()) {
			// A folder without article.html is treated as an incomplete earlier install and
			// removed first.
			if (fileHelper.getFileArticle(article).exists()) {
				ApplicationPDB.deleteFiles(fileHelper.getFileArticle(article));
			}
			executorDownloadarticle.execute(new Runnable() {

				@Override
				public void run() {
					downloadAndUnZipByUrl(article.getDownload_url(), fileHelper.getFileForDownloadArticle(article),
							fileHelper.getFileArticle(article), true);
					// Called on a pool thread after the attempt, whether the download and
					// extraction worked or not.
					articleDownloadListener.onArticleDownloadAndInstall(article);
				}
			});
		}

	}

	/**
	 * Returns false on an I/O error or when the thread is interrupted; a partly written file stays
	 * on disk in both cases.
	 */
	private boolean downloadFile(String fromUrl, File toFile) {
		boolean returnValue = true;
		URL url;
		HttpURLConnection connection;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		int length;
		int total;
		byte[] buf;
		int counter;
		int readBytesNumberAtOnes;
		// Any earlier file is removed so the new data is never appended to old content.
		if (toFile.exists()) {
			toFile.delete();
		}
		try {
			url = new URL(fromUrl);
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect step has a 3-second timeout; reads use the connection's default.
			connection.setConnectTimeout(3000);
			connection.connect();
			// getContentLength is -1 when the server sends no length; total never equals -1, so
			// the loop then ends only at end of stream.
			length = connection.getContentLength();
			total = 0;
			bis = new BufferedInputStream(connection.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(toFile));
			buf = new byte[1024];
			counter = 1;
			// Progress counter: it advances each time total passes another hundredth of length,
			// for example every 5,000 bytes of a 500,000-byte file.
			int oneFrom100part = length / 100;
			do {
				readBytesNumberAtOnes = bis.read(buf);
				if (readBytesNumberAtOnes == -1) {
					break;
				}

				// Checked after each read, so an interrupt ends the copy within one 1,024-byte
				// buffer.
				if (Thread.currentThread().isInterrupted()) {
					returnValue = false;
					break;
				}

				total += readBytesNumberAtOnes;
				bos.write(buf, 0, readBytesNumberAtOnes);
				bos.flush();
				if ((total > (oneFrom100part * counter) || total == length)) {
					counter++;
				}
			} while (length != total);
		} catch (IOException e) {
			returnValue = false;
			e.printStackTrace();

		} finally {
			try {
				closeStreams(bis, bos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return returnValue;
	}

	/**
	 * Unpacks into toFolder + "_temp" first and only moves files into toFolder after every entry
	 * was written, so an interrupted or failing unzip leaves toFolder as it was, apart from the
	 * optional clearing.
	 */
	private boolean extractZip(File fromFileZip, File toFolder, boolean cleanFolderToUnZip) {
		boolean returnadValue = true;
		// Sibling folder, for example .../article_temp next to .../article.
		final File tempFolder = new File(toFolder.getAbsolutePath() + "_temp");
		Enumeration<? extends ZipEntry> entries;
		ZipFile zipFile = null;
		BufferedInputStream bis = null;
		ZipEntry entry;
		File destinationFilePath;
		FileOutputStream fos;
		BufferedOutputStream bos = null;
		int bytesRead;
		byte[] buffer;
		// Clearing happens before the zip is opened, so a failed unzip leaves an empty toFolder
		// when cleanFolderToUnZip is true.
		if (toFolder.exists() && cleanFolderToUnZip) {
			ApplicationPDB.deleteFiles(toFolder);
		}
		toFolder.mkdirs();

		// Leftovers from an earlier aborted unzip are removed so they are not moved into the
		// target.
		if (tempFolder.exists()) {
			ApplicationPDB.deleteFiles(tempFolder);
		}
		try {
			zipFile = new ZipFile(fromFileZip);
			entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				entry = entries.nextElement();
				// Entry names are resolved against the temporary folder.
				destinationFilePath = new File(tempFolder, entry.getName());
				// An entry whose name climbs out of the temporary folder, such as "../x", aborts
				// the whole extraction with false.
				if (!isInsideFolder(tempFolder, destinationFilePath)) {
					throw new IOException("Zip entry outside of target folder: " + entry.getName());
				}
				// Parent folders are created even for entries that only name a folder, since some
				// zips list no folder entries.
				destinationFilePath.getParentFile().mkdirs();

				if (entry.isDirectory()) {
					continue;
				} else {
					bis = new BufferedInputStream(zipFile.getInputStream(entry));
					buffer = new byte[1024];
					fos = new FileOutputStream(destinationFilePath);
					bos = new BufferedOutputStream(fos, 1024);

					while ((bytesRead = bis.read(buffer, 0, 1024)) != -1) {
						if (Thread.currentThread().isInterrupted()) {
							returnadValue = false;
							break;
						}
						bos.write(buffer, 0, bytesRead);
					}

					bos.flush();
					closeStreams(bis, bos);
					if (!returnadValue) {
						break;
					}

				}

			}
			// Closed here so the file can be deleted below; the finally block may close it again.
			zipFile.close();
			if (!returnadValue) {
				return returnadValue;
			}
			// The zip is deleted only after a complete extraction.
			fromFileZip.delete();

			// several entries or a single file are moved one by one, a single top-level folder replaces the target folder
			if (tempFolder.listFiles().length != 1 || tempFolder.listFiles()[0].isFile()) {
				// Existing files of the same name in toFolder are kept; the temporary copy is
				// discarded with the temporary folder.
				for (String fileName : tempFolder.list()) {
					File fromTempFile = new File(tempFolder, fileName);
					File toFile = new File(toFolder, fileName);
					if (!toFile.exists()) {
						fromTempFile.renameTo(toFile);
					}
				}
				if (tempFolder.exists()) {
					ApplicationPDB.deleteFiles(tempFolder);
				}
			} else {
				// A failed rename reports false, and the folder stays inside the temporary folder,
				// whose delete then fails because it is not empty.
				if (!tempFolder.listFiles()[0].renameTo(toFolder)) {
					returnadValue = false;
				}
				tempFolder.delete();
			}
			// Streams were already closed per entry; the finally block closes them once more.
			closeStreams(bis, bos);

		} catch (Exception e) {
			e.printStackTrace();
			returnadValue = false;

		} finally {
			try {
				closeStreams(bis, bos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnadValue;
	}

	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the check.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator is appended so that a sibling such as "/a/b_temp2" does not count as
		// inside "/a/b_temp".
		return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
	}

	/**
	 * Closes the input stream before the output stream; an exception from the first close skips
	 * the second.
	 */
	private void closeStreams(BufferedInputStream bis, BufferedOutputStream bos) throws IOException {
		if (bis != null) {
			bis.close();
		}

		if (bos != null) {
			bos.close();

		}
	}

	/**
	 * Sends one request per section except sections with id -1; every request that is sent later
	 * reports endGetArticlesForSection unless its thread is interrupted.
	 */
	public void getINewsArticlesForSection(final ArrayList<IPSection> sections,
			final OnArticleDataResiveListener dataResiveListener) {

		// Called first so the listener holds the full list before any section answers.
		dataResiveListener.startGetSectionArticles(sections);

		for (final IPSection section : sections) {
			if (section.getId() == -1) {
				continue;
			}
			// Online state is checked per section; going offline midway reports one error and
			// stops, so the remaining sections never report an end.
			if (ClientServerFactory.isOnline(context)) {

				// The URL path uses the section's short name.
				HttpPost post = new HttpPost(iNewsUrl + "articles/" + section.getShortName());
				initPostRequest(post);

				// Each request gets its own Handler on the calling thread, so each reply is posted
				// back there.
				final Handler handler = new Handler();

				ClientServerFactory clientServerFactory = new ClientServerFactory();
				clientServerFactory.sendRequest(post, new ResponseListener() {

					@Override
					public void onResponseReceivedSuccess(InputStream stream) {
						// An interrupted reply returns without an end report, so a counter waiting
						// for all sections stops short.
						if (!Thread.currentThread().isInterrupted()) {
							String responseString = null;
							try {
								responseString = ClientServerFactory.getJsonFromInputStream(stream);
								Log.v("", responseString);
								// An empty body is reported as a download error, followed by the
								// end report for this section.
								if (responseString.length() == 0) {
									throw new Exception("Empty response");
								}
							} catch (final Exception e) {
								handler.post(new Runnable() {

									@Override
									public void run() {

										dataResiveListener.errorOnDataDownload(e.getMessage());
										dataResiveListener.endGetArticlesForSection(section);

									}
								});
								e.printStackTrace();
								return;
							}

							JSONObject jObject = null;
							try {

								jObject = new JSONObject(responseString);

								if (!Thread.currentThread().isInterrupted()) {
									// The raw reply is cached before it is parsed, so a reply that
									// fails to parse still replaces the cached file.
									ClientServerFactory
											.saveStringToFile(fileHelper.getSectionArticleCacheFile(section), jObject
													.toString());
									// Articles are added on this network thread; only the end
									// report is posted back.
									initArticleForSections(section, jObject);
									handler.post(new Runnable() {

										@Override
										public void run() {

											dataResiveListener.endGetArticlesForSection(section);

										}
									});
								}

							} catch (final Exception e) {
								handler.post(new Runnable() {

									@Override
									public void run() {

										dataResiveListener.errorOnDataParse(e.getMessage());
										// The section still reports its end, so the others show.
										dataResiveListener.endGetArticlesForSection(section);

									}
								});
								e.printStackTrace();

							}
						}
					}

					@Override
					public void onResponseReceivedError(final String errorMessage) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								dataResiveListener.errorOnDataDownload(errorMessage);
								// On a network error the section still reports its end, so the
								// counter in the caller advances, as on a parse error.
								dataResiveListener.endGetArticlesForSection(section);
							}
						});
					}
				});
			} else {
				// This runs on the calling thread.
				dataResiveListener.errorOnDataDownload(context.getString(R.string.error_connection));
				break;
			}

		}

	}

	/**
	 * A null object adds nothing; an object without an "articles" array throws JSONException to
	 * the caller.
	 */
	private void initArticleForSections(IPSection section, JSONObject ariclesObject) throws JSONException {

		if (ariclesObject != null) {
			JSONArray ariclesList = ariclesObject.getJSONArray("articles");

			for (int i = 0; i < ariclesList.length(); i++) {

				// Each array element is wrapped as an IPArticle; a non-object element throws and
				// stops the loop.
				IPArticle article = new IPArticle(ariclesList.getJSONObject(i));

				// An article that lacks a key or a readable date keeps no JSON object; it is left out.
				if (article.getArticleObject() != null)
					section.addArticle(article);
			}
		}

	}

	/**
	 * Lazy: the first call builds the object and later calls return the same one, even if a
	 * setting it read has since changed.
	 */
	private JSONObject getRequestBodyJson() {
		// If an exception is thrown partway, the partly filled object stays cached and is not
		// rebuilt on later calls.
		if (requestJson == null) {
			try {

				requestJson = new JSONObject();

				JSONObject device = new JSONObject();
				JSONObject container = new JSONObject();
				device.put("deviceid", ApplicationPDB.getInstance(context).getSubscriptionId());
				device.put("os", "Android");
				device.put("osversion", ApplicationPDB.getInstance(context).getDeviceSoftwareVersion());
				device.put("model", Build.MODEL);

				device.put("name", ApplicationPDB.getInstance(context).getAccountName());
				device.put("language", ApplicationPDB.getInstance(context).getLocale_lang());

				container.put("name", ApplicationPDB.getInstance(context).getApplicationBrendName());

				// App name and version come from the platform's package information.
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

				container.put("version", packageInfo.versionName);
				container.put("build", packageInfo.versionCode);

				JSONObject capabilities = new JSONObject();

				capabilities.put("NewsOnDemand", ConfigFactory.getInstance(context).getNewsOnDemand());
				capabilities.put("jReaderMultiIssueLibrary", ConfigFactory.getInstance(context)
						.getjReaderMultiIssueLibrary());
				container.put("capabilities", capabilities);

				// Resulting shape:
				// {"device":{...},"container":{"name","version","build","capabilities":{...}}}.
				requestJson.put("device", device);
				requestJson.put("container", container);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return requestJson;

	}

	/**
	 * Headers tell the server the body is gzip-compressed JSON and that a gzip reply is accepted.
	 */
	private void initPostRequest(HttpPost post) {
		post.setHeader("Accept-Encoding", "gzip");
		post.setHeader("Content-Encoding", "gzip");
		post.addHeader("CONNECTION", "keep-alive");
		post.addHeader("Content-Type", "application/json; charset=UTF-8");
		post.addHeader("X-Accept", "application/json");

		try {
			// The body is serialized as UTF-8 and compressed through GzipCompressingEntity; "UTF8"
			// is an accepted alias of that charset in Java.
			post.setEntity(new GzipCompressingEntity(new ByteArrayEntity(getRequestBodyJson().toString().getBytes("UTF8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First match by exact short name, or null.
	 */
	public IPSection findSectionBySectionShortName(String sectionShortName) {
		for (IPSection section : sections) {
			if (section.getShortName().equals(sectionShortName)) {
				return section;
			}

		}
		return null;
	}

	/**
	 * Accepts "0xRRGGBB" as well as "#RRGGBB": "0xFF0000" becomes "#FF0000" before
	 * Color.parseColor. Other unknown formats make Color.parseColor throw
	 * IllegalArgumentException.
	 */
	public static int parseColor(String nm) throws NumberFormatException {
		if (nm.startsWith("0x")) {
			nm = nm.replace("0x", "#");
		}

		Log.v("color", "" + nm);

		return Color.parseColor(nm);
	}

	/**
	 * Searches the published list; the saved section is found with id -1.
	 */
	public IPSection getSectionByID(int id) {
		for (IPSection section : sections) {
			if (section.getId() == id) {
				return section;
			}

		}
		return null;
	}

	/**
	 * Index in the published list, or -1 when absent.
	 */
	public int getSectionPosition(IPSection section) {
		return sections.indexOf(section);
	}

	/**
	 * Same search over a list that has not been published yet, as used while loading.
	 */
	public IPSection getSectionByID(ArrayList<IPSection> sectionList, int id) {
		for (IPSection section : sectionList) {
			if (section.getId() == id) {
				return section;
			}

		}
		return null;
	}

	public ArrayList<IPSection> getSections() {
		return sections;
	}

	/**
	 * Null for an empty list.
	 */
	public IPSection getLastSection() {
		return sections.size() > 0 ? sections.get(sections.size() - 1) : null;
	}

	/**
	 * First section that holds this article.
	 */
	public IPSection getSection(IPArticle article) {
		for (IPSection section : sections) {
			if (section.getIndexOfArticle(article) >= 0) {
				return section;
			}
		}
		return null;
	}

	/**
	 * First section reporting an article with this id.
	 */
	public IPSection getSection(String articleID) {
		for (IPSection section : sections) {
			if (section.isArticleinSection(articleID)) {
				return section;
			}
		}
		return null;
	}

	public void removeSection(IPSection section) {
		sections.remove(section);
	}

	/**
	 * Replaces the listener used by every later callback, including those from requests already
	 * running.
	 */
	public void setOnDataCahngedListener(OnDataCahngedListener onDataCahngedListener) {
		this.onDataCahngedListener = onDataCahngedListener;

	}

	public INewsFileHelper getFileHelper() {
		return fileHelper;
	}

	/**
	 * Stops the current sections request and the article pool, and drops the instance, so
	 * getInstance returns null until the next initFactory.
	 */
	public static void destroy() {
		// Requests already posted to a Handler can still reach the listener after this.
		if (instance != null) {
			if (instance.clientServerFactory != null) {
				instance.clientServerFactory.stopRequest();
			}
			if (instance.executorDownloadarticle != null) {
				instance.executorDownloadarticle.shutdownNow();
			}
			instance = null;
		}
	}

}
