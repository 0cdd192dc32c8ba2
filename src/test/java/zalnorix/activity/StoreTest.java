/*
 * Drives the store's product page (DetailBayActivity) and its category list inside the catalog
 * stack, the way the launcher opens them. page() starts the app, asks the launcher for a product
 * page by uid and waits until the page's title is filled in; buttons() then reports the visible
 * action buttons by their text. Owned products come from installBook, which accepts the terms,
 * installs a component and writes a licence with an expiry, so tests that need an owned book call
 * it before page(). serve() reroutes one catalog path on StubServer and records the handler it
 * displaced in replaced, and storeAsItWas puts those handlers back after each test. Dialogs are
 * found by a view id they contain and driven by clicks, with idle() running the posted work after
 * each click.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.ActivityStackCatalog;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.stubserver.StubServer;

/** The store's product page and category list, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Component uids that the catalog lists: as the button test shows, BOOK can be bought or tried
	 * and LIBRARY installs for free.
	 */
	static final String BOOK = "2B000000-0000-4000-8000-000000000003";
	static final String LIBRARY = "2B000000-0000-4000-8000-000000000002";

	private LancherTabActivity launcher;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityStackCatalog stack() {
		// "2" is the id under which the launcher keeps the catalog stack; launcher is assigned in
		// page() or in the test itself.
		return (ActivityStackCatalog) launcher.getLocalActivityManager().getActivity("2");
	}

	/** The screen on top of the store's stack. */
	private android.app.Activity top() {
		// The stack's pushed screen ids sit in a private field named "stack"; peek returns the
		// newest screen without removing it.
		java.util.Stack<String> ids = org.robolectric.util.ReflectionHelpers.getField(stack(), "stack");
		return stack().getLocalActivityManager().getActivity(ids.peek());
	}

	/** The product page of a component, opened as the expiry dialogs and Add-ons open it. */
	private DetailBayActivity page(String uid) {
		// Each call starts the app again and replaces launcher, so stack() and top() follow the
		// newest start.
		launcher = AppHost.start();
		launcher.startCatalogDetailBayActivity(uid);
		return shown();
	}

	private DetailBayActivity shown() {
		// Right after the request, the top may still be another screen or a page that is still
		// loading; a non-empty title_charge means the product data has arrived.
		AppHost.runUntil(() -> top() instanceof DetailBayActivity && ((TextView) top().findViewById(R.id.title_charge)).length() > 0);
		return (DetailBayActivity) top();
	}

	/** The buttons that show, by their text. */
	private static List<String> buttons(DetailBayActivity page) {
		List<String> shown = new ArrayList<String>();
		// The list follows this array's order, so index 0 is the first visible of these buttons,
		// not always the buy button.
		for (int id : new int[] { R.id.buy, R.id.tryy, R.id.Install, R.id.UnInstall, R.id.check, R.id.describe_button,
				R.id.license_button, R.id.disclaimer, R.id.about, R.id.showd }) {
			View button = page.findViewById(id);
			// Only VISIBLE counts, so buttons that are GONE or INVISIBLE are both left out.
			if (button.getVisibility() == View.VISIBLE) {
				shown.add(((Button) button).getText().toString());
			}
		}
		return shown;
	}

	private static void tap(DetailBayActivity page, int id) {
		page.findViewById(id).performClick();
		idle();
	}

	/** The message of the newest dialog that shows one, once it shows. */
	private static String message() {
		// Store replies arrive asynchronously, so this waits until a dialog holding an
		// error-message view exists and then reads that view.
		AppHost.runUntil(() -> AppHost.dialogWith(R.id.dialog_error_msg) != null);
		return ((TextView) AppHost.dialogWith(R.id.dialog_error_msg).findViewById(R.id.dialog_error_msg)).getText().toString();
	}

	private static void confirm() {
		// Presses yes on the newest dialog that has one, once it appears, then runs the posted
		// work.
		AppHost.runUntil(() -> AppHost.dialogWith(R.id.dialog_Button_yes) != null);
		AppHost.dialogWith(R.id.dialog_Button_yes).findViewById(R.id.dialog_Button_yes).performClick();
		idle();
	}

	private static void logIn() {
		// Does not wait: the login dialog must already be showing, which callers ensure by calling
		// tap, confirm or idle first.
		Dialog login = AppHost.dialogWith(R.id.loginView_Buttonlogin);
		assertNotNull("a login is asked", login);
		((EditText) login.findViewById(R.id.loginView_EditText_Login)).setText("ann@clinic.example");
		((EditText) login.findViewById(R.id.loginView_EditText_Password)).setText("heart-2014");
		login.findViewById(R.id.loginView_Buttonlogin).performClick();
	}

	/** The book as an update installs it, with its subscription licence until that day. */
	private static void installBook(Calendar expiry, String licence) throws Exception {
		AppHost.start();
		AppHost.acceptTerms();
		// Installs version 1 of the book into the folder "book"; the last argument is extra
		// Info.plist entries naming the component it targets.
		AppHost.install("book", "Sample Book", BOOK, 1,
				"<key>PDAV-TargetComponent</key><string>1A000000-0000-4000-8000-000000000001</string>");
		// Writes the licence type and expiry for the book's uid, which decides what the product
		// page offers.
		AppHost.licence(BOOK, licence, expiry.getTime());
	}

	private static Calendar inDays(int days) {
		Calendar day = Calendar.getInstance();
		// Adding whole days rolls over month ends, and a negative count gives a day in the past.
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	/** Serves this reply at the catalog's path until the test ends (test code alone sets a device's licences). */
	private void serve(String path, String reply) {
		// route returns the handler it displaces; putIfAbsent keeps the one found before the first
		// serve on a path, so a second serve on the same path does not record the test's own
		// handler as the one to restore.
		replaced.putIfAbsent(path, StubServer.route("qa.services.example", path, exchange -> {
			// The Content-Length is the byte count of the UTF-8 body, not its character count.
			byte[] body = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}));
	}

	/**
	 * JUnit builds a new instance for each test, so this map only holds the routes replaced by the
	 * current test.
	 */
	private final java.util.Map<String, StubServer.Service> replaced = new java.util.HashMap<String, StubServer.Service>();

	@org.junit.After
	public void storeAsItWas() {
		// Puts each displaced handler back so later tests see the catalog's usual replies.
		replaced.forEach((path, service) -> StubServer.route("qa.services.example", path, service));
	}

	@Test
	public void eachKindOfProductShowsItsButtons() throws Exception {
		assertEquals("[Install, Check for updates, Related categories]", buttons(page(LIBRARY)).toString());
		// The price and the seven-day trial come from the catalog entry of the book.
		assertEquals("[Buy for 9.99, Try for 7 days, Check for updates, Related categories]", buttons(page(BOOK)).toString());
		// With a running subscription licence, the buy button turns into a renewal, Uninstall
		// appears and the auto-renew row becomes visible.
		installBook(inDays(20), "subexp");
		DetailBayActivity bought = page(BOOK);
		List<String> shown = buttons(bought);
		assertEquals("Renew for 9.99", shown.get(0));
		assertTrue(shown.toString(), shown.contains("Uninstall"));
		assertEquals(View.VISIBLE, bought.findViewById(R.id.RelativeLayoutAutoRenew).getVisibility());
	}

	@Test
	public void theLicenceDisclaimerAndAboutTextsShow() throws Exception {
		installBook(inDays(20), "subexp");
		// The component lives in the folder named by installBook; these three HTML files are what
		// make the License, Disclaimer and About buttons show.
		java.io.File book = new java.io.File(zalnorix.bll.ApplicationPDB.getInstance().getComponenFilePath(), "book");
		for (String text : new String[] { "licensetext", "disclaimer", "about" }) {
			java.nio.file.Files.write(new java.io.File(book, text + ".html").toPath(), ("<p>" + text + "</p>").getBytes());
		}
		DetailBayActivity page = page(BOOK);
		assertTrue(buttons(page).toString(), buttons(page).containsAll(java.util.Arrays.asList("License", "Disclaimer", "About")));
		tap(page, R.id.license_button);
		android.webkit.WebView text = (android.webkit.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webViewCustomDealog);
		// The licence dialog loads the licence file from disk through a file URL rather than from
		// the catalog.
		assertEquals("file://" + new java.io.File(book, "licensetext.html").getPath(), shadowOf(text).getLastLoadedUrl());
	}

	@Test
	public void autoRenewShowsTheCatalogsStateAndSendsEachSwitch() throws Exception {
		installBook(inDays(20), "subexp");
		DetailBayActivity page = page(BOOK);
		android.widget.Spinner autoRenew = (android.widget.Spinner) page.findViewById(R.id.spinnerAutorenew);
		// the catalog's book does not renew by itself: Off
		assertEquals(1, autoRenew.getSelectedItemPosition());
		// Switching auto-renew asks for a login and a confirmation, then reports the default store
		// reply refusing an unpaid request.
		autoRenew.setSelection(0);
		idle();
		logIn();
		confirm();
		assertEquals("No payment was made.", message());
		// once paid, On, Off and On again are each asked and kept
		serve("/catalog/auto-renew", "{}");
		// The page's private product JSON is read by reflection to watch is-auto-renewed change
		// after each switch.
		org.json.JSONObject product = org.robolectric.util.ReflectionHelpers.getField(page, "product");
		for (int position : new int[] { 0, 1, 0 }) {
			autoRenew.setSelection(position);
			idle();
			String question = "Renew the subscription automatically? " + (position == 0 ? "On" : "Off") + "?";
			assertNotNull(question + " is not asked", AppHost.shownDialog(question));
			confirm();
			// The flag follows the spinner as 1 - position: position 0 (On) waits for 1 and
			// position 1 (Off) waits for 0.
			AppHost.runUntil(() -> product.optInt("is-auto-renewed") == 1 - position);
		}
	}

	@Test
	public void checkForUpdatesOpensTheUpdateTab() {
		DetailBayActivity page = page(LIBRARY);
		tap(page, R.id.check);
		// Tab 3 is the Update tab.
		assertEquals(3, launcher.getTabHost().getCurrentTab());
	}

	@Test
	public void aTrialShowsItsDaysLeft() throws Exception {
		// the store tells this device that its book is on trial
		org.json.JSONObject catalog = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				new java.io.File(StubServer.DATA, "catalog.json").toPath()), "UTF-8"));
		org.json.JSONArray products = catalog.getJSONObject("catalog").getJSONArray("products");
		// Keeps only the first product and marks it as a trial in the catalog served to the page.
		products.remove(1);
		products.getJSONObject(0).put("license-type", "trial");
		serve("/catalog/products", catalog.toString());
		// three and a half days are left: the fourth has begun
		Calendar expiry = inDays(3);
		expiry.add(Calendar.HOUR_OF_DAY, 12);
		installBook(expiry, "trial");
		assertTrue(buttons(page(BOOK)).toString(), buttons(page(BOOK)).contains("Trial expires in 4 days"));
		// An expiry of yesterday changes the label to "Trial expired".
		AppHost.licence(BOOK, "trial", inDays(-1).getTime());
		assertTrue(buttons(page(BOOK)).toString(), buttons(page(BOOK)).contains("Trial expired"));
	}

	@Test
	public void buyingAsksForALoginAndIsRefusedUnpaid() {
		DetailBayActivity page = page(BOOK);
		// Buying asks for confirmation before the login; without a paid reply the store refuses.
		tap(page, R.id.buy);
		confirm();
		logIn();
		assertEquals("No payment was made.", message());
	}

	@Test
	public void aTrialIsRefusedUnpaid() {
		DetailBayActivity page = page(BOOK);
		tap(page, R.id.tryy);
		// The trial error wraps the store's refusal reason inside its own sentence.
		assertEquals("The trial could not be started: No payment was made.", message());
	}

	@Test
	public void aPaidPurchaseCompletes() {
		// A buy reply carrying a product with its licence type is what the page treats as a
		// completed purchase.
		serve("/catalog/buy", "{\"product\":{\"id\":\"101\",\"license-type\":\"subexp\"}}");
		DetailBayActivity page = page(BOOK);
		tap(page, R.id.buy);
		confirm();
		logIn();
		assertEquals(page.getString(R.string.product_msg_purchase_complite), message());
	}

	@Test
	public void installingAFreeProductStartsTheUpdate() {
		DetailBayActivity page = page(LIBRARY);
		// A free install asks only for a login; closing the completion dialog switches to the
		// Update tab so the product can be downloaded.
		tap(page, R.id.Install);
		logIn();
		assertEquals(page.getString(R.string.product_msg_purchase_complite), message());
		AppHost.dialogWith(R.id.dialog_error_msg).findViewById(R.id.dialog_Button_close).performClick();
		idle();
		assertEquals(3, launcher.getTabHost().getCurrentTab());
	}

	@Test
	public void uninstallRemovesTheComponentAndItsTile() throws Exception {
		installBook(inDays(20), "subexp");
		DetailBayActivity page = page(BOOK);
		tap(page, R.id.UnInstall);
		// The uninstall reports by toast once it finishes, so the test waits for any toast before
		// reading it.
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(page.getString(R.string.product_button_uninstal_secusses), ShadowToast.getTextOfLatestToast());
		assertFalse(buttons(page).contains("Uninstall"));
		// Tab 0 is the launcher grid, where the removed component's tile must no longer appear.
		launcher.getTabHost().setCurrentTab(0);
		idle();
		assertFalse(AppHost.tileNames(launcher).contains("Sample Book"));
	}

	@Test
	public void aCategoryListsItsProductsAndOpensOne() {
		DetailBayActivity page = page(BOOK);
		tap(page, R.id.showd);
		// The showd button opens a plain AlertDialog listing the product's categories, the first
		// being "Books".
		android.app.AlertDialog categories = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Books", categories.getListView().getAdapter().getItem(0));
		shadowOf(categories).clickOnItem(0);
		idle();
		// Choosing a category pushes a CatalogProductActivity that lists that category's products.
		CatalogProductActivity list = (CatalogProductActivity) top();
		ListView products = (ListView) list.findViewById(R.id.list_product);
		assertEquals(1, products.getAdapter().getCount());
		products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
		assertEquals("Sample Book", ((TextView) shown().findViewById(R.id.title_charge)).getText().toString());
	}

	@Test
	public void manageInAddOnsOpensTheProductPage() throws Exception {
		installBook(inDays(20), "subexp");
		launcher = AppHost.start();
		// Tab 2 holds the preferences screen whose Add-ons button fills the menu fragment with a
		// list of installed add-ons.
		launcher.getTabHost().setCurrentTab(2);
		idle();
		android.app.Activity preferences = launcher.getLocalActivityManager().getActivity("2");
		preferences.findViewById(R.id.ButtonAddonsinformation).performClick();
		idle();
		ListView addOns = (ListView) ((android.support.v4.app.FragmentActivity) preferences).getSupportFragmentManager()
				.findFragmentById(R.id.FrameLayoutMenu).getView();
		// The add-on list gets its adapter only after the data loads, hence the wait.
		AppHost.runUntil(() -> addOns.getAdapter() != null);
		// The Manage button of the first row opens that component's product page on the catalog
		// stack, read through shown().
		addOns.getAdapter().getView(0, null, addOns).findViewById(R.id.ButtonManage).performClick();
		assertEquals("Sample Book", ((TextView) shown().findViewById(R.id.title_charge)).getText().toString());
	}
}
