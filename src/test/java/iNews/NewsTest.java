/*
 * Drives the iNews screens from the launcher against the newsfeeds that the test host serves. It
 * covers the section grid, opening an article and moving to its neighbours, and the tablet layout.
 * It also covers saving and deleting an article, each share route, the cache age, offline loading
 * from the cache and every search mode. grid() waits until the sections, the tiles and the
 * downloaded files of the articles the tests open all exist. tiles and open read and tap the grid
 * through the adapter's row views.
 */
package iNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import iNews.Activity.NewsArticleDescriptionActivity;
import iNews.Activity.NewsSectionGridActivity;
import iNews.model.INewsFactory;
import iNews.model.IPArticle;
import iNews.model.IPSection;
import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

/** iNews from its library tile, on the stand-in's newsfeeds. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * grid and grid2 set this field, and offlineTheNewsComeFromTheCache reads the connectivity
	 * service through it.
	 */
	private LancherTabActivity launcher;

	private static void idle() {
		// Runs 500 ms of posted and delayed main-looper work on each call, and the waits call it
		// on every poll.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	/** The news grid, once its sections and their articles show. */
	private NewsSectionGridActivity grid() {
		// a user who has accepted the terms, so that the app keeps its files
		launcher = AppHost.startAccepted();
		// Opens the iNews tile of the launcher and returns the grid screen it starts.
		NewsSectionGridActivity grid = AppHost.openTile(launcher, "iNews", NewsSectionGridActivity.class);
		ListView sections = (ListView) grid.findViewById(R.id.ListView01_NewsSection);
		AppHost.runUntil(() -> {
			idle();
			// tiles counts section names as well as article titles, so the grid is not ready until
			// there are at least two sections and four entries.
			if (sections.getAdapter() == null || sections.getAdapter().getCount() < 2 || tiles(grid).size() < 4) {
				return false;
			}
			// the articles that the tests open are downloaded
			for (String identifier : new String[] { "heart-study", "flu-vaccine", "clinic-hours" }) {
				// An article counts as downloaded once its folder holds article.html.
				if (!new File(INewsFactory.getInstance().getFileHelper().getFileArticle(article(identifier)), "article.html").exists()) {
					return false;
				}
			}
			return true;
		});
		return grid;
	}

	private static IPArticle article(String identifier) {
		for (IPSection section : INewsFactory.getInstance().getSections()) {
			for (IPArticle article : section.getArticlesTree()) {
				if (article.getIdentifier().equals(identifier)) {
					return article;
				}
			}
		}
		// Fails with the identifier, so a missing article is named at once instead of causing a
		// null error later.
		throw new AssertionError("no article " + identifier);
	}

	/** Each section row's name and its tiles' titles, left to right. */
	private static List<String> tiles(NewsSectionGridActivity grid) {
		ListView sections = (ListView) grid.findViewById(R.id.ListView01_NewsSection);
		List<String> shown = new ArrayList<String>();
		// While the sections load the adapter may still be null, and the loop then returns an
		// empty list.
		for (int i = 0; sections.getAdapter() != null && i < sections.getAdapter().getCount(); i++) {
			View row = sections.getAdapter().getView(i, null, sections);
			shown.add(((TextView) row.findViewById(R.id.TextViewSectionName)).getText().toString());
			LinearLayout strip = (LinearLayout) row.findViewById(R.id.LinearLayoutSection);
			for (int j = 0; j < strip.getChildCount(); j++) {
				shown.add(((TextView) strip.getChildAt(j).findViewById(R.id.TextView_ArticeleTitle)).getText().toString());
			}
		}
		return shown;
	}

	/** Taps the tile of the article with this title, and opens the reader it starts. */
	private static NewsArticleDescriptionActivity open(NewsSectionGridActivity grid, String title) {
		ListView sections = (ListView) grid.findViewById(R.id.ListView01_NewsSection);
		for (int i = 0; i < sections.getAdapter().getCount(); i++) {
			LinearLayout strip = (LinearLayout) sections.getAdapter().getView(i, null, sections).findViewById(R.id.LinearLayoutSection);
			for (int j = 0; j < strip.getChildCount(); j++) {
				if (((TextView) strip.getChildAt(j).findViewById(R.id.TextView_ArticeleTitle)).getText().toString().equals(title)) {
					// The click only records the intent the grid starts, and launch builds the
					// reader from that intent.
					strip.getChildAt(j).findViewById(R.id.ButtonArticle).performClick();
					return AppHost.launch(NewsArticleDescriptionActivity.class, shadowOf(grid).getNextStartedActivity());
				}
			}
		}
		throw new AssertionError("no tile " + title);
	}

	private static String shown(NewsArticleDescriptionActivity reader) {
		idle();
		WebView page = (WebView) reader.findViewById(R.id.WebView01_NewsArticleMain);
		// Polls until the reader's WebView has loaded some URL, then returns that URL.
		AppHost.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void theGridShowsTheSectionsInOrderWithTheirArticles() {
		NewsSectionGridActivity grid = grid();
		// newest article first; the saved section has none yet
		assertEquals("[Clinic news, Flu vaccine clinics, New opening hours, Research, Heart study results, Trial recruitment closed]",
				tiles(grid).toString());
	}

	@Test
	public void anArticleWithoutItsDatesIsLeftOutAndTheOthersShow() {
		// The format takes an identifier, a title and extra fields, and the undated article gets
		// no extra fields.
		String article = "{\"identifier\":\"%s\",\"title\":\"%s\",\"md5sum\":\"0\","
				+ "\"download_url\":\"http://qa.services.example/newsfeeds/zip/articles/heart-study.zip\"%s}";
		// Undated has no effective_on or expires_on, while heart-study has both and must still
		// show.
		byte[] reply = ("{\"articles\":[" + String.format(article, "undated", "Undated", "") + ","
				+ String.format(article, "heart-study", "Heart study results",
						",\"effective_on\":\"2026-01-01T10:00:00Z\",\"expires_on\":\"2099-01-01T10:00:00Z\"")
				+ "]}").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// This route replaces the research section's article list; the finally block routes it to
		// null again whether the test passes or fails.
		zalnorix.stubserver.StubServer.route("qa.services.example", "/newsfeeds/articles/research", exchange -> {
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
		});
		try {
			launcher = AppHost.startAccepted();
			NewsSectionGridActivity grid = AppHost.openTile(launcher, "iNews", NewsSectionGridActivity.class);
			AppHost.runUntil(() -> {
				idle();
				// The wait ends when the dated article shows, and by then the undated one must be
				// absent.
				return tiles(grid).contains("Heart study results");
			});
			assertFalse(tiles(grid).contains("Undated"));
		} finally {
			zalnorix.stubserver.StubServer.route("qa.services.example", "/newsfeeds/articles/research", null);
		}
	}

	@Test
	public void anArticleOpensAndLeadsToTheNextOne() {
		NewsSectionGridActivity grid = grid();
		NewsArticleDescriptionActivity reader = open(grid, "Flu vaccine clinics");
		assertTrue(shown(reader), shown(reader).endsWith("/articles/flu-vaccine/article.html"));
		// the next article is the one to its right, the older one
		reader.findViewById(R.id.ImageButton03_NewsArticleMain).performClick();
		// ImageButton03 moves to the next, older article.
		assertTrue(shown(reader), shown(reader).endsWith("/articles/clinic-hours/article.html"));
		// ImageButton02 goes back to the article before it.
		reader.findViewById(R.id.ImageButton02_NewsArticleMain).performClick();
		assertTrue(shown(reader), shown(reader).endsWith("/articles/flu-vaccine/article.html"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
	public void aTabletShowsTheSectionsBesideTheArticle() {
		NewsArticleDescriptionActivity reader = open(grid(), "Heart study results");
		assertTrue(shown(reader), shown(reader).endsWith("/articles/heart-study/article.html"));
		ListView sections = (ListView) reader.findViewById(R.id.ListView01_NewsSection);
		AppHost.runUntil(() -> {
			idle();
			// On the tablet the reader also holds the sections list, which must fill with both
			// sections.
			return sections.getAdapter() != null && sections.getAdapter().getCount() == 2;
		});
	}

	@Test
	public void anArticleIsSavedAndAnExpiredOneLeavesWhenDeleted() {
		NewsSectionGridActivity grid = grid();
		NewsArticleDescriptionActivity reader = open(grid, "Trial recruitment closed");
		reader.findViewById(R.id.ImageButton_SaveArticle).performClick();
		assertEquals(reader.getString(R.string.news_article_saved), ShadowToast.getTextOfLatestToast());
		// The saved section has id -1, and saving this article puts one article in it.
		IPSection saved = INewsFactory.getInstance().getSectionByID(-1);
		assertEquals(1, saved.getTotalArticleCount());
		reader.finish();
		// from the saved section, the expired article is deleted with its files
		Intent fromSaved = new Intent(grid, NewsArticleDescriptionActivity.class).putExtra("sectionID", -1)
				.putExtra("articleIdentifier", "old-trial");
		// The reader is opened from an intent that names section -1 and the article's identifier,
		// as the saved section would send.
		NewsArticleDescriptionActivity savedReader = AppHost.launch(NewsArticleDescriptionActivity.class, fromSaved);
		File files = INewsFactory.getInstance().getFileHelper().getFileArticle(article("old-trial"));
		assertTrue(files.exists());
		savedReader.findViewById(R.id.ImageButton_DeleteArticle).performClick();
		assertEquals(0, saved.getTotalArticleCount());
		// Deleting takes the article out of the saved section and its folder off the disk.
		assertFalse(files.exists());
	}

	@Test
	public void anArticleIsSharedInEachWay() {
		NewsSectionGridActivity grid = grid();
		NewsArticleDescriptionActivity reader = open(grid, "New opening hours");
		reader.findViewById(R.id.ImageButton_ShareArticle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_sharedialog_btn_copylink).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts the share address, with the article's identifier after "#", on the
		// clipboard.
		assertEquals("http://qa.services.example/web/welcome.html#clinic-hours", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		reader.findViewById(R.id.ImageButton_ShareArticle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_sharedialog_btn_email).performClick();
		// Email is started as a send intent without a chooser, and its text carries the article
		// body, which mentions 7:30.
		Intent mail = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("7:30"));
		reader.findViewById(R.id.ImageButton_ShareArticle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_sharedialog_btn_message).performClick();
		// The message route starts an intent that carries an sms intent in its EXTRA_INTENT extra.
		Intent sms = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("sms", sms.getData().getScheme());
		for (int button : new int[] { R.id.news_sharedialog_btn_facebook, R.id.news_sharedialog_btn_twitter }) {
			reader.findViewById(R.id.ImageButton_ShareArticle).performClick();
			ShadowDialog.getLatestDialog().findViewById(button).performClick();
			Intent post = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The Facebook post must carry the share address, and the Twitter post the title.
			assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).contains(button == R.id.news_sharedialog_btn_facebook
					? "http://qa.services.example/web/welcome.html#clinic-hours" : "New opening hours"));
		}
		reader.findViewById(R.id.ImageButton_ShareArticle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_sharedialog_btn_print).performClick();
	}

	@Test
	public void theNewsAreFetchedAgainOnlyWhenADayOld() {
		grid();
		// Just after grid() has loaded the news, the cache counts as fresh.
		assertFalse(INewsFactory.getInstance().isCacheOld());
		// Moving the saved fetch time back 25 hours makes the cache older than a day.
		zalnorix.bll.ApplicationPDB.getInstance().setSharedPreferensesLongByKey("news_cache", System.currentTimeMillis() - 25 * 3600 * 1000L);
		assertTrue(INewsFactory.getInstance().isCacheOld());
	}

	@Test
	public void offlineTheNewsComeFromTheCache() {
		grid();
		ConnectivityManager network = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		NewsSectionGridActivity again = grid2(network);
		// The six entries are the two section names and four tiles, the same as the grid shown
		// online.
		assertEquals(6, tiles(again).size());
	}

	private NewsSectionGridActivity grid2(ConnectivityManager network) {
		launcher = AppHost.start();
		// The new launcher has no active network, so the grid can only show what the earlier
		// grid() stored.
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHost.tapTile(launcher, "iNews");
		NewsSectionGridActivity grid = AppHost.launch(NewsSectionGridActivity.class, shadowOf((Activity) launcher).getNextStartedActivity());
		AppHost.runUntil(() -> {
			idle();
			// Polls until the cached sections and tiles show, up to the six entries of the online
			// grid.
			return tiles(grid).size() >= 6;
		});
		return grid;
	}

	/** The titles of the articles that a search of this mode (0 all, 1 any, 2 exact, 3 quick) finds. */
	private static String articlesFound(zalnorix.activity.SearchActivity search, int mode, String text) {
		((android.widget.Spinner) search.findViewById(R.id.SearchType_spinner_menu_mode)).setSelection(mode);
		idle();
		((TextView) search.findViewById(R.id.EditTextClerableSearch)).setText(text);
		// Starts the search, then polls until the search state is no longer Searching.
		search.searchOnClick();
		AppHost.runUntil(() -> zalnorix.bll.search.SearchManager.getInstance().getSearchingState() != zalnorix.bll.search.SearchManager.SearchingState.Searching);
		List<String> titles = new ArrayList<String>();
		// Results come grouped by component, and only news results are kept, in the order of the
		// groups.
		for (List<zalnorix.bll.search.SearchResultItem> items : zalnorix.bll.search.SearchManager.getInstance().getSearchResultGroupedComponent().values()) {
			for (zalnorix.bll.search.SearchResultItem item : items) {
				if (item instanceof iNews.model.iNewsSearchResultItem) {
					titles.add(item.getTitle());
				}
			}
		}
		return titles.toString();
	}

	@Test
	public void eachSearchModeFindsArticlesAndAQuickHitOpensOne() {
		// The news are loaded through grid() first; then a fresh launcher's second tab hosts the
		// search screen.
		grid();
		launcher = AppHost.start();
		launcher.getTabHost().setCurrentTab(1);
		// The search activity is reached through the nested local activity managers, by the ids
		// "1" and "SearchActivity".
		zalnorix.lancher.activity.ActivityStackSearch stack = (zalnorix.lancher.activity.ActivityStackSearch) launcher.getLocalActivityManager().getActivity("1");
		zalnorix.activity.SearchActivity search = (zalnorix.activity.SearchActivity) stack.getLocalActivityManager().getActivity("SearchActivity");
		// Mode 0 needs every word and ignores their order and case.
		assertEquals("[Heart study results]", articlesFound(search, 0, "Study heart"));
		// Mode 1 takes any word: "vaccine" finds one article and "recruitment" finds another.
		assertEquals("[Flu vaccine clinics, Trial recruitment closed]", articlesFound(search, 1, "vaccine recruitment"));
		assertEquals("[]", articlesFound(search, 2, "study heart"));
		// Mode 2 needs the words in order, with case ignored, so "study heart" finds nothing and
		// "heart STUDY" finds the heart study.
		assertEquals("[Heart study results]", articlesFound(search, 2, "heart STUDY"));
		articlesFound(search, 3, "vaccine");
		ListView hits = search.getListView();
		// A quick search shows its hits in the screen's own list, and only the flu article matches
		// "vaccine".
		assertEquals(1, hits.getAdapter().getCount());
		hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
		Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
		NewsSectionGridActivity grid = AppHost.launch(NewsSectionGridActivity.class, started);
		AppHost.runUntil(() -> {
			idle();
			// Tapping the hit opens the grid, which then starts the reader for that article; the
			// wait ends once that start is recorded.
			return shadowOf(grid).peekNextStartedActivity() != null;
		});
		NewsArticleDescriptionActivity reader = AppHost.launch(NewsArticleDescriptionActivity.class, shadowOf(grid).getNextStartedActivity());
		assertTrue(shown(reader), shown(reader).endsWith("/articles/flu-vaccine/article.html"));
	}
}
