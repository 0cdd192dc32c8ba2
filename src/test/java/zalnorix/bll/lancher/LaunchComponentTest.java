/*
 * Checks what happens when a launcher tile is tapped, from starting the component to the checks
 * that can stop it. Web components open their page in WebComponentActivity. A members-only one
 * first asks for a login and adds the member's id to its page; an expired trial is stopped with a
 * dialog naming it. Agreement files are accepted one dialog at a time and only once, and grouped
 * components show the copy in the app's language, else the English one. openedUrl takes the
 * launcher's next started intent, launches it and reads what its WebView loaded, while shownWith
 * and saying search the dialogs ShadowDialog recorded that are still showing. Tests that add
 * components call acceptTerms before AppHost.download and start the app again afterwards, so the
 * new tiles are in the grid.
 */
package zalnorix.bll.lancher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import direct.web.component.WebComponentActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.lancher.activity.AppProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchComponentTest {

	@Rule
	public AppProcess app = new AppProcess();

	private static String openedUrl(LancherTabActivity launcher) {
		Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
		assertNotNull("nothing started", started);
		// Checking the class catches a tap that started some other activity.
		assertEquals(WebComponentActivity.class.getName(), started.getComponent().getClassName());
		WebComponentActivity web = AppHost.launch(WebComponentActivity.class, started);
		return shadowOf((WebView) web.findViewById(R.id.WebView_Component)).getLastLoadedUrl();
	}

	private static Dialog shownWith(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The recorded dialogs include dismissed ones, so isShowing keeps only those still on
			// screen.
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static Dialog saying(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.dialog_error_msg);
			if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
				return dialog;
			}
		}
		return null;
	}

	private static Dialog logIn(LancherTabActivity launcher, String login, String password) {
		AppHost.tapTile(launcher, "Members Area");
		// TextViewNotMamber marks the members' login dialog among the other dialogs that contain
		// login fields.
		Dialog dialog = shownWith(R.id.TextViewNotMamber);
		assertNotNull("the members' login is asked", dialog);
		((EditText) dialog.findViewById(R.id.loginView_EditText_Login)).setText(login);
		((EditText) dialog.findViewById(R.id.loginView_EditText_Password)).setText(password);
		dialog.findViewById(R.id.loginView_Buttonlogin).performClick();
		return dialog;
	}

	@Test
	public void aWebComponentOpensItsPage() {
		LancherTabActivity launcher = AppHost.start();
		AppHost.tapTile(launcher, "Clinic Website");
		assertEquals("http://qa.services.example/web/welcome.html", openedUrl(launcher));
	}

	@Test
	public void aMembersOnlyComponentStartsAfterAGoodLoginWithTheMembersId() {
		LancherTabActivity launcher = AppHost.start();
		logIn(launcher, "ann.member", "heart-2014");
		// The login is checked asynchronously, so the start arrives later; peek leaves the intent
		// queued for openedUrl to take.
		AppHost.runUntil(() -> shadowOf((Activity) launcher).peekNextStartedActivity() != null);
		assertEquals("http://qa.services.example/web/member.html?id=M1001", openedUrl(launcher));

		// a new process keeps the login and the member's id
		LancherTabActivity again = AppHost.start();
		AppHost.tapTile(again, "Members Area");
		AppHost.runUntil(() -> shadowOf((Activity) again).peekNextStartedActivity() != null);
		assertEquals("http://qa.services.example/web/member.html?id=M1001", openedUrl(again));
	}

	@Test
	public void aWrongLoginIsRefused() {
		LancherTabActivity launcher = AppHost.start();
		logIn(launcher, "ann.member", "guess");
		AppHost.runUntil(() -> saying("The login or password is not correct.") != null);
		// No started activity proves the refused login launched nothing.
		assertNull(shadowOf((Activity) launcher).getNextStartedActivity());
	}

	@Test
	public void anExpiredTrialBlocksTheStart() throws Exception {
		AppHost.start();
		AppHost.acceptTerms();
		AppHost.download("trial", "Trial Site", "3C000000-0000-4000-8000-000000000001", "");
		// An expiry three days back, written as a long count of milliseconds.
		AppHost.licence("3C000000-0000-4000-8000-000000000001", "trial", new Date(System.currentTimeMillis() - 3 * 86400000L));
		LancherTabActivity launcher = AppHost.start();
		AppHost.tapTile(launcher, "Trial Site");
		// The blocking dialog names the component, which is what saying() matches.
		assertNotNull("the expired trial is told", saying("Trial Site"));
		assertNull(shadowOf((Activity) launcher).getNextStartedActivity());
	}

	/** Writes these agreements (licensetext, disclaimer, tos) into the component's folder. */
	private static void agreements(File dir, String... names) throws IOException {
		for (String name : names) {
			FileWriter text = new FileWriter(new File(dir, name + ".html"));
			text.write("<p>" + name + "</p>");
			text.close();
		}
	}

	/** Taps the tile and accepts each agreement shown, in turn; the component starts after the last. */
	private static void agreeInTurn(LancherTabActivity launcher, String tile, int agreements) {
		AppHost.tapTile(launcher, tile);
		for (int i = 0; i < agreements; i++) {
			// Before each agreement is accepted, nothing has been started.
			assertNull("started before agreement " + (i + 1), shadowOf((Activity) launcher).getNextStartedActivity());
			// The newest dialog is the agreement now asked; its OK button reads "I Accept".
			TextView agree = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ButtonCustomDialogOk);
			assertEquals("I Accept", agree.getText().toString());
			agree.performClick();
		}
		assertEquals("http://qa.services.example/web/welcome.html", openedUrl(launcher));
	}

	@Test
	public void theAgreementsAreAskedInTurnAndOnce() throws Exception {
		AppHost.start();
		AppHost.acceptTerms();
		// The first component gets three agreement files and the second two, so the dialog counts
		// differ.
		agreements(AppHost.download("licensed", "Licensed Site", "3C000000-0000-4000-8000-000000000002", ""), "licensetext", "disclaimer", "tos");
		agreements(AppHost.download("termed", "Termed Site", "3C000000-0000-4000-8000-000000000007", ""), "licensetext", "tos");
		LancherTabActivity launcher = AppHost.start();
		agreeInTurn(launcher, "Licensed Site", 3);
		agreeInTurn(launcher, "Termed Site", 2);

		// After clearing the recorded dialogs, a second tap that shows none proves the acceptances
		// were stored.
		ShadowDialog.reset();
		AppHost.tapTile(launcher, "Licensed Site");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("http://qa.services.example/web/welcome.html", openedUrl(launcher));
	}

	private static String group(String language) {
		// Info.plist entries that put a component in the "guide" group with the given language.
		return "<key>MOBL-ComponentGroup</key><string>guide</string><key>MOBL-ComponentLanguage</key><string>" + language + "</string>";
	}

	@Test
	@Config(qualifiers = "fr")
	public void aGroupShowsTheAppsLanguageElseEnglish() throws Exception {
		AppHost.start();
		AppHost.acceptTerms();
		AppHost.download("guide-en", "Guide EN", "3C000000-0000-4000-8000-000000000003", group("en"));
		AppHost.download("guide-fr", "Guide FR", "3C000000-0000-4000-8000-000000000004", group("fr"));
		AppHost.download("other-de", "Other DE", "3C000000-0000-4000-8000-000000000005",
				"<key>MOBL-ComponentGroup</key><string>other</string><key>MOBL-ComponentLanguage</key><string>de</string>");
		AppHost.download("other-en", "Other EN", "3C000000-0000-4000-8000-000000000006",
				"<key>MOBL-ComponentGroup</key><string>other</string><key>MOBL-ComponentLanguage</key><string>en</string>");
		String shown = AppHost.tileNames(AppHost.start()).toString();
		// The guide group has a French copy, so only it shows; the other group has none, so
		// English shows and German stays hidden.
		assertTrue(shown, shown.contains("Guide FR") && shown.contains("Other EN"));
		assertFalse(shown, shown.contains("Guide EN") || shown.contains("Other DE"));
	}
}
