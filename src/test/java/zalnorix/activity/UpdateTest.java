/*
 * Covers the Update tab (tab 3, local id "3") and the checks around it, against the update routes
 * of StubServer. started() brings the app to its state after a first run: terms accepted, the
 * first check reached its login offer and finished, then a fresh start whose launcher the test
 * uses. The check button's text is the main thing observed: it shows the count and size of pending
 * updates, becomes a cancel button during an install and goes back to the check label when idle.
 * Other tests reach the update flow through full storage, an offline start, the login offer and
 * the background timer path through UpdateNotifyService and DialogActivity.
 */
package zalnorix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.service.UpdateNotifyService;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.stubserver.StubServer;

/** The Update tab and the checks around it, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public AppProcess app = new AppProcess();

	private LancherTabActivity launcher;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private UpdateActivity updateTab() {
		// Selecting the tab creates its activity, and idle lets it finish setting up before it is
		// fetched by id "3".
		launcher.getTabHost().setCurrentTab(3);
		idle();
		return (UpdateActivity) launcher.getLocalActivityManager().getActivity("3");
	}

	private static Button button(UpdateActivity tab) {
		return (Button) tab.findViewById(R.id.ButtonCheckForUpdates);
	}

	/** The app after its first start, when its terms are accepted and it has met the update server. */
	private LancherTabActivity started() {
		AppHost.start();
		AppHost.acceptTerms();
		// Waits for both the login offer and the end of the first check, so the next start does
		// not overlap a running update.
		AppHost.runUntil(() -> AppHost.dialogWith(R.id.dialog_Button_no_thanks) != null && !AppHost.updating());
		// The second start stands for a new process; it also assigns launcher for the helpers.
		return launcher = AppHost.start();
	}

	@Test
	public void theFirstCheckRegistersAndShowsTheCountAndSize() {
		launcher = AppHost.start();
		AppHost.acceptTerms();
		// accepting the terms opens the Update tab and checks, offering a login first
		AppHost.runUntil(() -> AppHost.dialogWith(R.id.dialog_Button_no_thanks) != null);
		// The first-send flag shows the first check registered the device.
		assertTrue(ApplicationPDB.getInstance(launcher).getUpdaterFirstSend());
		AppHost.dialogWith(R.id.dialog_Button_no_thanks).findViewById(R.id.dialog_Button_no_thanks).performClick();
		UpdateActivity tab = (UpdateActivity) launcher.getLocalActivityManager().getActivity("3");
		AppHost.runUntil(() -> button(tab).getText().toString().startsWith("Install"));
		// The label gives the number of pending updates and their total size, with one decimal and
		// a unit.
		assertEquals("Install 1 update (720.0 B)", button(tab).getText().toString());
		// The Update tab carries a mark while updates are pending.
		View mark = launcher.getTabHost().getTabWidget().getChildAt(3).findViewById(R.id.LinearLayoutMark);
		assertEquals(android.view.View.VISIBLE, mark.getVisibility());
	}

	@Test
	public void installingAddsTheNewComponentHidesOneAndDeletesAnother() throws Exception {
		started();
		// Adds a component with no extra Info.plist entries; the update is expected to delete its
		// folder, checked at the end.
		File old = AppHost.download("OldLink", "Old Link", "3C000000-0000-4000-8000-000000000009", "");
		launcher = AppHost.start();
		assertTrue(AppHost.tileNames(launcher).contains("Old Link"));
		UpdateActivity tab = updateTab();
		assertEquals("Install 1 update (720.0 B)", button(tab).getText().toString());
		button(tab).performClick();
		// The install is over when no update is running and the button reads the check label
		// again.
		AppHost.runUntil(() -> !AppHost.updating() && button(tab).getText().toString().equals(tab.getString(R.string.updater_button_Check_For_Updates)));
		launcher.getTabHost().setCurrentTab(0);
		idle();
		List<String> tiles = AppHost.tileNames(launcher);
		// One update adds some tiles and hides others, while components it deletes lose their
		// folder.
		assertTrue(tiles.toString(), tiles.contains("Clinic Newsletter") && tiles.contains("Practice Links"));
		assertFalse(tiles.toString(), tiles.contains("Clinic Website"));
		assertFalse(old.exists());
	}

	@Test
	public void aCancelStopsTheInstallCleanly() {
		started();
		// downloads that take their time
		StubServer.Service downloads = StubServer.route("qa.services.example", "/updater/download", exchange -> {
			try {
				// The two-second delay keeps the install in progress long enough to be cancelled.
				Thread.sleep(2000);
			} finally {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		try {
			UpdateActivity tab = updateTab();
			button(tab).performClick();
			// The cancel label and a clickable button only appear once the install has started.
			AppHost.runUntil(() -> button(tab).isClickable() && button(tab).getText().toString().equals(tab.getString(R.string.updater_button_Cancel_Updates)));
			button(tab).performClick();
			AppHost.dialogWith(R.id.dialog_Button_yes).findViewById(R.id.dialog_Button_yes).performClick();
			AppHost.runUntil(() -> !AppHost.updating() && button(tab).getText().toString().equals(tab.getString(R.string.updater_button_Check_For_Updates)));
			// A cancelled install leaves no folder for the component it was installing.
			assertFalse(new File(ApplicationPDB.getInstance(tab).getComponenFilePath(), "ClinicNewsletter").exists());
		} finally {
			StubServer.route("qa.services.example", "/updater/download", downloads);
		}
	}

	@Test
	public void noSpaceIsRefused() {
		started();
		// no block free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		UpdateActivity tab = updateTab();
		button(tab).performClick();
		idle();
		Dialog error = AppHost.dialogWith(R.id.dialog_Button_close);
		assertEquals(tab.getString(R.string.error_no_spcae), ((TextView) error.findViewById(R.id.dialog_error_msg)).getText().toString());
	}

	@Test
	public void theLoginOfferedBeforeTheCheckOpensTheAccount() {
		launcher = AppHost.start();
		AppHost.acceptTerms();
		AppHost.runUntil(() -> AppHost.dialogWith(R.id.dialog_Button_create_login) != null);
		// Choosing to create a login from the offer switches to tab 2 with the account fragment in
		// its menu frame.
		AppHost.dialogWith(R.id.dialog_Button_create_login).findViewById(R.id.dialog_Button_create_login).performClick();
		idle();
		assertEquals(2, launcher.getTabHost().getCurrentTab());
		android.support.v4.app.FragmentActivity account = (android.support.v4.app.FragmentActivity) launcher.getLocalActivityManager().getActivity("2");
		assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.FrameLayoutMenu) instanceof zalnorix.fragment.preference.AccountFragment);
	}

	@Test
	public void offlineTheStartRemindsToUpdate() {
		started();
		ConnectivityManager network = (ConnectivityManager) launcher.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// No active network makes the next start count as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		launcher = AppHost.start();
		// Offline, the start opens a DialogActivity that reminds the user to update.
		Intent reminder = shadowOf((android.app.Activity) launcher).getNextStartedActivity();
		assertEquals(zalnorix.lancher.activity.DialogActivity.class.getName(), reminder.getComponent().getClassName());
		AppHost.launch(zalnorix.lancher.activity.DialogActivity.class, reminder);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_error_msg)).getText().toString()
				.startsWith(launcher.getString(R.string.reminder_content_1)));
	}

	@Test
	public void updatesFoundInTheBackgroundArePromptedAndInstalled() {
		started();
		// The launcher goes to the background, so the update found next is announced through a
		// service instead of the tab.
		AppHost.background(launcher);
		// what the launcher's update timer runs
		UpdateFactory.getInstance().startCheckForUpdates(launcher);
		AppHost.runUntil(() -> !AppHost.updating());
		Intent service;
		// Other services may have been started too, so they are skipped until the
		// UpdateNotifyService intent; the loop fails if the queue runs out first.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("no prompt", service);
		} while (!service.getComponent().getClassName().equals(UpdateNotifyService.class.getName()));
		// Running the service's command is what starts the prompt activity read below.
		Robolectric.buildService(UpdateNotifyService.class, service).create().startCommand(0, 1);
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		zalnorix.lancher.activity.DialogActivity dialog = AppHost.launch(zalnorix.lancher.activity.DialogActivity.class, prompt);
		// Answering yes brings the launcher back, and the update runs there.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_yes).performClick();
		assertEquals(LancherTabActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		AppHost.foreground(launcher);
		UpdateActivity tab = (UpdateActivity) launcher.getLocalActivityManager().getActivity("3");
		AppHost.runUntil(() -> !AppHost.updating() && button(tab).getText().toString().equals(tab.getString(R.string.updater_button_Check_For_Updates)));
		// The new component's Info.plist on disk shows the background update was installed.
		assertTrue(new File(ApplicationPDB.getInstance(tab).getComponenFilePath(), "ClinicNewsletter/Info.plist").exists());
	}
}
