/*
 * Exercises the vReader screens on the sample book from its library tile. The tests cover the
 * module list, index filtering and switching, documents with sections, images and links, the BMI
 * calculator, favourites, notes, sharing, back navigation and the tablet two-pane layout. Each
 * phone screen starts the next by an intent that next() takes and launches, so a test chains
 * next() calls. page() reads the HTML last loaded into the document view, and chooser() finds the
 * newest list dialog. Time advances by idling the main looper, while runUntil and until poll for
 * loads that finish later.
 */
package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

/** The sample book in vReader, read from its library tile. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Each idle runs the main looper for 1.5 s of virtual time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
	}

	/** The reader screen that this one opened. */
	static vReaderLauncherActivity next(Activity from) {
		// Idles, then waits until a start is recorded. The intent is consumed, so each start can
		// be taken only once, and the failure message names the screen that started nothing.
		idle();
		AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", started);
		vReaderLauncherActivity reader = AppHost.launch(vReaderLauncherActivity.class, started);
		idle();
		return reader;
	}

	static vReaderLauncherActivity openBook() {
		// Each call starts a fresh launcher, so reopening the book in a test goes through the tile
		// again.
		LancherTabActivity launcher = AppHost.start();
		AppHost.tapTile(launcher, "Sample Clinical Guide");
		return next(launcher);
	}

	static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Uses the row's text field by id, or the row itself when the row is just a TextView.
			TextView text = (TextView) (row.findViewById(textId) != null ? row.findViewById(textId) : row);
			rows.add(text.getText().toString());
		}
		return rows;
	}

	static void tapRow(ListView list, int position) {
		// Passes the adapter's item id as a real tap would, since some lists key their entries by
		// it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	static String page(Activity reader) {
		WebView web = (WebView) reader.findViewById(R.id.Webview01_Document);
		// Returns "" when there is no document view or nothing has been loaded yet, so contains()
		// checks fail instead of throwing.
		return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The module screen of Cardiology. */
	static vReaderLauncherActivity cardiology() {
		vReaderLauncherActivity modules = openBook();
		// Cardiology is row 0 of the module list.
		tapRow((ListView) modules.findViewById(R.id.ListView01_moduleList), 0);
		return next(modules);
	}

	@Test
	public void aBookOpensAtItsModuleList() {
		vReaderLauncherActivity reader = openBook();
		ListView modules = (ListView) reader.findViewById(R.id.ListView01_moduleList);
		assertEquals("[Cardiology, Pharmacology]", rows(modules, R.id.TextView01_moduleListList).toString());
	}

	@Test
	public void aModuleListsItsIndexAndFiltersAsTyped() {
		vReaderLauncherActivity module = cardiology();
		ListView entries = (ListView) module.findViewById(R.id.ListView01_Module);
		assertEquals("[Heart failure, Hypertension, ECG]", rows(entries, R.id.TextView01).toString());
		((TextView) module.findViewById(R.id.EditText01_Module)).setText("hyp");
		// The filter is applied later, so the test waits until "hyp" has narrowed the list to one
		// entry.
		AppHost.runUntil(() -> entries.getAdapter().getCount() == 1);
		assertEquals("[Hypertension]", rows(entries, R.id.TextView01).toString());
		tapRow(entries, 0);
		assertTrue(page(next(module)).contains("Hypertension is a"));
	}

	private static android.app.AlertDialog chooser() {
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		// Newest first: returns the last shown AlertDialog that is still showing and has a list,
		// which makes it the chooser just opened. Throws when there is none.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof android.app.AlertDialog
					&& ((android.app.AlertDialog) shown.get(i)).getListView() != null) {
				return (android.app.AlertDialog) shown.get(i);
			}
		}
		throw new AssertionError("no chooser");
	}

	private static List<String> items(android.app.AlertDialog dialog) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	@Test
	public void theIndexChooserShowsTheOtherIndex() {
		vReaderLauncherActivity module = cardiology();
		module.findViewById(R.id.ImageButtonIndexes).performClick();
		android.app.AlertDialog indexes = chooser();
		assertEquals(module.getString(R.string.vreader_select_Index), shadowOf(indexes).getTitle().toString());
		// Item 1 is the module's other index, whose entries replace the main index's.
		shadowOf(indexes).clickOnItem(1);
		idle();
		ListView entries = (ListView) module.findViewById(R.id.ListView01_Module);
		assertEquals("[BMI calculator, Drug list]", rows(entries, R.id.TextView01).toString());
	}

	@Test
	public void anEntryWithTwoDocumentsAsksWhichToOpen() {
		vReaderLauncherActivity modules = openBook();
		// Row 1 is Pharmacology. Its first entry points to two documents, so tapping it shows a
		// chooser instead of opening one.
		tapRow((ListView) modules.findViewById(R.id.ListView01_moduleList), 1);
		vReaderLauncherActivity drugs = next(modules);
		tapRow((ListView) drugs.findViewById(R.id.ListView01_Module), 0);
		android.app.AlertDialog documents = chooser();
		assertEquals("[Heart failure, Hypertension]", items(documents).toString());
		shadowOf(documents).clickOnItem(1);
		assertTrue(page(next(drugs)).contains("Hypertension is a"));
	}

	/** A document of the Tools index of Cardiology: 0 the calculator, 1 the drug list. */
	static vReaderLauncherActivity tool(int position) {
		vReaderLauncherActivity module = cardiology();
		module.findViewById(R.id.ImageButtonIndexes).performClick();
		shadowOf(chooser()).clickOnItem(1);
		ListView entries = (ListView) module.findViewById(R.id.ListView01_Module);
		// The entries are rebuilt after the index switch, and reading rows while the adapter
		// changes can throw. Such a throw counts as not ready yet.
		AppHost.runUntil(() -> {
			try {
				return rows(entries, R.id.TextView01).contains("Drug list");
			} catch (RuntimeException changing) {
				return false;
			}
		});
		tapRow(entries, position);
		return next(module);
	}

	@Test
	public void anIndexDocumentOpensItsEntriesAtTheirAnchor() {
		vReaderLauncherActivity list = tool(1);
		// The drug list is looked up by the standard list id first, and otherwise as the first
		// visible ListView on the screen.
		ListView entries = (ListView) list.findViewById(android.R.id.list) != null ? (ListView) list.findViewById(android.R.id.list)
				: first(list.getWindow().getDecorView(), ListView.class);
		assertEquals(2, entries.getAdapter().getCount());
		tapRow(entries, 0);
		vReaderLauncherActivity heart = next(list);
		assertTrue(page(heart).contains("Heart failure is a"));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T first(View root, Class<T> kind) {
		// Depth-first like find in JReaderTest, but only visible views match, so hidden lists of
		// the same class are passed over.
		if (kind.isInstance(root) && root.getVisibility() == View.VISIBLE) {
			return (T) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				T found = first(((android.view.ViewGroup) root).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The Heart failure document. */
	static vReaderLauncherActivity heart() {
		vReaderLauncherActivity module = cardiology();
		// Heart failure is entry 0 of Cardiology's main index.
		tapRow((ListView) module.findViewById(R.id.ListView01_Module), 0);
		return next(module);
	}

	@Test
	public void aDocumentShowsItsSectionsAndZooms() {
		vReaderLauncherActivity heart = heart();
		WebView web = (WebView) heart.findViewById(R.id.Webview01_Document);
		assertTrue(page(heart).contains("Treatment combines"));
		heart.findViewById(R.id.ImageButtonPhoneSections).performClick();
		android.app.AlertDialog sections = chooser();
		assertEquals("[Overview, Treatment]", items(sections).toString());
		shadowOf(sections).clickOnItem(1);
		// Choosing section 1 loads a JavaScript call with the section's name, so the page scrolls
		// in place instead of reloading.
		assertEquals("javascript:GoToAnc('Treatment');", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theCalcRefButtonOpensTheCalculator() {
		vReaderLauncherActivity heart = heart();
		// its one reference opens at once
		heart.findViewById(R.id.ImageButton01_TitleBar).performClick();
		vReaderLauncherActivity calculator = next(heart);
		assertNotNull(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocument));
	}

	@Test
	public void anImageDocumentShowsItsImage() {
		vReaderLauncherActivity module = cardiology();
		tapRow((ListView) module.findViewById(R.id.ListView01_Module), 2);
		vReaderLauncherActivity ecg = next(module);
		WebView web = first(ecg.getWindow().getDecorView(), WebView.class);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The image document's HTML refers to the image inside the book's asset folder.
		assertTrue(html, html.contains("file:///android_asset/components/SampleBook/images/00002/05"));
	}

	/** Follows a link of the document's page as a tap on it does. */
	private static void follow(vReaderLauncherActivity reader, String url) {
		WebView web = (WebView) reader.findViewById(R.id.Webview01_Document);
		// Calls the page's WebViewClient directly, as the WebView does when a link in the page is
		// tapped.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
	}

	private static Intent chosen(Activity from) {
		// Waits for a start and consumes it. A chooser intent is unwrapped to the intent it
		// carries, so dial, mail and video links can be checked either way.
		AppHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		return Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void theLinksOfADocumentGoWhereTheySay() {
		vReaderLauncherActivity heart = heart();
		WebView web = (WebView) heart.findViewById(R.id.Webview01_Document);
		follow(heart, "#Treatment");
		// A bare "#Treatment" is resolved against the current page's app: URL.
		assertEquals("app:htmlPage24#Treatment", shadowOf(web).getLastLoadedUrl());
		follow(heart, "tel:5550100");
		assertEquals(Intent.ACTION_DIAL, chosen(heart).getAction());
		follow(heart, "mailto:clinic@zalnorix.example");
		assertEquals("clinic@zalnorix.example", chosen(heart).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		int place = pelsaTra.iface.vReader.NavigationStack.GetInstance().GetCurrent();
		follow(heart, "video:http://qa.services.example/web/heart.mp4");
		assertEquals("video/*", chosen(heart).getType());
		// the reader keeps its place, so Back still goes through the book
		assertEquals(place, pelsaTra.iface.vReader.NavigationStack.GetInstance().GetCurrent());
		follow(heart, "http://qa.services.example/web/guide.pdf");
		assertEquals(pdfReader.activity.JReaderSimpleListActivity.class.getName(), chosen(heart).getComponent().getClassName());
		follow(heart, "http://qa.services.example/web/welcome.html");
		assertEquals("http://qa.services.example/web/welcome.html", chosen(heart).getStringExtra("urlToShow"));
		// another component, by its host; the same tap's repeat is let go, and the links work again
		follow(heart, "pdav://events.link/calendar");
		assertEquals(events.fragmentActivity.FragmentEventActivity.class.getName(), chosen(heart).getComponent().getClassName());
		follow(heart, "pdav://events.link/calendar");
		// The repeated tap starts nothing.
		assertEquals(null, shadowOf(heart).peekNextStartedActivity());
		// A "link:" URL names another document by number and may add an anchor. Here it opens
		// Hypertension on its own screen.
		follow(heart, "link:" + 0x01000002 + "#Treatment");
		vReaderLauncherActivity hypertension = next(heart);
		assertTrue(page(hypertension).contains("Hypertension is a"));
		// once its page has loaded, it goes to the section linked
		WebView shown = (WebView) hypertension.findViewById(R.id.Webview01_Document);
		// The anchor is only applied once the new page reports that it has finished loading.
		shadowOf(shown).getWebViewClient().onPageFinished(shown, "app:htmlPage24");
		assertEquals("javascript:GoToAnc('Treatment');", shadowOf(shown).getLastLoadedUrl());
	}

	/** The BMI calculator's controls, by their order on its page. */
	static List<pelsaTra.vReader.CalculatorViewController.AbstractController> controls(vReaderLauncherActivity calculator) {
		// Finds the calculator fragment among the activity's fragments and reads its private
		// controllers_ list by reflection.
		pelsaTra.vReader.fragments.CalculatorFragment fragment = (pelsaTra.vReader.fragments.CalculatorFragment) calculator
				.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof pelsaTra.vReader.fragments.CalculatorFragment).findFirst().get();
		return org.robolectric.util.ReflectionHelpers.getField(fragment, "controllers_");
	}

	static String output(vReaderLauncherActivity calculator) {
		List<WebView> views = new ArrayList<WebView>();
		// The first WebView under the calculator document, or failing that under its output area,
		// carries the result.
		collect(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocument), WebView.class, views);
		collect(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocumentOutPut), WebView.class, views);
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last = shadowOf(views.get(0)).getLastLoadDataWithBaseURL();
		// Keeps only what lies between the body tags. Returns "" when nothing has been loaded.
		return last == null ? "" : last.data.replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "");
	}

	/**
	 * Depth-first collection that includes the root itself. A null root, such as a missing output
	 * area, adds nothing.
	 */
	static <T extends View> void collect(View root, Class<T> kind, List<T> found) {
		if (root == null) {
			return;
		}
		if (kind.isInstance(root)) {
			found.add(kind.cast(root));
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				collect(((android.view.ViewGroup) root).getChildAt(i), kind, found);
			}
		}
	}

	static void enter(vReaderLauncherActivity calculator, String weight, String height) {
		List<android.widget.EditText> edits = new ArrayList<android.widget.EditText>();
		collect(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocument), android.widget.EditText.class, edits);
		// The first two edit fields are weight and height. The DONE action after each one commits
		// the value as the keyboard would, which is what makes the calculator recompute.
		edits.get(0).setText(weight);
		edits.get(0).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		edits.get(1).setText(height);
		edits.get(1).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		idle();
	}

	@Test
	public void theCalculatorComputesAsItsInputsChange() {
		vReaderLauncherActivity calculator = tool(0);
		assertEquals(5, controls(calculator).size());
		enter(calculator, "70", "1.75");
		// 70 / 1.75² = 22.86, shown as 22.9.
		assertEquals("BMI 22.9 (Female)", output(calculator));
		List<android.widget.CheckBox> boxes = new ArrayList<android.widget.CheckBox>();
		collect(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocument), android.widget.CheckBox.class, boxes);
		// The first checkbox adds ", athletic build" to the result.
		boxes.get(0).performClick();
		idle();
		assertEquals("BMI 22.9 (Female), athletic build", output(calculator));
	}

	/** The last screen that reopening the book replays. */
	static vReaderLauncherActivity replayed(vReaderLauncherActivity reader) {
		idle();
		// Follows each start that the reopened screens replay until none is left, and returns the
		// last screen.
		while (shadowOf(reader).peekNextStartedActivity() != null) {
			reader = next(reader);
		}
		return reader;
	}

	@Test
	public void theCalculatorKeepsItsValuesClearsThemAndSharesItsResult() {
		vReaderLauncherActivity calculator = tool(0);
		enter(calculator, "64.5", "1.75");
		assertEquals("BMI 21.1 (Female)", output(calculator));
		// the book is closed and opened again, at the calculator it left off at
		vReaderLauncherActivity again = replayed(openBook());
		assertEquals("BMI 21.1 (Female)", output(again));
		// Sharing by email puts the calculator's result text into EXTRA_TEXT.
		again.findViewById(R.id.ImageButtonShare).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_btn_email).performClick();
		assertEquals("BMI 21.1 (Female)", chosen(again).getStringExtra(Intent.EXTRA_TEXT));
		again.findViewById(R.id.ImageButtonClear).performClick();
		android.app.Dialog clear = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The clear dialog may offer an all-clear button or a plain yes button; whichever exists
		// is clicked.
		clear.findViewById(clear.findViewById(R.id.dialog_Button_all_clear) != null ? R.id.dialog_Button_all_clear : R.id.dialog_Button_yes).performClick();
		idle();
		List<android.widget.EditText> edits = new ArrayList<android.widget.EditText>();
		collect(again.findViewById(R.id.AbsoluteLayout01_CalculatorDocument), android.widget.EditText.class, edits);
		// Clearing empties the inputs and so the result too.
		assertEquals("", edits.get(0).getText().toString());
		assertEquals("", output(again));
	}

	@Test
	public void aDocumentIsMadeAFavouriteAndOpenedFromTheList() {
		vReaderLauncherActivity heart = heart();
		// The first button marks the document as a favourite; the second opens the favourites
		// list.
		heart.findViewById(R.id.ImageButtonFavoriteInToolsBar).performClick();
		heart.findViewById(R.id.ImageButtonFavoriteAllInToolBar).performClick();
		vReaderLauncherActivity favourites = next(heart);
		ListView list = (ListView) favourites.findViewById(R.id.ListView01_moduleList);
		assertEquals("[Heart failure]", rows(list, R.id.TextView01).toString());
		tapRow(list, 0);
		assertTrue(page(next(favourites)).contains("Heart failure is a"));
	}

	@Test
	public void aNoteIsKeptForTheDocument() {
		vReaderLauncherActivity heart = heart();
		heart.findViewById(R.id.ImageButtonNotes).performClick();
		android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) note.findViewById(R.id.EditTextNote)).setText("Ask about the new guideline");
		note.findViewById(R.id.ButtonNoteCustomDialogOk).performClick();
		heart.findViewById(R.id.ImageButtonNotes).performClick();
		android.app.Dialog again = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("Ask about the new guideline", ((TextView) again.findViewById(R.id.EditTextNote)).getText().toString());
		// the document, opened again, shows that it has a note
		android.widget.ImageView notes = (android.widget.ImageView) heart().findViewById(R.id.ImageButtonNotes);
		// The reopened document shows the notes icon drawn from notes_full, which means a note is
		// stored for it.
		assertEquals(R.drawable.notes_full, shadowOf(notes.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDocumentIsSharedByMailAndPrinted() {
		vReaderLauncherActivity heart = heart();
		heart.findViewById(R.id.ImageButtonShare).performClick();
		android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		share.findViewById(R.id.sharedialog_btn_email).performClick();
		Intent mail = chosen(heart);
		assertEquals("Sample Clinical Guide, Heart failure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail attaches the document as a zip file in EXTRA_STREAM.
		assertTrue(String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith(".zip"));
		idle();
		heart.findViewById(R.id.ImageButtonShare).performClick();
		// Print is only clicked; nothing it starts is checked.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_btn_print).performClick();
	}

	@Test
	public void theBookInfoShowsItsAboutText() {
		vReaderLauncherActivity module = cardiology();
		module.findViewById(R.id.ImageButton01_TitleBar).performClick();
		vReaderLauncherActivity info = next(module);
		WebView about = (WebView) info.findViewById(R.id.Webview01_Info);
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("A small clinical guide"));
	}

	@Test
	public void theButtonsAndBackGoThroughTheBook() {
		vReaderLauncherActivity modules = openBook();
		tapRow((ListView) modules.findViewById(R.id.ListView01_moduleList), 0);
		vReaderLauncherActivity module = next(modules);
		tapRow((ListView) module.findViewById(R.id.ListView01_Module), 0);
		vReaderLauncherActivity heart = next(module);
		// back leaves the document for the module
		heart.onBackPressed();
		assertTrue(heart.isFinishing());
		tapRow((ListView) module.findViewById(R.id.ListView01_Module), 1);
		vReaderLauncherActivity hypertension = next(module);
		// the index button unwinds the screens down to the book's first one
		hypertension.findViewById(R.id.ImageButtonIndex).performClick();
		assertTrue(hypertension.isFinishing());
		// Robolectric does not deliver results between these screens, so each finished screen's
		// result code is passed by hand to the screen below, with request code 2014. The module
		// screen then finishes too, while the first screen stays.
		shadowOf(module).callOnActivityResult(2014, shadowOf(hypertension).getResultCode(), null);
		assertTrue(module.isFinishing());
		shadowOf(modules).callOnActivityResult(2014, shadowOf(module).getResultCode(), null);
		assertTrue(!modules.isFinishing());
		// the library button saves the place and goes back to the launcher
		modules.findViewById(R.id.ImageButtonLibrary).performClick();
		// The library button starts the launcher.
		assertEquals(LancherTabActivity.class.getName(), shadowOf(modules).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCalculatorConvertsUnitsAndWaitsForEmptyInputs() {
		vReaderLauncherActivity calculator = tool(0);
		// an empty height gives no result yet
		enter(calculator, "70", "");
		// With an empty height there is no result yet, and the output stays empty.
		assertEquals("", output(calculator));
		// pounds: 154 lb are 70 kg
		List<TextView> texts = new ArrayList<TextView>();
		collect(calculator.findViewById(R.id.AbsoluteLayout01_CalculatorDocument), TextView.class, texts);
		// The weight unit is the vreader_tv text that reads "kg". Its parent opens the unit
		// chooser, and item 0 switches to "lb".
		TextView units = texts.stream().filter(t -> t.getId() == R.id.vreader_tv && t.getText().toString().equals("kg")).findFirst().get();
		((View) units.getParent()).performClick();
		shadowOf(chooser()).clickOnItem(0);
		idle();
		assertEquals("lb", units.getText().toString());
		enter(calculator, "154", "1.75");
		assertEquals("BMI 22.9 (Female)", output(calculator));
		// 150.5 lb and 8 oz are 151 lb, and come back as such when the book is opened again
		TextView ounces = texts.stream().filter(t -> t.getText().toString().equals("0 oz")).findFirst().get();
		((View) ounces.getParent()).performClick();
		// Item 8 of the ounce chooser sets 8 oz, which is added to the pounds entered.
		shadowOf(chooser()).clickOnItem(8);
		idle();
		enter(calculator, "150.5", "1.75");
		assertEquals("BMI 22.4 (Female)", output(calculator));
		// The replayed book shows the same result, so the chosen units and values were kept.
		assertEquals("BMI 22.4 (Female)", output(replayed(openBook())));
	}

	/** Lets time pass on the reader until the condition holds (at most 20 s). */
	static void until(java.util.function.BooleanSupplier condition) {
		// The deadline is 20 s of wall-clock time. Each pass idles 100 ms of virtual time and
		// sleeps 20 ms of real time, so work finishing on other threads can catch up.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it, so the caller can still
				// see the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
	public void aTabletShowsTheIndexBesideTheDocuments() {
		vReaderLauncherActivity reader = openBook();
		tapRow((ListView) reader.findViewById(R.id.ListView01_moduleList), 0);
		idle();
		// the module opens in the same screen, its index on the left
		until(() -> reader.findViewById(R.id.ListView01_Module) != null);
		ListView entries = (ListView) reader.findViewById(R.id.ListView01_Module);
		until(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 3);
		// the module's other index can be chosen
		View indexes = reader.findViewById(R.id.ImageButtonIndexes);
		// the bars are set again once the screens have settled
		until(() -> indexes.getVisibility() == View.VISIBLE);
		indexes.performClick();
		// The chooser is only checked to open, and is cancelled without choosing an index.
		chooser().cancel();
		tapRow(entries, 0);
		idle();
		assertTrue(page(reader).contains("Heart failure is a"));
		// its calc-ref button opens the calculator beside the index
		reader.findViewById(R.id.ImageButton01_TitleBar).performClick();
		until(() -> reader.findViewById(R.id.AbsoluteLayout01_CalculatorDocument) != null);
		reader.onBackPressed();
		until(() -> reader.findViewById(R.id.AbsoluteLayout01_CalculatorDocument) == null && page(reader).contains("Heart failure is a"));
		// the calculator and the drug list that it links to open beside the index too
		tapRow(entries, 1);
		until(() -> page(reader).contains("Hypertension is a"));
		// This link opens a calculator document beside the index, and Back shows Hypertension
		// again.
		follow(reader, "link:" + 0x08000005);
		until(() -> reader.findViewById(R.id.AbsoluteLayout01_CalculatorDocument) != null);
		// back shows the document again
		reader.onBackPressed();
		until(() -> reader.findViewById(R.id.AbsoluteLayout01_CalculatorDocument) == null && page(reader).contains("Hypertension is a"));
		follow(reader, "link:" + 0x03000004);
		// The next link opens an index document whose list appears in the right frame.
		until(() -> first(reader.findViewById(R.id.vreader_right_frame), ListView.class) != null);
		assertNotNull(first(reader.findViewById(R.id.vreader_right_frame), ListView.class));
	}
}
