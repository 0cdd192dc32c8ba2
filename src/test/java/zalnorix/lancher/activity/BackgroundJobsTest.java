/*
 * Robolectric tests that drive the app through AppHost and check its work off the screens against
 * the stub server's handlers. Each test begins with a start through AppHost, which ends any
 * previous process and begins a new one. The rule ends the process after the test. The telemetry
 * tests compare the entries left in the app's store (stored) with what the server received
 * (TelemetryHandler), after settle has let the writing threads finish. The other tests follow a
 * crash to its report screen, push registration to PushHandler's devices, and a locale broadcast
 * to the visible components.
 */
package zalnorix.lancher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.zalnolin.fmslib.telemetry.DBTelemetrySession;
import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;
import zalnorix.stubserver.PushHandler;
import zalnorix.stubserver.StubServer;
import zalnorix.stubserver.TelemetryHandler;

/** What the app does beside its screens: telemetry, the crash report, push registration, the locale receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@Rule
	public AppProcess app = new AppProcess();

	/** The items of the entries in the app's telemetry store. */
	private static List<String> stored(Activity activity) {
		// The session is read from the factory's field mTelemetrySession; each entry that loadAll
		// returns adds its item, in that order.
		DBTelemetrySession session = ReflectionHelpers.getField(DataStorageFactory.getInstance(activity), "mTelemetrySession");
		session.clear();
		List<String> items = new ArrayList<String>();
		for (FMSTelemetryEntry entry : session.getFmsEntryFactory().loadAll()) {
			items.add(entry.getItem());
		}
		return items;
	}

	/** Lets the app's telemetry threads end: none has run for 300 ms. */
	private static void settle() {
		// A one-element array lets the lambda move the timestamp. Every poll resets it while any
		// thread has a DataStorageFactory frame, so the condition holds only after 300 ms with
		// none, and runUntil fails if that takes over 20 s.
		long[] quietSince = { System.currentTimeMillis() };
		AppHost.runUntil(() -> {
			for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : frames) {
					if (frame.getClassName().startsWith("com.zalnolin.fmslib.telemetry.factory.DataStorageFactory")) {
						quietSince[0] = System.currentTimeMillis();
					}
				}
			}
			return System.currentTimeMillis() - quietSince[0] > 300;
		});
	}

	/**
	 * Starts at index from, so entries the server received before this test are skipped; from
	 * equal to the length gives an empty list.
	 */
	private static List<String> items(JSONArray entries, int from) throws Exception {
		List<String> items = new ArrayList<String>();
		for (int i = from; i < entries.length(); i++) {
			items.add(entries.getJSONObject(i).getString("item"));
		}
		return items;
	}

	/** The launcher goes to the background, long enough for the app to be inactive. */
	private static void leave(LancherTabActivity launcher) {
		AppHost.background(launcher);
		// Idling for one looper second runs the main-thread tasks that fall due within it before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * Opens the web link from the library and comes back: its launch, the app's becoming inactive
	 * and active, and the link's exit are recorded.
	 */
	private static void useTheWebLink(LancherTabActivity launcher) {
		AppHost.tapTile(launcher, "Clinic Website");
		leave(launcher);
		AppHost.foreground(launcher);
	}

	@Test
	public void usingTheAppSendsItsTelemetryAndEmptiesTheStore() throws Exception {
		// The server's record may already hold entries, so only those from this index on are
		// checked.
		int before = TelemetryHandler.received().length();
		LancherTabActivity launcher = AppHost.start();
		for (int i = 0; i < 3; i++) {
			useTheWebLink(launcher);
		}
		settle();
		List<String> sent = items(TelemetryHandler.received(), before);
		assertTrue(sent.toString(), sent.containsAll(java.util.Arrays.asList(DataStorageFactory.ComponentActiveNotification,
				DataStorageFactory.FMSApplicationWillResignActiveNotification, DataStorageFactory.FMSApplicationDidBecomeActiveNotification,
				DataStorageFactory.ComponentStopNotification)));
		// After the send, fewer than 11 entries may remain in the store.
		assertTrue(stored(launcher).toString(), stored(launcher).size() < 11);
		// each entry is sent once
		JSONArray received = TelemetryHandler.received();
		java.util.Set<String> identifiers = new java.util.HashSet<String>();
		for (int i = before; i < received.length(); i++) {
			// Set.add returns false for a repeated identifier, which fails with that entry in the
			// message.
			assertTrue("sent twice: " + received.get(i), identifiers.add(received.getJSONObject(i).getString("identifier")));
		}
	}

	@Test
	public void tenEntriesWaitAndARefusedSubmissionKeepsThemAll() {
		List<String> asked = new ArrayList<String>();
		// route returns the service it replaces for this host and path, which the finally block
		// puts back; the replacement records each method and answers 503.
		StubServer.Service telemetry = StubServer.route("qa.services.example", "/telemetry/", exchange -> {
			synchronized (asked) {
				asked.add(exchange.getRequestMethod());
			}
			byte[] refusal = "{\"error\":\"unavailable\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, refusal.length);
			exchange.getResponseBody().write(refusal);
			exchange.close();
		});
		try {
			LancherTabActivity launcher = AppHost.start();
			// Two round trips, then a tap and a leave, store exactly ten entries while asked stays
			// empty; the foreground that follows adds entries and makes the app submit.
			for (int i = 0; i < 2; i++) {
				useTheWebLink(launcher);
			}
			AppHost.tapTile(launcher, "Clinic Website");
			leave(launcher);
			settle();
			// ten entries: nothing is sent yet
			assertEquals(stored(launcher).toString(), 10, stored(launcher).size());
			assertTrue(asked.isEmpty());
			AppHost.foreground(launcher);
			settle();
			assertTrue(asked.toString(), asked.size() > 0 && asked.stream().allMatch("PUT"::equals));
			// Twelve entries remain after the refused PUT, so a failed submission removes nothing
			// from the store.
			assertEquals(12, stored(launcher).size());
		} finally {
			StubServer.route("qa.services.example", "/telemetry/", telemetry);
		}
	}

	@Test
	public void aCrashIsRecordedAndReported() throws Exception {
		LancherTabActivity launcher = AppHost.start();
		// A plain thread that throws reaches the default uncaught-exception handler, which the
		// app's onCreate chains to the one newProcess set.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("the sample crash");
		});
		crashing.start();
		crashing.join();
		// The report intent is read only once the store holds the UncaughtException entry.
		AppHost.runUntil(() -> stored(launcher).contains("UncaughtException"));
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra("UncaughtException").contains("the sample crash"));
		DialogActivity screen = AppHost.launch(DialogActivity.class, report);
		// The no button starts an activity whose intent carries the mail under EXTRA_INTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Button_no).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Uncaught Exception", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theStartRegistersTheDeviceForPushAndUnregistersIt() throws Exception {
		LancherTabActivity launcher = AppHost.start();
		// Registration completes off the main thread, so the token is read only after the
		// registrar marks the device as registered on the server.
		AppHost.runUntil(() -> GCMRegistrar.isRegisteredOnServer(launcher));
		String token = GCMRegistrar.getRegistrationId(launcher);
		assertEquals(ApplicationPDB.getInstance(launcher).getSubscriptionId(),
				PushHandler.devices().get(token).getJSONObject("device").getString("deviceid"));
		GCMRegistrar.unregister(launcher);
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistering may start a service, which runs only through runServices, since
		// Robolectric only records started services.
		AppHost.runServices();
		AppHost.runUntil(() -> !GCMRegistrar.isRegisteredOnServer(launcher));
		assertFalse(PushHandler.devices().containsKey(token));
	}

	private static List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (Component component : TargetFactory.getInstance().getComponentFactory().getVisibleComponent()) {
			names.add(component.componentName);
		}
		return names;
	}

	@Test
	public void aNewLocaleReloadsTheComponents() throws Exception {
		// Accepting the terms on the first start lets the app keep the component folders written
		// next; the second start loads them.
		AppHost.start();
		AppHost.acceptTerms();
		// Both guides share one group and differ only in language, so the locale chooses which one
		// shows.
		String group = "<key>MOBL-ComponentGroup</key><string>guide</string><key>MOBL-ComponentLanguage</key><string>";
		AppHost.download("guide-en", "Guide EN", "3C000000-0000-4000-8000-000000000003", group + "en</string>");
		AppHost.download("guide-fr", "Guide FR", "3C000000-0000-4000-8000-000000000004", group + "fr</string>");
		AppHost.start();
		assertTrue(shown().toString(), shown().contains("Guide EN"));
		// The qualifiers change to fr before the broadcast, and idling the looper delivers it
		// before the check.
		RuntimeEnvironment.setQualifiers("fr");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown().toString(), shown().contains("Guide FR") && !shown().contains("Guide EN"));
	}
}
