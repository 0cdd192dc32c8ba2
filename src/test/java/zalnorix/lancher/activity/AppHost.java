package zalnorix.lancher.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start: a device with storage, the app started as Android starts it, and
 * the activities it opens brought up one after another.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The app's singletons, which a new process starts without; files and preferences stay. */
	private static final String[][] SINGLETONS = {
			{ "zalnorix.bll.ApplicationPDB", "instance" }, { "zalnorix.bll.config.ConfigFactory", "instance" },
			{ "zalnorix.bll.target.TargetFactory", "targetFactoryInstance" },
			{ "zalnorix.bll.netUpdate.UpdateFactory", "updateManager" },
			{ "zalnorix.bll.netUpdate.UpdateProfile", "sharedUpdateProfile" },
			{ "zalnorix.bll.netUpdate.UpdateEnvironment", "updateEnvironment" },
			{ "com.zalnolin.fmslib.telemetry.factory.DataStorageFactory", "sInstance" },
			{ "com.zalnolin.fmslib.bll.ApplicationPDB", "instance" }, { "zalnorix.bll.NetProccess", "inctance" },
			{ "zalnorix.bll.catalog.AccountClass", "instance" }, { "zalnorix.bll.catalog.CatalogContainer", "instance" },
			{ "zalnorix.bll.Work_Json", "catalogJson" }, { "zalnorix.bll.reminder.ReminderManager", "mInstance" },
			{ "zalnorix.bll.search.SearchManager", "instance" }, { "zalnorix.bll.push.GCMManager", "mInstance" },
			{ "selteRen.AuthSession", "instance" }, { "iNews.model.INewsFactory", "instance" },
			{ "events.activity.EventObject", "instance" }, { "pdfReader.controls.issue.JRManager", "instance" },
			{ "web_list.bll.Web_list_Manager", "inctance" }, { "pelsaTra.vReader.controls.FavoritesManager", "instance" },
			{ "melriVo.SearchResultDataFiller", "inctance" } };

	/** What a new process of the app has: no singletons, then the application's onCreate. */
	public static void newProcess() {
		for (String[] singleton : SINGLETONS) {
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), singleton[0]),
					singleton[1], null);
		}
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Starts SplashScreenActivity in a new process and returns the launcher it opens. */
	public static LancherTabActivity start() {
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The launcher's tabs host their screens through LocalActivityManager, which launches
		// through the ActivityThread's system context; Robolectric leaves that context unset.
		Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForStarted(splash);
		return Robolectric.buildActivity(LancherTabActivity.class, next).setup().get();
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static void runUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the main looper until the activity has started another one (at most 20 s). */
	public static Intent waitForStarted(Activity activity) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}
}
