package zalnorix.lancher.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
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
			{ "melriVo.SearchResultDataFiller", "inctance" },
			{ "melriVo.controls.FinAdo_Manager", "inctance" }, { "pelsaTra.vReader.pelsaTra_2", "css" },
			{ "pelsaTra.vReader.vreader", "currentActivity" }, { "pelsaTra.vReader.vreader", "componentUnicID" } };

	/** The activities of the current process, newest last. */
	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Brings up an activity of the app and keeps it for endProcess. */
	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** The activity is made anew, as after a change of configuration that it does not handle. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		T made = ((org.robolectric.android.controller.ActivityController<T>) controllerOf(activity)).recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		return made;
	}

	/** The activity goes to the background (another app's screen covers it). */
	public static void background(Activity activity) {
		controllerOf(activity).pause().stop();
	}

	/** The activity comes back to the foreground. */
	public static void foreground(Activity activity) {
		controllerOf(activity).restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static org.robolectric.android.controller.ActivityController<?> controllerOf(Activity activity) {
		for (org.robolectric.android.controller.ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new AssertionError("not started: " + activity);
	}

	/** Ends the process: its activities are destroyed, newest first. */
	public static void endProcess() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// an activity that already finished or failed to start has nothing left to stop
			}
		}
		started.clear();
		// The process ends when its own threads have (at most 10 s), so none runs on into the next.
		long end = System.currentTimeMillis() + 10000;
		while (runsAppCode() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static final String[] APP_PACKAGES = { "zalnorix.", "com.zalnolin.", "pelsaTra.", "sybeVo.", "iNews.", "events.",
			"melriVo.", "route.", "web_list.", "pdfReader.", "direct.", "selteRen." };

	/** Whether a thread other than this one is in the app's code. */
	private static boolean runsAppCode() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				for (String appPackage : APP_PACKAGES) {
					if (frame.getClassName().startsWith(appPackage) && !frame.getClassName().startsWith("zalnorix.stubserver.")
							&& !frame.getClassName().startsWith("zalnorix.host.") && !frame.getClassName().startsWith("zalnorix.lancher.activity.AppHost")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** What a new process of the app has: no singletons, then the application's onCreate. */
	public static void newProcess() {
		for (String[] singleton : SINGLETONS) {
			ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), singleton[0]),
					singleton[1], null);
		}
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"pelsaTra.vReader.pelsaTra_2"), "instanceList")).clear();
		((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter"), "observers")).clear();
		// what the last process asked to start died with it
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			continue;
		}
		// onCreate chains the crash handler to the one it finds, which a new process does not have
		android.app.Application application = RuntimeEnvironment.getApplication();
		// nor the last one's counts of its activities
		for (String count : new String[] { "paused", "started", "resumed", "stopped", "lastApplicationState" }) {
			ReflectionHelpers.setField(application, count, 0);
		}
		Thread.UncaughtExceptionHandler platform = ReflectionHelpers.getField(application, "defaultUEH");
		// the platform's own handler reports the crash (Android's also ends the process)
		Thread.setDefaultUncaughtExceptionHandler(platform != null ? platform : (thread, crash) -> crash.printStackTrace());
		application.onCreate();
	}

	/** The process's end, which System.exit asks for while a test runs. */
	private static final class ProcessExit extends SecurityException {
		ProcessExit() {
			super("the app ended its process");
		}
	}

	/** Turns the app's System.exit into a ProcessExit, so that it ends the test's action, not the host. */
	@SuppressWarnings("removal")
	static final SecurityManager NO_EXIT = new SecurityManager() {
		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new ProcessExit();
		}
	};

	/** Whether the action ends the app's process. */
	public static boolean endsProcess(Runnable action) {
		try {
			action.run();
			return false;
		} catch (ProcessExit exit) {
			return true;
		}
	}

	/** A web component as an update installs it, in its folder under the components. */
	public static File download(String folder, String name, String uid, String extra) throws IOException {
		return install(folder, name, uid, 5, "<key>MOBL-ComponentURL</key><string>http://qa.services.example/web/welcome.html</string>" + extra);
	}

	/** A component of this type as an update installs it: its Info.plist (with these keys too) and icon. */
	public static File install(String folder, String name, String uid, int type, String keys) throws IOException {
		File dir = new File(ApplicationPDB.getInstance().getComponenFilePath(), folder);
		dir.mkdirs();
		FileWriter plist = new FileWriter(new File(dir, "Info.plist"));
		plist.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>PDAV-ComponentName</key><string>" + name + "</string><key>PDAV-UniqueID</key><string>" + uid
				+ "</string><key>PDAV-ComponentType</key><integer>" + type + "</integer>"
				+ "<key>CFBundleIconFile</key><string>icon.png</string>" + keys + "</dict></plist>");
		plist.close();
		FileOutputStream icon = new FileOutputStream(new File(dir, "icon.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
		icon.close();
		return dir;
	}

	/** The licence of a component, as an update installs it. */
	public static void licence(String uid, String type, Date expires) throws IOException {
		File dir = new File(ApplicationPDB.getInstance().getComponenLicenses());
		dir.mkdirs();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		FileWriter plist = new FileWriter(new File(dir, uid + ".plist"));
		plist.write("<plist version=\"1.0\"><dict><key>componentUniqueIdentifier</key><string>" + uid
				+ "</string><key>deviceUniqueIdentifier</key><string>" + ApplicationPDB.getInstance().getSubscriptionId()
				+ "</string><key>licenseType</key><string>" + type + "</string><key>expirationDate</key><date>"
				+ iso.format(expires) + "</date></dict></plist>");
		plist.close();
	}

	/**
	 * Starts SplashScreenActivity in a new process and returns the launcher it opens, once the check
	 * for updates that the start begins has ended; its offer of updates, if any, is put off (Later),
	 * as by a user who came for something else.
	 */
	public static LancherTabActivity start() {
		LancherTabActivity launcher = startWithUpdateOffer();
		for (android.app.Dialog dialog : new java.util.ArrayList<android.app.Dialog>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
			TextView message = (TextView) dialog.findViewById(R.id.dialog_error_msg);
			if (dialog.isShowing() && message != null && message.getText().toString().equals(launcher.getString(R.string.update_available_msg))) {
				dialog.findViewById(R.id.dialog_Button_no).performClick();
			}
		}
		return launcher;
	}

	/** Runs the services that the app has started, as Android does. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService((Class<? extends android.app.Service>) ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
					started.getComponent().getClassName()), started).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the app checks for updates or installs them now. */
	public static boolean updating() {
		zalnorix.bll.netUpdate.State state = zalnorix.bll.netUpdate.UpdateFactory.getInstance().getUpdateState();
		if (state == zalnorix.bll.netUpdate.State.UPDATE_CALLING || state == zalnorix.bll.netUpdate.State.CONFIGURE_UPDATE) {
			return true;
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("zalnorix.bll.netUpdate.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts SplashScreenActivity as start() does, and leaves the start's offer of updates, if any, open. */
	public static LancherTabActivity startWithUpdateOffer() {
		endProcess();
		newProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 2 GB free on it, in 4 KB blocks
		org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// The launcher's tabs host their screens through LocalActivityManager, which launches
		// through the ActivityThread's system context; Robolectric leaves that context unset.
		Object thread = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(),
				"android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		Activity splash = launch(SplashScreenActivity.class, null);
		Intent next = waitForStarted(splash);
		// the splash, which finished, leaves as the launcher comes
		boolean finished = splash.isFinishing();
		if (finished) {
			controllerOf(splash).pause();
		}
		LancherTabActivity launcher = launch(LancherTabActivity.class, next);
		if (finished) {
			controllerOf(splash).stop().destroy();
		}
		// the library loads its tiles on a thread; the start is over when they show
		if (launcher.getLocalActivityManager().getActivity("0") != null) {
			libraryGrid(launcher);
		}
		runUntil(() -> !updating());
		// a second passes on the launcher
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		runServices();
		return launcher;
	}

	/** Accepts the terms of use that the first start shows. */
	public static void acceptTerms() {
		for (android.app.Dialog dialog : new java.util.ArrayList<android.app.Dialog>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing() && dialog.findViewById(R.id.webViewCustomDealog) != null) {
				dialog.findViewById(R.id.ButtonCustomDialogOk).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The library of the launcher, once its grid shows the tiles. */
	public static GridView libraryGrid(LancherTabActivity launcher) {
		Activity library = launcher.getLocalActivityManager().getActivity("0");
		final GridView grid = (GridView) library.findViewById(R.id.gridComponents);
		runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	/** The names on the library's tiles. */
	public static java.util.List<String> tileNames(LancherTabActivity launcher) {
		GridView grid = libraryGrid(launcher);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((Component) grid.getAdapter().getView(i, null, grid).getTag()).componentName);
		}
		return names;
	}

	/** The start of a user who has accepted the terms, so that the app keeps its files. */
	public static LancherTabActivity startAccepted() {
		start();
		acceptTerms();
		return start();
	}

	/** Taps the tile of the component with this name and brings up the screen it starts, which is this one. */
	public static <T extends Activity> T openTile(LancherTabActivity launcher, String name, Class<T> screen) {
		tapTile(launcher, name);
		Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
		if (started == null || !started.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("the tile " + name + " started " + started + ", not " + screen.getName());
		}
		return launch(screen, started);
	}

	/** The newest dialog that shows, with a view of this id. */
	public static android.app.Dialog dialogWith(int viewId) {
		java.util.List<android.app.Dialog> dialogs = new java.util.ArrayList<android.app.Dialog>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/** A dialog of the app's that shows, with this message. */
	public static android.app.Dialog shownDialog(String message) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
			if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) {
				return dialog;
			}
		}
		return null;
	}

	/** Taps the library tile of the component with this name. */
	public static void tapTile(LancherTabActivity launcher, String name) {
		GridView grid = libraryGrid(launcher);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (((Component) tile.getTag()).componentName.equals(name)) {
				grid.performItemClick(tile, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no tile " + name);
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
		StringBuilder dump = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			dump.append("THREAD ").append(thread.getKey().getName()).append(java.util.Arrays.toString(thread.getValue()).replace(", ", "\n  ")).append('\n');
		}
		try {
			java.nio.file.Files.write(java.nio.file.Paths.get("target/stall-" + System.currentTimeMillis() + ".txt"), dump.toString().getBytes());
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
	}
}
