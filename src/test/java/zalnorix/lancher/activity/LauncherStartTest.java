/*
 * Drives the app's start under Robolectric, with the AppProcess rule around each test and AppHost
 * starting the app, and checks what the user meets first. The tests cover the terms dialog on a
 * first start, what accepting or cancelling it does, and its absence on a later start. They also
 * cover the splash screen's exit prompt and its missing-storage error. termsDialog and
 * libraryNames read the shown dialogs and the library grid for the assertions.
 */
package zalnorix.lancher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.Component;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Finds the terms dialog among all dialogs Robolectric has recorded as shown. It must still be
	 * showing and hold the webViewCustomDealog view, so a dismissed terms dialog or any other
	 * dialog gives null.
	 */
	private static Dialog termsDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.webViewCustomDealog) != null) {
				return dialog;
			}
		}
		return null;
	}

	private static List<String> libraryNames(LancherTabActivity launcher) {
		// The library is the activity embedded under the tab id "0". Its grid is filled after
		// start, so the method waits until the adapter has at least one tile before reading it.
		LibraryActivity library = (LibraryActivity) launcher.getLocalActivityManager().getActivity("0");
		final GridView grid = (GridView) library.findViewById(R.id.gridComponents);
		AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		ListAdapter adapter = grid.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each tile view carries its Component as tag, so the view is built to reach it; the
			// adapter != null test keeps the loop empty if no adapter was set.
			names.add(((Component) adapter.getView(i, null, grid).getTag()).componentName);
		}
		return names;
	}

	@Test
	public void firstStartShowsTheTermsThenTheLibrary() {
		LancherTabActivity launcher = AppHost.start();

		Dialog terms = termsDialog();
		// The message lists the shown dialogs and the first-load flag, to tell why no terms dialog
		// was found.
		assertNotNull("dialogs " + ShadowDialog.getShownDialogs() + " first=" + zalnorix.bll.ApplicationPDB.getInstance().isApplicationFirstLoad(), terms);
		assertEquals(4, launcher.getTabHost().getTabWidget().getTabCount());
		assertEquals("Library", ((TextView) launcher.getTabHost().getTabWidget().getChildTabViewAt(0).findViewById(R.id.title)).getText());

		List<String> names = libraryNames(launcher);
		assertTrue(names.toString(), names.contains("Events") && names.contains("iNews") && names.contains("Find a practitioner"));
		// vReader and jReader must be absent from the grid even though the other named tiles are
		// present.
		assertFalse("own tiles of reached-only components stay hidden: " + names, names.contains("vReader") || names.contains("jReader"));
		TextView build = (TextView) launcher.getLocalActivityManager().getActivity("0").findViewById(R.id.TextViewBuild);
		assertEquals(View.VISIBLE, build.getVisibility());

		terms.findViewById(R.id.ButtonCustomDialogOk).performClick();
		// Runs the work the click posted to the main looper, so the dialog is closed and the tab
		// switched before the checks; index 3 is the last of the four tabs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(terms.isShowing());
		assertEquals(3, launcher.getTabHost().getCurrentTab());
	}

	@Test
	public void decliningTheTermsClearsTheStorageAndEndsTheApp() {
		AppHost.start();
		java.io.File components = zalnorix.bll.ApplicationPDB.getInstance().getComponenFilePath();
		assertTrue(components.exists());
		Dialog terms = termsDialog();
		// The cancel runs inside endsProcess, which reports whether it ended the app. The checks
		// after it show that declining deleted the components file and set the first-load flag
		// back, so the next start asks again.
		assertTrue(AppHost.endsProcess(() -> {
			terms.cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertFalse(components.exists());
		assertTrue(zalnorix.bll.ApplicationPDB.getInstance().isApplicationFirstLoad());
	}

	@Test
	public void aLaterStartShowsNoTerms() {
		LancherTabActivity first = AppHost.start();
		termsDialog().findViewById(R.id.ButtonCustomDialogOk).performClick();
		first.finish();
		// Clears Robolectric's record of shown dialogs, so the second termsDialog call cannot find
		// the first start's dialog.
		ShadowDialog.reset();

		LancherTabActivity again = AppHost.start();
		assertNull(termsDialog());
		assertEquals(4, again.getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void backOnTheSplashAsksWhetherToExit() {
		// Storage is mounted so that the back press, not the storage error, decides which dialog
		// is the latest.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashScreenActivity splash = AppHost.launch(SplashScreenActivity.class, null);
		splash.onBackPressed();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.splash_screen_Do_you_exit),
				((TextView) prompt.findViewById(R.id.dialog_error_msg)).getText().toString());
		prompt.findViewById(R.id.dialog_Button_no).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void withoutStorageTheLauncherIsNotOpened() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SplashScreenActivity splash = AppHost.launch(SplashScreenActivity.class, null);
		// Lets the splash run its posted start-up work, which shows the error dialog; no next
		// started activity means the launcher was never opened.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog noStorage = ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.error_no_sdcard_msg),
				((TextView) noStorage.findViewById(R.id.dialog_error_msg)).getText().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
