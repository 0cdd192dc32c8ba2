/*
 * Drives the launcher's Search tab under Robolectric, from typing a query to opening the document
 * a hit points at. searchTab starts the app, switches to tab 1 and takes the SearchActivity out of
 * the search stack's local activity manager. search() sets the mode and the text, fires the search
 * and waits on the SearchManager singleton, so the result list is complete before it is read. Rows
 * are read by building each adapter row, taps go through performItemClick, and a hit that opens is
 * followed into the reader, whose loaded HTML is reduced to a document title. The launcher field
 * is set only by searchTab and is read by stack, top and openedDocument, so every test calls
 * searchTab first.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.search.SearchManager;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.controls.EditTextClerable;
import zalnorix.lancher.activity.ActivityStackSearch;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public AppProcess app = new AppProcess();

	private LancherTabActivity launcher;

	/**
	 * Tab 1 hosts the search stack; the cast assumes the activity kept there under the id
	 * "SearchActivity" is the search screen.
	 */
	private SearchActivity searchTab() {
		launcher = AppHost.start();
		launcher.getTabHost().setCurrentTab(1);
		return (SearchActivity) stack().getLocalActivityManager().getActivity("SearchActivity");
	}

	private ActivityStackSearch stack() {
		// "1" is the id under which the launcher keeps the search stack; this returns null until
		// searchTab has assigned launcher and switched tabs.
		return (ActivityStackSearch) launcher.getLocalActivityManager().getActivity("1");
	}

	/** The screen on top of the Search tab's stack. */
	private ListActivity top() {
		// The stack keeps its pushed screen ids in a private field named "stack", read here by
		// reflection; peek returns the most recently pushed screen without removing it, so a
		// results screen pushed by a tap becomes the top.
		java.util.Stack<String> ids = org.robolectric.util.ReflectionHelpers.getField(stack(), "stack");
		return (ListActivity) stack().getLocalActivityManager().getActivity(ids.peek());
	}

	/**
	 * type is a spinner position; as the tests use it, 0 is all words, 1 any word, 2 exact phrase
	 * and 3 quick.
	 */
	private static ListAdapter search(SearchActivity search, int type, String text) {
		((Spinner) search.findViewById(R.id.SearchType_spinner_menu_mode)).setSelection(type);
		// Running the main looper lets the spinner's selection listener apply the new mode before
		// the search starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditTextClerable) search.findViewById(R.id.EditTextClerableSearch)).setText(text);
		search.searchOnClick();
		// The search finishes off the calling path, so the adapter is read only once the manager's
		// state has left Searching; a failed search ends the wait as well as a finished one.
		AppHost.runUntil(() -> SearchManager.getInstance().getSearchingState() != SearchManager.SearchingState.Searching);
		return search.getListAdapter();
	}

	/** What the rows of a result list say. */
	private static List<String> rows(ListActivity screen) {
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so no
			// state carries over from a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			// Result rows come in two layouts: one carries a textSerchRezalt view and the other
			// only a text view, and the ternary reads whichever this row has.
			TextView text = (TextView) (row.findViewById(R.id.textSerchRezalt) != null ? row.findViewById(R.id.textSerchRezalt)
					: row.findViewById(R.id.text));
			rows.add(text.getText().toString());
		}
		return rows;
	}

	private static void tapRow(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// The freshly built row is passed with its position as both position and id, so the list's
		// item-click listener gets the same arguments a real tap would give it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String openedDocument() {
		// The hit starts the reader through the launcher; getNextStartedActivity takes that intent
		// off the recorded queue, so a second call would return the next one or null.
		Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
		assertNotNull("the hit opens nothing", started);
		vReaderLauncherActivity reader = AppHost.launch(vReaderLauncherActivity.class, started);
		// One second of main-looper time lets the reader load the document into its WebView before
		// its HTML is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		WebView page = (WebView) reader.findViewById(R.id.Webview01_Document);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Each document is recognised by a phrase near its start; any other page is returned
		// whole, so a failing assertion shows what actually loaded.
		return html.contains("Heart failure is a") ? "Heart failure" : html.contains("Hypertension is a") ? "Hypertension" : html;
	}

	@Test
	public void aHitOfTheBookOpensAtItsDocument() {
		SearchActivity search = searchTab();
		// With any-word mode and one word, the hits are grouped by book: one row naming the book
		// with its hit count in brackets.
		search(search, 1, "diuretics");
		assertEquals("[Sample Clinical Guide (1)]", rows(search).toString());
		// another mode chosen since leaves the rows as they were found
		((Spinner) search.findViewById(R.id.SearchType_spinner_menu_mode)).setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tapRow(search, 0);
		// Tapping the book row pushes a screen listing that book's hits onto the search stack,
		// which is why the screen is read through top().
		ListActivity results = top();
		assertEquals("[Heart failure]", rows(results).toString());
		tapRow(results, 0);
		assertEquals("Heart failure", openedDocument());
	}

	/** The titles of the hits, per component, of the search that ran last. */
	private static String hits() {
		List<String> titles = new ArrayList<String>();
		for (List<SearchResultItem> items : SearchManager.getInstance().getSearchResultGroupedComponent().values()) {
			for (SearchResultItem item : items) {
				titles.add(item.getTitle());
			}
		}
		return titles.toString();
	}

	@Test
	public void theModesMatchAsTheyShould() {
		SearchActivity search = searchTab();
		// any word: either document
		search(search, 1, "diuretics hypertension");
		assertEquals("[Heart failure, Hypertension]", hits());
		// all words: only the document with both
		search(search, 0, "diuretics hypertension");
		assertEquals("[Heart failure]", hits());
		// exact phrase: the words must follow each other
		search(search, 2, "Beta  blockers are second");
		assertEquals("[Hypertension]", hits());
		// quick: index entries whose title holds the text, listed flat
		search(search, 3, "blockers");
		// Quick mode lists its index entries directly on the search screen instead of grouping
		// them per book, so position 1 is the second entry.
		assertEquals("[Beta blockers: Heart failure, Beta blockers: Hypertension]", rows(search).toString());
		tapRow(search, 1);
		assertEquals("Hypertension", openedDocument());
	}

	@Test
	public void noMatchIsTold() {
		SearchActivity search = searchTab();
		search(search, 0, "zebra");
		// Zero rows are left behind, and the only notice of the empty result is the toast.
		assertEquals(0, search.getListAdapter().getCount());
		assertEquals(search.getString(R.string.search_no_matches), ShadowToast.getTextOfLatestToast());
		// an empty query starts no search
		((EditTextClerable) search.findViewById(R.id.EditTextClerableSearch)).setText("  ");
		// Clearing the recorded dialogs lets the null check below prove that searchOnClick showed
		// no dialog at all.
		ShadowDialog.reset();
		search.searchOnClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(SearchManager.getInstance().getSearchingState() != SearchManager.SearchingState.Searching);
	}
}
