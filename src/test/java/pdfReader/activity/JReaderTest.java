/*
 * Drives the journal reader end to end under Robolectric. Each test starts the launcher with an
 * accepted user. It then opens the Clinic Journal tile, or a PDF link from the Clinic Website
 * tile, and reaches an issue through either the cover gallery and its grouped list or the simple
 * issue list. Finally it checks the PdfReaderActivity that is started. Helpers turn screens into
 * plain values (row titles, page labels, dialogs found by their message) and feed synthetic
 * touches, so the assertions compare strings and counts. The main looper is idled after each
 * action, because the screens post their updates instead of applying them at once.
 */
package pdfReader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.jreader.activity.PdfReaderActivity;
import com.zalnolin.jreader.editingTools.DrawingSurface;
import com.zalnolin.jreader.editingTools.controls.CommandManagersHistory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import direct.web.component.WebComponentActivity;
import pdfReader.controls.issue.JRIssue;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

/** jReader from the Clinic Journal tile, on the stand-in's issues (stubs/data/jreader). */
@RunWith(RobolectricTestRunner.class)
public class JReaderTest {

	/**
	 * Each test runs inside the AppProcess rule; the helpers below rely on the launcher that
	 * start() stores during that run.
	 */
	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Set only by start(). tile(), and through it coverList() and issueList(), use this field, so
	 * start() must run first in every test.
	 */
	private LancherTabActivity launcher;

	/**
	 * Runs the main looper's queued work for 200 ms of virtual time. Page labels, dialogs and list
	 * contents that the screens post only appear after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** A user who has accepted the terms, so that the app keeps its files. */
	private void start() {
		// Kept so that tile() can open tiles from this launcher.
		launcher = AppHost.startAccepted();
	}

	/** The library's folder, where its issues download. */
	private static File root() {
		// Downloads, annotation files and library.plist are all looked up under this component
		// folder, so the assertions on file paths depend on it.
		return new File(ApplicationPDB.getInstance().getComponenFilePath(), "2B000000-0000-4000-8000-000000000030.component");
	}

	private <T extends Activity> T tile(Class<T> screen) {
		// Opens the tile by its label and returns the screen of the class that the caller expects
		// it to start. The covers screen or the simple list is chosen by the library's type.
		return AppHost.openTile(launcher, "Clinic Journal", screen);
	}

	/** The cover list of the journal's one cover. */
	private JReaderCoverList coverList() {
		JReaderCoversActivity covers = tile(JReaderCoversActivity.class);
		Gallery gallery = (Gallery) covers.findViewById(R.id.theGallery);
		// Waits until the gallery has an adapter with exactly one cover and a tag set; clicking
		// before that would find no item to tap.
		AppHost.runUntil(() -> {
			idle();
			return gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1 && gallery.getTag() != null;
		});
		// The cover's row view is built from the adapter, so the click carries the same view a
		// real tap would.
		View cover = gallery.getAdapter().getView(0, null, gallery);
		gallery.performItemClick(cover, 0, 0);
		// The click only records the start; the intent is read, checked for cover "12.1" and then
		// launched by hand.
		Intent list = shadowOf(covers).getNextStartedActivity();
		assertEquals("12.1", list.getStringExtra("cover"));
		return AppHost.launch(JReaderCoverList.class, list);
	}

	/** The library as a list of issues: its type, in its folder, made a list's. */
	private JReaderSimpleListActivity issueList() throws Exception {
		// The covers tile is opened and closed before library.plist is read. The integer value 3
		// in the plist is then rewritten to 1, so that reopening the tile leads to the simple list
		// screen instead of the covers.
		tile(JReaderCoversActivity.class).finish();
		File library = new File(root(), "library.plist");
		Files.write(library.toPath(), new String(Files.readAllBytes(library.toPath()), "UTF-8")
				.replace("<integer>3</integer>", "<integer>1</integer>").getBytes("UTF-8"));
		JReaderSimpleListActivity list = tile(JReaderSimpleListActivity.class);
		// The simple list has no header rows, so the two issues appear as two plain titles.
		AppHost.runUntil(() -> rows(list).size() == 2);
		return list;
	}

	/**
	 * Header rows are told apart by getItem. A non-null item is a section caption and is written
	 * as "# caption"; otherwise the row view's tag is taken as the JRIssue and its title is used.
	 * For the cover list this gives "[# Features, Heart health, # Supplements, Members'
	 * supplement]". The adapter is checked on every pass, so a list without an adapter yields an
	 * empty result.
	 */
	private static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object header = list.getAdapter().getItem(i);
			rows.add(header != null ? "# " + header : ((JRIssue) list.getAdapter().getView(i, null, list).getTag()).getTitle());
		}
		return rows;
	}

	private static void tap(Activity screen, String title) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The position is found by the text that rows() produces, so a header must be named with
		// its "# " prefix.
		int position = rows(screen).indexOf(title);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Idled so that the dialog or activity start that the tap triggers has happened before the
		// caller looks for it.
		idle();
	}

	/**
	 * Walks every dialog shown so far and returns the first one still showing whose error text
	 * starts with the message. The prefix match lets the download question match even though the
	 * size is appended to it. Returns null when no dialog matches.
	 */
	private static Dialog dialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
			if (dialog.isShowing() && text != null && text.getText().toString().startsWith(message)) {
				return dialog;
			}
		}
		return null;
	}

	private static PdfReaderActivity viewer(Activity from) {
		// Waits for the next recorded start and checks that it targets the viewer before launching
		// it.
		Intent view = AppHost.waitForStarted(from);
		assertEquals(PdfReaderActivity.class.getName(), view.getComponent().getClassName());
		return AppHost.launch(PdfReaderActivity.class, view);
	}

	private static String label(PdfReaderActivity viewer) {
		// Idles first so that the label posted after a page change is in place. Labels are
		// three-digit page numbers, or two of them joined by "/" when two pages are shown.
		idle();
		return ((TextView) viewer.findViewById(R.id.TextViewMessage)).getText().toString();
	}

	/** Two quick taps on the page. */
	private static void doubleTap(View page) {
		// Two down/up pairs at the same point, 100 ms apart and each held for 30 ms, so the page's
		// gesture handling sees one double tap.
		long now = SystemClock.uptimeMillis();
		for (long at : new long[] { now, now + 100 }) {
			page.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		idle();
	}

	/**
	 * One down, a move to the midpoint, a move to the end and an up, each 20 ms apart. The drawing
	 * surface receives this as one continuous stroke.
	 */
	private static void stroke(View surface, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, toX, toY, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	/**
	 * Depth-first search that returns the view itself when it matches, otherwise the first match
	 * among its descendants in child order; null when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aCoverShowsItsIssuesInGroupsAndAnIssueDownloadsAndOpens() {
		start();
		JReaderCoverList list = coverList();
		assertEquals("[# Features, Heart health, # Supplements, Members' supplement]", rows(list).toString());
		tap(list, "Heart health");
		PdfReaderActivity viewer = viewer(list);
		// one start, with the downloaded file, in the library's folder
		assertNull(shadowOf(list).getNextStartedActivity());
		// The viewer is given the downloaded file under the library folder's documents directory,
		// named after the issue.
		assertEquals(new File(root(), "documents/cj-2026-1.pdf").getAbsolutePath(), viewer.getIntent().getData().getPath());
		assertEquals("Heart health", ((TextView) viewer.findViewById(R.id.TextView01_TitleBar)).getText().toString());
		// A newly opened issue starts at page 001.
		assertEquals("001", label(viewer));
	}

	@Test
	public void theListAsksBeforeADownloadWithItsSizeAndOpensTheIssue() throws Exception {
		start();
		JReaderSimpleListActivity list = issueList();
		assertEquals("[Heart health, Members' supplement]", rows(list).toString());
		tap(list, "Heart health");
		// An issue that is not yet downloaded makes the list ask first. The question ends with the
		// file's size, here " 1.50 MB.".
		Dialog ask = dialog(list.getString(R.string.jreader_installation_req_msg));
		assertTrue(((TextView) ask.findViewById(R.id.dialog_error_msg)).getText().toString().endsWith(" 1.50 MB."));
		// Answering no starts nothing, and the issue stays undownloaded, so the next tap asks
		// again.
		ask.findViewById(R.id.dialog_Button_no).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(list, "Heart health");
		dialog(list.getString(R.string.jreader_installation_req_msg)).findViewById(R.id.dialog_Button_yes).performClick();
		viewer(list);
		// After the download and start the list stays open, unlike the single-download screen in
		// aPdfLinkOpensInTheViewer.
		assertFalse(list.isFinishing());
		// downloaded: it opens at once
		tap(list, "Heart health");
		assertEquals(PdfReaderActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// the Library button leaves for the launcher
		list.findViewById(R.id.ImageButton01_jReaderLib).performClick();
		assertEquals(zalnorix.lancher.activity.LancherTabActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineADownloadSaysSo() throws Exception {
		start();
		JReaderSimpleListActivity list = issueList();
		// Clearing the active network makes the confirmed download fail with the connection error
		// dialog instead of starting the viewer.
		shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(list, "Heart health");
		dialog(list.getString(R.string.jreader_installation_req_msg)).findViewById(R.id.dialog_Button_yes).performClick();
		idle();
		assertNotNull(dialog(list.getString(R.string.jreader_error_connection)));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aPdfLinkOpensInTheViewer() {
		start();
		AppHost.tapTile(launcher, "Clinic Website");
		WebComponentActivity site = AppHost.launch(WebComponentActivity.class, shadowOf((Activity) launcher).getNextStartedActivity());
		WebView web = find(site.getWindow().getDecorView(), WebView.class);
		// A .pdf URL in the web component is passed to JReaderSimpleListActivity rather than
		// loaded in the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://qa.services.example/web/guide.pdf");
		Intent single = AppHost.waitForStarted(site);
		assertEquals(JReaderSimpleListActivity.class.getName(), single.getComponent().getClassName());
		JReaderSimpleListActivity download = AppHost.launch(JReaderSimpleListActivity.class, single);
		PdfReaderActivity viewer = viewer(download);
		// Launched for a single link, that screen finishes itself once it has started the viewer.
		assertTrue(download.isFinishing());
		assertEquals("001", label(viewer));
	}

	@Test
	public void theViewerTurnsPagesJumpsByThumbnailAndHidesItsMenu() {
		start();
		JReaderCoverList list = coverList();
		tap(list, "Heart health");
		PdfReaderActivity viewer = viewer(list);
		viewer.findViewById(R.id.ImageButton01_next).performClick();
		assertEquals("002", label(viewer));
		viewer.findViewById(R.id.ImageButton01_previus).performClick();
		assertEquals("001", label(viewer));
		viewer.findViewById(R.id.ImageButton01_thumbnails).performClick();
		idle();
		// The thumbnail button shows the preview bar, whose adapter holds one thumbnail per page
		// (4 for this issue).
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.PreviewBarHolder).getVisibility());
		android.widget.AdapterView<?> thumbnails = find(viewer.findViewById(R.id.PreviewBarHolder), android.widget.AdapterView.class);
		assertEquals(4, thumbnails.getAdapter().getCount());
		// Thumbnail 3 is zero-based, so clicking it shows page "004".
		thumbnails.performItemClick(thumbnails.getAdapter().getView(3, null, thumbnails), 3, 3);
		assertEquals("004", label(viewer));
		// a double tap hides the menu, another brings it back
		View page = find(viewer.getWindow().getDecorView(), com.zalnolin.jreader.views.DocumentReaderView.class);
		doubleTap(page);
		// While the menu is hidden its buttons are disabled, which is how the double tap's effect
		// is checked here.
		assertFalse(viewer.findViewById(R.id.ImageButton01_next).isEnabled());
		doubleTap(page);
		assertTrue(viewer.findViewById(R.id.ImageButton01_next).isEnabled());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTabletInLandscapeShowsTwoPages() throws Exception {
		start();
		JReaderSimpleListActivity list = issueList();
		tap(list, "Heart health");
		dialog(list.getString(R.string.jreader_installation_req_msg)).findViewById(R.id.dialog_Button_yes).performClick();
		PdfReaderActivity viewer = viewer(list);
		// The xlarge-land qualifier makes the viewer show facing pages. "Next" then moves by two
		// pages, from "001/002" to "003/004".
		assertEquals("001/002", label(viewer));
		viewer.findViewById(R.id.ImageButton01_next).performClick();
		assertEquals("003/004", label(viewer));
	}

	@Test
	public void anIssueLockedByAPasswordIsRefused() {
		start();
		JReaderCoverList list = coverList();
		tap(list, "Members' supplement");
		PdfReaderActivity viewer = viewer(list);
		// The supplement cannot be opened, so the viewer finishes as soon as it is launched.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aPageIsAnnotatedUndoneRedoneSavedAndMergedIntoACopy() throws Exception {
		start();
		JReaderCoverList list = coverList();
		tap(list, "Heart health");
		PdfReaderActivity viewer = viewer(list);
		ViewGroup menu = (ViewGroup) viewer.findViewById(R.id.TableLayout01_PDFVIewSection);
		// The Annotate button is the last child of the viewer's menu row.
		menu.getChildAt(menu.getChildCount() - 1).performClick(); // Annotate
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.pdfEditingView).getVisibility());
		// the pen is the tool at first
		assertTrue(viewer.findViewById(R.id.brush).isSelected());
		DrawingSurface surface = find(viewer.getWindow().getDecorView(), DrawingSurface.class);
		// After one stroke, undo becomes available. Undoing it empties the page's history, and
		// redo puts the stroke back.
		stroke(surface, 100, 100, 220, 240);
		assertTrue(viewer.findViewById(R.id.undo).isEnabled());
		viewer.findViewById(R.id.undo).performClick();
		assertFalse(surface.hasMoreUndo());
		assertTrue(viewer.findViewById(R.id.redo).isEnabled());
		viewer.findViewById(R.id.redo).performClick();
		// a marker on the last page too
		viewer.findViewById(R.id.rectangle).performClick();
		// Three "next" clicks from page 001 reach the last page, 004, where a rectangle is drawn.
		for (int i = 0; i < 3; i++) {
			viewer.findViewById(R.id.ImageButton01_next).performClick();
		}
		assertEquals("004", label(viewer));
		stroke(surface, 50, 50, 300, 120);
		// Closing the editor hides it. It also writes one annotations file per page that has
		// drawings (pages 0 and 3) and a Merged.pdf copy of the issue.
		viewer.findViewById(R.id.close).performClick();
		idle();
		assertEquals(View.GONE, viewer.findViewById(R.id.pdfEditingView).getVisibility());

		File annotations = new File(root(), "documents/cj-2026-1/annotations");
		assertTrue(new File(annotations, "0annotationsObjects.ser").exists());
		assertTrue(new File(annotations, "3annotationsObjects.ser").exists());
		PDDocument merged = Loader.loadPDF(new File(root(), "documents/cj-2026-1/Merged.pdf"));
		try {
			assertEquals(4, merged.getNumberOfPages());
			// the first and the last page carry their drawings, the others none
			assertTrue(merged.getPage(0).getResources().getXObjectNames().iterator().hasNext());
			assertFalse(merged.getPage(1).getResources().getXObjectNames().iterator().hasNext());
			assertTrue(merged.getPage(3).getResources().getXObjectNames().iterator().hasNext());
		} finally {
			// Closed in finally so the loaded document is released even when an assertion fails.
			merged.close();
		}

		// opened again, the first page shows its drawing
		viewer.finish();
		tap(list, "Heart health");
		viewer(list);
		// Reopening rebuilds page 0's history from its saved file. It holds one command: the pen
		// stroke that was drawn, undone and redone.
		assertEquals(1, CommandManagersHistory.getInstanse(list).getCommandManager(0).currentStackLength());
	}
}
