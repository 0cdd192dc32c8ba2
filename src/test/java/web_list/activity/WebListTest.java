/*
 * These Robolectric tests drive the web list feature against a stub server, on a phone and on
 * tablet configurations, reaching it through the launcher's tile or through a link. start() sets
 * the shared launcher field, and open(), offline() and the factory and manager tests all read it,
 * so each test calls start() first. Helpers read row titles from a ListView adapter, tap rows by
 * title, and send URLs straight to a WebView's client, idling the main looper so that posted work
 * runs. The checks cover served rows and sections, the on-disk cache, the offline fallback,
 * version gating, and the tablet's detail pane with its navigation buttons.
 */
package web_list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import direct.web.component.WebComponentActivity;
import web_list.bll.Web_list_Manager;
import web_list.controll.RowItem;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.stubserver.StubServer;

/** web_list from the Practice Links tile (stubs/data/weblist), on a phone and a tablet. */
@RunWith(RobolectricTestRunner.class)
public class WebListTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * The served titles in order, as List.toString renders them with brackets and ", " separators,
	 * so one comparison checks order and count together: six titles, with the section Departments
	 * among them.
	 */
	private static final String SERVED = "[Opening hours, Clinic website, Patient guide, Departments, Cardiology, Membership]";

	/**
	 * Null until start() runs, so any helper that reads it before then throws a
	 * NullPointerException.
	 */
	private LancherTabActivity launcher;

	private static void idle() {
		// Advances the Robolectric main looper clock by 200 ms and runs tasks posted or delayed
		// within that window, so click handlers finish before the asserts read their effects.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The app's start, with files kept from one start to the next. */
	private void start() {
		launcher = AppHost.startAccepted();
	}

	private void offline() {
		// A null active network info makes ConnectivityManager report no active network, so code
		// that checks connectivity sees the device as offline; it needs the launcher, so it runs
		// after start().
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Taps the tile and brings up the screen it starts. */
	private <T extends Activity> T open(Class<T> screen) {
		return AppHost.openTile(launcher, "Practice Links", screen);
	}

	/** The phone's list, once it shows. */
	private Web_list phoneList() {
		Web_list list = open(Web_list.class);
		// The list loads asynchronously, so this polls until the adapter holds at least one row;
		// it returns the activity, not the ListView.
		AppHost.runUntil(() -> rows(list, R.id.web_list_container).size() > 0);
		return list;
	}

	private static List<String> rows(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		List<String> rows = new ArrayList<String>();
		// When the adapter is still null the loop ends at once and the result is an empty list
		// rather than a NullPointerException, which is how the version tests get "[]".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each adapter item is cast to RowItem, so an adapter holding any other type would
			// throw ClassCastException.
			rows.add(((RowItem) list.getAdapter().getItem(i)).getTitle());
		}
		return rows;
	}

	private static void tap(Activity activity, int id, String title) {
		ListView list = (ListView) activity.findViewById(id);
		// indexOf gives -1 for a title that is absent, and getView at -1 would fail, so callers
		// pass only titles that rows() returns.
		int position = rows(activity, id).indexOf(title);
		// The position also serves as the row id, and the built row view goes to the list's item
		// click listener as it would on a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static File cache() {
		// The cache file for the Practice Links component, under the component file path; tests
		// check whether it exists and delete it to force the bundled list.
		return new File(ApplicationPDB.getInstance().getComponenFilePath(), "Practice Links/cache.json");
	}

	private static void link(WebView view, String url) {
		// Calls the page's WebViewClient directly, as a WebView does on a link navigation, so the
		// app's handling of tel, mailto, pdf and html links runs without loading any page.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		idle();
	}

	private static void versionName(String version) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Changing versionName in the shadow PackageManager's package info changes the version the
		// app reads for its gate, so this must happen before the list opens.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
	}

	@Test
	public void thePhoneListComesFromTheServiceWithItsLookAndSections() {
		start();
		Web_list list = phoneList();
		// the empty section is left out
		assertEquals(SERVED, rows(list, R.id.web_list_container).toString());
		assertTrue(cache().exists());
		ListView view = (ListView) list.findViewById(R.id.web_list_container);
		View hours = view.getAdapter().getView(0, null, view);
		assertEquals(0xFF1F4E79, ((TextView) hours.findViewById(R.id.Title)).getCurrentTextColor());
		// the row's background is the component's image, read from the app's assets
		assertEquals(64, ((BitmapDrawable) hours.getBackground().getCurrent()).getBitmap().getWidth());
		assertNotNull(((BitmapDrawable) list.findViewById(R.id.HeaderImage).getBackground()).getBitmap());
		// The row's image arrives asynchronously, so each poll idles the looper until the
		// ImageView has a drawable.
		AppHost.runUntil(() -> {
			idle();
			return ((android.widget.ImageView) hours.findViewById(R.id.img)).getDrawable() != null;
		});
		// a section's title is no link
		tap(list, R.id.web_list_container, "Departments");
		// A null next started activity shows that the tap on a section title launched nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		list.findViewById(R.id.ImageButtonLibrary).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void anHtmlEntryShowsWithItsLinksAndOneInASectionToo() {
		start();
		Web_list list = phoneList();
		tap(list, R.id.web_list_container, "Opening hours");
		// AppHost.launch builds the screen from the intent the list fired, so the extras arrive as
		// they would on a real start.
		Web_Html_View page = AppHost.launch(Web_Html_View.class, shadowOf(list).getNextStartedActivity());
		WebView web = (WebView) page.findViewById(R.id.webView_phone);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Saturday, 9 to 12"));
		link(web, "tel:5550100");
		// The started intent carries the dial intent nested under Intent.EXTRA_INTENT, so the test
		// unwraps it before reading its data.
		Intent dial = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("tel:5550100", dial.getDataString());
		link(web, "mailto:desk@zalnorix.example");
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("desk@zalnorix.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		link(web, "http://qa.services.example/web/guide.pdf");
		// A PDF link passes its address under "url" and an html link under "urlToShow"; the key
		// tells which screen is meant to receive it.
		assertEquals("http://qa.services.example/web/guide.pdf", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
		link(web, "http://qa.services.example/web/welcome.html");
		assertEquals("http://qa.services.example/web/welcome.html", shadowOf(page).getNextStartedActivity().getStringExtra("urlToShow"));
		page.findViewById(R.id.ImageButtonLibrary).performClick();
		assertTrue(page.isFinishing());

		// The list activity is still alive after the page finished, so its rows can be tapped
		// again.
		tap(list, R.id.web_list_container, "Cardiology");
		Web_Html_View cardiology = AppHost.launch(Web_Html_View.class, shadowOf(list).getNextStartedActivity());
		assertTrue(shadowOf((WebView) cardiology.findViewById(R.id.webView_phone)).getLastLoadDataWithBaseURL().data.contains("second floor"));
	}

	@Test
	public void aLinkOpensInTheWebViewAndAPdfInTheReader() {
		start();
		Web_list list = phoneList();
		tap(list, R.id.web_list_container, "Clinic website");
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(WebComponentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://qa.services.example/web/welcome.html", web.getStringExtra("urlToShow"));
		tap(list, R.id.web_list_container, "Patient guide");
		PdfViewActivity pdf = AppHost.launch(PdfViewActivity.class, shadowOf(list).getNextStartedActivity());
		TextView label = (TextView) pdf.findViewById(R.id.TextViewMessage);
		// A label starting with "1 of " shows that the reader has rendered the first page.
		AppHost.runUntil(() -> label.getText().toString().startsWith("1 of "));
		// The reader's file name is the URL's String.hashCode followed by ".pdf"; since the hash
		// can be negative, the name may begin with a minus sign.
		File saved = new File(ApplicationPDB.getInstance().getCacheSDStorageAbsolutePath(),
				"jreaer_cache/documents/" + "http://qa.services.example/web/guide.pdf".hashCode() + ".pdf");
		assertTrue(saved.exists());
	}

	@Test
	public void offlineTheListComesFromTheCacheElseFromTheComponent() {
		start();
		// A first online load writes the cache before the network goes away.
		phoneList().finish();
		offline();
		// Offline, the same six rows come back from the cache file.
		assertEquals(SERVED, rows(phoneList(), R.id.web_list_container).toString());
		// never loaded: the list the component brings
		assertTrue(cache().delete());
		Web_list bundled = phoneList();
		assertEquals("[Opening hours, Clinic website]", rows(bundled, R.id.web_list_container).toString());
		tap(bundled, R.id.web_list_container, "Clinic website");
		// With no network and no cache the web link cannot open, and a dialog with the
		// error_connection text appears instead.
		assertNotNull(AppHost.shownDialog(bundled.getString(R.string.error_connection)));
	}

	@Test
	public void aListForANewerAppIsRefusedAndAFailingServiceFallsBackWithTheVersionGate() throws Exception {
		start();
		versionName("0.9");
		// the served list needs 1.0: neither shown nor kept
		Web_list list = open(Web_list.class);
		// The refusal dialog appears asynchronously, so the test polls for it.
		AppHost.runUntil(() -> AppHost.shownDialog(list.getString(R.string.error_msg_downgrade)) != null);
		assertEquals("[]", rows(list, R.id.web_list_container).toString());
		assertFalse(cache().exists());
		AppHost.shownDialog(list.getString(R.string.error_msg_downgrade)).findViewById(R.id.dialog_Button_close).performClick();
		idle();
		assertTrue(list.isFinishing());
		// the service fails: the component's own list needs 1.0
		StubServer.Service lists = StubServer.route("qa.services.example", "/weblist", exchange -> {
			// A length of -1 sends the 500 status with no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		try {
			Web_list failing = open(Web_list.class);
			AppHost.runUntil(() -> AppHost.shownDialog(failing.getString(R.string.error_msg_downgrade)) != null);
			AppHost.shownDialog(failing.getString(R.string.error_msg_downgrade)).findViewById(R.id.dialog_Button_close).performClick();
			idle();
			assertTrue(failing.isFinishing());
		} finally {
			StubServer.route("qa.services.example", "/weblist", lists);
		}
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		start();
		Web_list_Manager manager = new Web_list_Manager(launcher);
		versionName("1.10");
		// The parts compare as numbers: 10 is greater than 9, so the app version 1.10 accepts 1.9,
		// although the string "1.10" sorts before "1.9".
		assertTrue(manager.isVersionValid(launcher, "1.9"));
		assertTrue(manager.isVersionValid(launcher, "1.10"));
		// The extra third part makes 1.10.1 newer than 1.10, and 2 beats 1 in the first part, so
		// both are refused.
		assertFalse(manager.isVersionValid(launcher, "1.10.1"));
		assertFalse(manager.isVersionValid(launcher, "2"));
	}

	@Test
	public void aLinkToTheListOpensItWithItsOwnSettings() {
		start();
		// startComponentByUrl returns true when it handles the URL; the intent it started is then
		// launched as the list.
		assertTrue(TargetFactory.getInstance().getComponentFactory().startComponentByUrl(launcher, "http://weblist.link/links", null));
		Web_list list = AppHost.launch(Web_list.class, shadowOf((Activity) launcher).getNextStartedActivity());
		AppHost.runUntil(() -> rows(list, R.id.web_list_container).size() > 0);
		// the list of the web list service, in the colours of the web list's Info.plist
		assertEquals("[Clinic website, Joining]", rows(list, R.id.web_list_container).toString());
		ListView view = (ListView) list.findViewById(R.id.web_list_container);
		View row = view.getAdapter().getView(0, null, view);
		// These rows have a plain colour background, while the tile's rows use a bitmap.
		assertEquals(0xFFDEEAF6, ((ColorDrawable) row.getBackground().getCurrent()).getColor());
		assertEquals(0xFF1F4E79, ((TextView) row.findViewById(R.id.Title)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTabletShowsTheListBesideTheChosenEntry() {
		start();
		WebMasterListActivity split = open(WebMasterListActivity.class);
		AppHost.runUntil(() -> {
			idle();
			// The detail fragment attaches asynchronously, so the loop idles until it is a
			// DetailViewFragment.
			return split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview) instanceof DetailViewFragment;
		});
		assertEquals(SERVED, rows(split, R.id.list).toString());
		// the first entry is chosen
		DetailViewFragment hours = (DetailViewFragment) split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview);
		assertEquals("Opening hours", ((TextView) hours.getView().findViewById(R.id.TextViewTitle)).getText().toString());
		assertEquals("Links", ((TextView) hours.getView().findViewById(R.id.button_social)).getText().toString());

		tap(split, R.id.list, "Clinic website");
		DetailViewFragment site = (DetailViewFragment) split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview);
		// The page's WebView is the first child of Lin_layout_web.
		WebView web = (WebView) ((android.view.ViewGroup) site.getView().findViewById(R.id.Lin_layout_web)).getChildAt(0);
		assertEquals("http://qa.services.example/web/welcome.html", shadowOf(web).getLastLoadedUrl());
		// a link in the page is looked at, then loaded; back and next walk the pages that loaded
		// (the history that a device's web view keeps, kept here by the test)
		shadowOf(web).pushEntryToHistory(web.getUrl());
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		for (String page : new String[] { "join.html", "member.html" }) {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://qa.services.example/web/" + page);
			AppHost.runUntil(() -> {
				idle();
				return ("http://qa.services.example/web/" + page).equals(web.getUrl());
			});
			shadowOf(web).pushEntryToHistory(web.getUrl());
		}
		View back = site.getView().findViewById(R.id.ImageButtonWeb_back);
		View next = site.getView().findViewById(R.id.ImageButtonWeb_next);
		// After refresh, on the newest of three pages, back is enabled and next is not.
		site.getView().findViewById(R.id.ImageButtonWeb_refresh).performClick();
		assertTrue(back.isEnabled() && !next.isEnabled());
		// One step back lands on join.html, where both directions are available.
		back.performClick();
		assertEquals("http://qa.services.example/web/join.html", web.getUrl());
		assertTrue(next.isEnabled() && back.isEnabled());
		next.performClick();
		assertEquals("http://qa.services.example/web/member.html", web.getUrl());

		tap(split, R.id.list, "Patient guide");
		AppHost.runUntil(() -> {
			idle();
			View label = split.findViewById(R.id.TextViewMessage);
			return label != null && ((TextView) label).getText().toString().startsWith("1 of ");
		});
		// The PDF entry replaces the detail pane with a PdfViewFragment, and its page label is
		// found through the activity.
		assertTrue(split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview) instanceof PdfViewFragment);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTabletRefusesAListForANewerApp() throws Exception {
		start();
		// The version is lowered before the split screen opens, so the gate sees 0.9.
		versionName("0.9");
		WebMasterListActivity split = open(WebMasterListActivity.class);
		AppHost.runUntil(() -> AppHost.shownDialog(split.getString(R.string.error_msg_downgrade)) != null);
		assertEquals("[]", rows(split, R.id.list).toString());
		// A refused list is neither shown nor written to the cache.
		assertFalse(cache().exists());
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void inPortraitTheListGivesWayToTheEntryAndComesBack() {
		start();
		WebMasterListActivity split = open(WebMasterListActivity.class);
		AppHost.runUntil(() -> {
			idle();
			return split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview) instanceof DetailViewFragment;
		});
		View list = split.getSupportFragmentManager().findFragmentById(R.id.fragment_masterlist).getView();
		// the first entry, chosen for the user, leaves the list; the user's choice hides it
		assertEquals(View.VISIBLE, list.getVisibility());
		tap(split, R.id.list, "Cardiology");
		// The user's tap hides the list with GONE, not INVISIBLE, so the entry takes the full
		// width.
		assertEquals(View.GONE, list.getVisibility());
		DetailViewFragment cardiology = (DetailViewFragment) split.getSupportFragmentManager().findFragmentById(R.id.fragment_detailview);
		WebView web = (WebView) ((android.view.ViewGroup) cardiology.getView().findViewById(R.id.Lin_layout_web)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("second floor"));
		// button_social on the detail pane brings the list back to VISIBLE.
		cardiology.getView().findViewById(R.id.button_social).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
