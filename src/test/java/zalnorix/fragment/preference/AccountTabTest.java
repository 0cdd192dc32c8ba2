/*
 * UI tests of the launcher's Account tab under Robolectric. Each test starts the app, switches to
 * the tab at index 2 and drives the preference activity hosted there, as a user would. The tests
 * tap menu entries, type into fields, and then check the screens, dialogs, toasts, stored
 * preferences and started intents that follow. The helpers share the launcher field: accountTab
 * and loggedIn set it, and preferences and open depend on it. After each tap the main looper is
 * idled, so posted work runs before any assertion. Answers that come from a server are awaited
 * with AppHost.runUntil.
 */
package zalnorix.fragment.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

import pdfReader.activity.JReaderSimpleListActivity;
import direct.web.component.WebComponentActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

/** The Account tab's entries, each tried from the tab as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Must be set by accountTab or loggedIn before preferences, open or message-driven steps can
	 * be used.
	 */
	private LancherTabActivity launcher;

	private FragmentActivityPreference accountTab() {
		launcher = AppHost.start();
		// The Account tab is the third tab. Idling lets its activity be created before it is
		// looked up.
		launcher.getTabHost().setCurrentTab(2);
		idle();
		return preferences();
	}

	private FragmentActivityPreference preferences() {
		// The local activity manager keys the tab's activity by the tab id "2".
		return (FragmentActivityPreference) launcher.getLocalActivityManager().getActivity("2");
	}

	private static void idle() {
		// Runs every task waiting on the main looper, including those posted by click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a menu entry and returns the entry's screen. */
	@SuppressWarnings("unchecked")
	private <T extends DetailsFragment> T open(int button) {
		// Reads the entry from the menu frame, where the default layout shows it. The tablet test
		// reads the content frame instead. The cast is unchecked, so a wrong T fails only where
		// the caller assigns the result.
		preferences().findViewById(button).performClick();
		idle();
		return (T) preferences().getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu);
	}

	private static String text(DetailsFragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static void type(DetailsFragment fragment, int id, String text) {
		((EditText) fragment.getView().findViewById(id)).setText(text);
	}

	private static void tap(DetailsFragment fragment, int id) {
		// Idles after the click, so the screen reflects the tap before the test reads it.
		fragment.getView().findViewById(id).performClick();
		idle();
	}

	/** The message of the newest dialog that shows one, once the answer has come. */
	private static String message() {
		// Waits because the message may depend on a network answer.
		AppHost.runUntil(() -> shownMessage() != null);
		String message = shownMessage();
		// Dismisses every shown dialog, so the next call can't return this message again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		return message;
	}

	private static String shownMessage() {
		List<Dialog> dialogs = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		// Walks from the newest dialog to the oldest and takes the first one still showing that
		// has an error text view. It returns null when there is none, which keeps runUntil
		// waiting.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View text = dialogs.get(i).findViewById(R.id.dialog_error_msg);
			if (dialogs.get(i).isShowing() && text != null) {
				return ((TextView) text).getText().toString();
			}
		}
		return null;
	}

	/** The intent that a chooser offers. */
	private Intent chosen(Activity from) {
		// Pops the next started activity from the shadow's queue, so each call consumes one
		// intent. That intent must be a chooser, and the intent it wraps in EXTRA_INTENT is
		// returned.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing offered", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void deviceInformationShowsTheDeviceAndSendsItsLog() {
		FragmentActivityPreference tab = accountTab();
		DetailsFragment info = open(R.id.ButtonDeviceInfo);
		assertTrue(text(info, R.id.textViewVersion), text(info, R.id.textViewVersion).startsWith("Version: "));
		// The device ID shown is the subscription id.
		assertEquals("Device ID: " + ApplicationPDB.getInstance(tab).getSubscriptionId(), text(info, R.id.textViewDeviceID));
		// No account is logged in yet, so the no-account text is shown.
		assertEquals(tab.getString(R.string.device_text_no_account), text(info, R.id.NameofDevice));
		tap(info, R.id.termsOfUse);
		Dialog terms = ShadowDialog.getLatestDialog();
		// The terms dialog loads its page as data into its web view, and the close button
		// dismisses the dialog.
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.webViewCustomDealog)).getLastLoadDataWithBaseURL().data.contains("Terms"));
		terms.findViewById(R.id.customCloseButton).performClick();
		assertFalse(terms.isShowing());

		tap(info, R.id.ButtonSendDebugLog);
		Intent mail = chosen(tab);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The debug-log mail attaches two streams, and both files are written to the SD card path
		// first.
		assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		String sd = ApplicationPDB.getInstance(tab).getSDCardAbsolutePath();
		assertTrue(new File(sd, "debugLog.txt").exists());
		assertTrue(new File(sd, "userInfo.txt").exists());
	}

	@Test
	public void theLocaleSwitchesToFrench() {
		FragmentActivityPreference tab = accountTab();
		DetailsFragment locale = open(R.id.ButtonLocale);
		ListView list = (ListView) locale.getView().findViewById(R.id.list);
		// The row at position 1 starts checked, and tapping row 0 chooses French.
		assertEquals(1, list.getCheckedItemPosition());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		// The choice is saved under app_lang in the preferences named by the Brand_Name string,
		// and the running configuration changes at once.
		assertEquals("fr", tab.getSharedPreferences(tab.getString(R.string.Brand_Name), 0).getString("app_lang", null));
		assertEquals("fr", tab.getResources().getConfiguration().locale.getLanguage());
		// After the switch, the row's label is shown in French.
		assertEquals("Français", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void anActivationKeyIsSentAfterLoginAndRefused() {
		accountTab();
		ActivationFragment activation = open(R.id.ButtonSoftwareActivation);
		// The keypad is laid out in rows of four, so key i sits at row i/4, column i%4. Key 9, for
		// example, is row 2, column 1.
		ViewGroup rows = (ViewGroup) activation.getView().findViewById(R.id.ButtonsContainer);
		Button submit = (Button) activation.getView().findViewById(R.id.ButtonIncompliteKey1);
		// Fifteen keys give fifteen symbols, with a dash shown after the eighth.
		for (int i = 0; i < 15; i++) {
			((ViewGroup) rows.getChildAt(i / 4)).getChildAt(i % 4).performClick();
		}
		assertEquals("12345678-9ABCDEF", text(activation, R.id.TextViewKey));
		// deleting the ninth symbol takes its dash too
		for (int i = 0; i < 7; i++) {
			// Seven deletes remove "9ABCDEF", and the dash goes with the ninth symbol.
			tap(activation, R.id.ButtonDelete);
		}
		assertEquals("12345678", text(activation, R.id.TextViewKey));
		// Keys 8 to 14 are entered again, which gives fifteen symbols: one short of a full key.
		for (int i = 8; i < 15; i++) {
			((ViewGroup) rows.getChildAt(i / 4)).getChildAt(i % 4).performClick();
		}
		assertFalse("an incomplete key can't be sent", submit.isClickable());
		((ViewGroup) rows.getChildAt(3)).getChildAt(3).performClick();
		// Key 15, at row 3 column 3, completes the key and enables submit.
		assertTrue(submit.isClickable());
		submit.performClick();
		// no account yet: the login comes first
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.loginView_EditText_Login)).setText("ann@clinic.example");
		((EditText) login.findViewById(R.id.loginView_EditText_Password)).setText("heart-2014");
		// Logging in sends the key, and the server refuses it with the purchase-problem message.
		login.findViewById(R.id.loginView_Buttonlogin).performClick();
		assertEquals(activation.getString(R.string.dialog_msg_problem_Purchase), message());
		// A non-empty token shows that the login itself succeeded.
		assertFalse(AccountClass.getInstance(activation.getActivity()).getAuthen_token().isEmpty());
	}

	@Test
	public void addOnsListTheInstalledProductsOfTheCatalog() throws Exception {
		// The terms are accepted first, so the tab can be reached without that prompt.
		AppHost.start();
		AppHost.acceptTerms();
		// an update installed the catalog's book, with a licence until 1 March 2040
		AppHost.install("book", "Sample Book", "2B000000-0000-4000-8000-000000000003", 1,
				"<key>PDAV-TargetComponent</key><string>1A000000-0000-4000-8000-000000000001</string>");
		java.util.Calendar expiry = java.util.Calendar.getInstance();
		expiry.set(2040, java.util.Calendar.MARCH, 1, 12, 0);
		// Stores a licence of kind "subexp" for the installed product, expiring at the date set
		// above.
		AppHost.licence("2B000000-0000-4000-8000-000000000003", "subexp", expiry.getTime());
		accountTab();
		DetailsFragment addOns = open(R.id.ButtonAddonsinformation);
		// The add-ons fragment's root view is the list itself.
		final ListView list = (ListView) addOns.getView();
		// The adapter is set only later, so the test waits for it.
		AppHost.runUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Sample Book", ((TextView) row.findViewById(R.id.TextViewLable)).getText().toString());
		// The expiry is shown as day, month and four-digit year, separated by dots.
		assertEquals("Expires on 01.03.2040",
				((TextView) row.findViewById(R.id.TextViewDateExpirade)).getText().toString());
	}

	@Test
	public void anAccountIsCreatedAndItsBillingKept() {
		accountTab();
		AccountFragment account = open(R.id.ButtonMyAccount);
		// nanoTime makes the address new on every run, so the server doesn't report it as taken.
		String email = "new" + System.nanoTime() + "@clinic.example";
		type(account, R.id.AccountEdit, email);
		type(account, R.id.PasswordEdit, "secret");
		type(account, R.id.VerifyEdit, "secret");
		tap(account, R.id.CreateLogin);
		// A logged-in form shows the account address and disables that field, which is what this
		// waits for.
		AppHost.runUntil(() -> text(account, R.id.AccountEdit).equals(email) && !account.getView().findViewById(R.id.AccountEdit).isEnabled());
		// Billing rows appear only once an account exists.
		assertEquals(View.VISIBLE, account.getView().findViewById(R.id.CreditBillingRows).getVisibility());
		type(account, R.id.CardNumberEdit, "4111111111111111");
		type(account, R.id.NameEdit, "New Member");
		type(account, R.id.ExpMonthEdit, "12");
		type(account, R.id.ExpYearEdit, "2040");
		type(account, R.id.SecurityCodeEdit, "123");
		type(account, R.id.AddresEdit, "2 Side Street");
		type(account, R.id.CityEdit, "Toronto");
		type(account, R.id.ZipPostalEdit, "M5H 2N2");
		tap(account, R.id.BillingButton);
		// The success toast arrives after the server has answered.
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(account.getString(R.string.dialog_updating_succes), ShadowToast.getTextOfLatestToast());
		tap(account, R.id.ButtonLogOut);
		// Logging out clears the token to empty and shows the login layout again.
		assertEquals("", AccountClass.getInstance(account.getActivity()).getAuthen_token());
		assertEquals(View.VISIBLE, account.getView().findViewById(R.id.RelativeLayoutLogin).getVisibility());
	}

	@Test
	public void theAccountFormRefusesMistakes() {
		accountTab();
		AccountFragment account = open(R.id.ButtonMyAccount);
		// An address without "@" is refused before the password is checked.
		type(account, R.id.AccountEdit, "ann.clinic.example");
		type(account, R.id.PasswordEdit, "secret");
		type(account, R.id.VerifyEdit, "secret");
		tap(account, R.id.CreateLogin);
		// Each refusal is read and dismissed by message() before the next field is changed.
		assertEquals(account.getString(R.string.account_error_incorect_mail), message());
		type(account, R.id.AccountEdit, "someone@clinic.example");
		type(account, R.id.PasswordEdit, "");
		tap(account, R.id.CreateLogin);
		// An empty password is refused next.
		assertEquals(account.getString(R.string.account_error_incorect_pas), message());
		type(account, R.id.PasswordEdit, "secret");
		type(account, R.id.VerifyEdit, "secrets");
		tap(account, R.id.CreateLogin);
		// A verify field that differs from the password gives the confirmation error.
		assertEquals(account.getString(R.string.account_error_conf_pas), message());
		type(account, R.id.AccountEdit, "ann@clinic.example");
		type(account, R.id.VerifyEdit, "secret");
		tap(account, R.id.CreateLogin);
		// A valid address that already has an account is refused by the server, with the server's
		// own message.
		assertEquals("An account with this e-mail already exists.", message());
		// logging in asks for no verification, and the server checks the password
		tap(account, R.id.ExistAccButton);
		// Login mode hides the verify row.
		assertEquals(View.GONE, account.getView().findViewById(R.id.VerifyRow).getVisibility());
		type(account, R.id.PasswordEdit, "guess");
		tap(account, R.id.CreateLogin);
		assertEquals("The e-mail or password is not correct.", message());
		// A wrong password leaves the token empty.
		assertEquals("", AccountClass.getInstance(account.getActivity()).getAuthen_token());
	}

	private AccountFragment loggedIn() {
		launcher = AppHost.start();
		// Opens the Account screen directly from the launcher instead of through the tab's menu.
		launcher.startAccountActivity(0);
		idle();
		AccountFragment account = (AccountFragment) preferences().getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu);
		// Logs in only when no token is stored, so a second call in the same test reuses the
		// session.
		if (AccountClass.getInstance(launcher).getAuthen_token().isEmpty()) {
			tap(account, R.id.ExistAccButton);
			type(account, R.id.AccountEdit, "ann@clinic.example");
			type(account, R.id.PasswordEdit, "heart-2014");
			tap(account, R.id.CreateLogin);
		}
		// Returns only once the state spinner has an adapter, so that the spinner and the filled
		// fields can be read.
		AppHost.runUntil(() -> ((android.widget.Spinner) account.getView().findViewById(R.id.spinnerState)).getAdapter() != null);
		return account;
	}

	private static String selected(DetailsFragment fragment, int spinner) {
		android.widget.Spinner list = (android.widget.Spinner) fragment.getView().findViewById(spinner);
		// Renders the selected row through the adapter to read its label.
		return ((TextView) list.getAdapter().getView(list.getSelectedItemPosition(), null, list)).getText().toString();
	}

	@Test
	public void theBillingFormChecksItsFieldsAndKeepsTheCountry() {
		AccountFragment account = loggedIn();
		// The form arrives filled from the logged-in account.
		assertEquals("Ann Member", text(account, R.id.NameEdit));
		assertEquals("United States", selected(account, R.id.spinnerCountry));
		assertEquals("Illinois", selected(account, R.id.spinnerState));
		tap(account, R.id.BillingButton);
		// Submitting an empty billing form gives the empty-fields error.
		assertEquals(account.getString(R.string.account_error_empty_filds), message());
		type(account, R.id.CardNumberEdit, "4111111111111111");
		type(account, R.id.ExpMonthEdit, "1");
		type(account, R.id.ExpYearEdit, "2001");
		type(account, R.id.SecurityCodeEdit, "123");
		tap(account, R.id.BillingButton);
		// An expiry of January 2001 is in the past, so the card is refused.
		assertEquals("The card has expired.", message());
		// a country without states has none to choose, and sends none
		((android.widget.Spinner) account.getView().findViewById(R.id.spinnerCountry)).setSelection(2);
		idle();
		assertEquals(account.getString(R.string.account_not_need_for_contr), selected(account, R.id.spinnerState));
		type(account, R.id.ExpYearEdit, "2040");
		tap(account, R.id.BillingButton);
		// With a future year the billing is saved, and the toast marks the server's answer.
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		AccountFragment again = loggedIn();
		assertEquals("France", selected(again, R.id.spinnerCountry));
		// Reopening keeps the country and shows only the card's last four digits: 4111111111111111
		// becomes 1111.
		assertEquals("1111", text(again, R.id.CardNumberEdit));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xlarge-land")
	public void aTabletShowsTheMenuBesideTheEntry() {
		FragmentActivityPreference tab = accountTab();
		// the first entry shows at once, and its button is the pressed one
		FragmentPreference menu = (FragmentPreference) tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu);
		// On an xlarge landscape screen the menu stays in the menu frame, and the entry shows
		// beside it in the content frame.
		DetailsFragment shown = (DetailsFragment) tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutContent);
		assertTrue(shown instanceof AccountHtmlEntryFragment);
		// The button of the shown entry is disabled to mark it as the pressed one.
		assertFalse(menu.buttonList.get(0).isEnabled());
		tab.findViewById(R.id.ButtonMyAccount).performClick();
		idle();
		assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutContent) instanceof AccountFragment);
		assertEquals("My account", ((TextView) tab.findViewById(R.id.TextViewdDetailsTitle)).getText().toString());
		// Choosing another entry re-enables the first button.
		assertTrue(menu.buttonList.get(0).isEnabled());
	}

	@Test
	public void theServerInUseIsSwitched() {
		FragmentActivityPreference tab = accountTab();
		DetailsFragment servers = open(R.id.ButtonServers);
		ListView list = (ListView) servers.getView().findViewById(R.id.list);
		// The first server starts checked. Tapping row 1 opens its detail in place of the list.
		assertEquals(0, list.getCheckedItemPosition());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		DetailsFragment detail = (DetailsFragment) tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu);
		assertEquals("https://services.example/catalog/", text(detail, R.id.TextViewCatalogUrl));
		tap(detail, R.id.ButtonUseServer);
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Confirming the switch ends the process. The choice is then read in a new process.
		assertTrue(AppHost.endsProcess(() -> prompt.findViewById(R.id.dialog_Button_yes).performClick()));
		AppHost.newProcess();
		assertEquals("Production", ConfigFactory.getInstance(tab).getCurrentServer().getDisplayName());
	}

	@Test
	public void aWebServiceIsSwitched() {
		FragmentActivityPreference tab = accountTab();
		DetailsFragment services = open(R.id.ButtonWebServices);
		ViewGroup blocks = (ViewGroup) services.getView().findViewById(R.id.ContainerWebServices);
		// The first block holds the news feed services, and each child is one service row.
		ViewGroup news = (ViewGroup) blocks.getChildAt(0).findViewById(R.id.ContainerWebServicesServices);
		news.getChildAt(1).performClick();
		assertTrue(((android.widget.RadioButton) news.getChildAt(1).findViewById(R.id.RadioButtonServise)).isChecked());
		assertFalse(((android.widget.RadioButton) news.getChildAt(0).findViewById(R.id.RadioButtonServise)).isChecked());
		// Tapping a row checks only its radio button and makes that service the active server for
		// newsfeeds at once.
		assertEquals("https://services.example/newsfeeds/", ConfigFactory.getInstance(tab).getWebServerVectorByName("newsfeeds").getActiveServer().getUrl());
	}

	@Test
	public void theHtmlSectionsOpenTheirLinks() {
		FragmentActivityPreference tab = accountTab();
		Button help = null;
		// Finds the Help entry by its label. If no button reads "Help", help stays null.
		for (View button : ((FragmentPreference) tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu)).buttonList) {
			if (((Button) button).getText().toString().equals("Help")) {
				help = (Button) button;
			}
		}
		help.performClick();
		// The page loads after a delay, so the looper is advanced one second.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		AccountHtmlEntryFragment section = (AccountHtmlEntryFragment) tab.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu);
		WebView page = section.viewToLoad;
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("user guide"));
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		// A PDF link opens the in-app reader with the address as the "url" extra.
		client.shouldOverrideUrlLoading(page, "http://qa.services.example/web/guide.pdf");
		// The activity may start only after posted work has run, so the test waits for it.
		AppHost.runUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(tab).getNextStartedActivity();
		assertEquals(JReaderSimpleListActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("http://qa.services.example/web/guide.pdf", pdf.getStringExtra("url"));
		// An HTML link opens a page activity with the address as the "urlToShow" extra.
		client.shouldOverrideUrlLoading(page, "http://qa.services.example/web/welcome.html");
		AppHost.runUntil(() -> shadowOf(tab).peekNextStartedActivity() != null);
		assertEquals("http://qa.services.example/web/welcome.html", shadowOf(tab).getNextStartedActivity().getStringExtra("urlToShow"));
		// Phone and mail links are offered through a chooser. The phone link wraps a dial intent,
		// and the mail link wraps the address in EXTRA_EMAIL.
		client.shouldOverrideUrlLoading(page, "tel:+15550100");
		assertEquals(Intent.ACTION_DIAL, chosen(tab).getAction());
		client.shouldOverrideUrlLoading(page, "mailto:support@zalnorix.example");
		assertEquals("support@zalnorix.example", chosen(tab).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void feedbackIsSentByMail() {
		FragmentActivityPreference tab = accountTab();
		// The feedback button sits on the tab itself, so no entry needs to be opened first.
		tab.findViewById(R.id.ButtonSendFeedBack).performClick();
		Intent mail = chosen(tab);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(ApplicationPDB.getInstance(tab).getServiceEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// A userInfo.txt file is written to the SD card path for the mail.
		assertTrue(new File(ApplicationPDB.getInstance(tab).getSDCardAbsolutePath(), "userInfo.txt").exists());
	}
}
