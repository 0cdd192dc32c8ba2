/*
 * Runs the telemetry store end to end on an SQLite database in the Robolectric application. The
 * test inserts an item and finds it by name, and checks that an unknown component name gives null.
 * It then stores two entries, the second with two details, and loads them back with their details
 * as JSON. Deleting the second entry must take its detail rows with it.
 */
package com.zalnolin.fmslib.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryDetail;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryEntry;
import com.zalnolin.fmslib.telemetry.telemetry.bean.FMSTelemetryItem;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelemetryStoreTest {

	@Test
	public void entriesAreSavedLoadedWithDetailsAndDeletedWithThem() throws Exception {
		SQLiteDatabase db = new DBTelemetryMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "telemetry.db", null)
				.getWritableDatabase();
		DBTelemetrySession session = new DBTelemetryMaster(db).newSession();

		session.getFmsItemFactory().insert(new FMSTelemetryItem("component launched"));
		assertEquals("component launched", session.getFmsItemFactory().loadItemByName("component launched").getName());
		assertNull(session.getFmsComponetFactory().loadComponentByName("news"));

		FMSTelemetryEntry kept = new FMSTelemetryEntry("e1", "2026-12-16T10:00:00Z", "component launched", "news");
		FMSTelemetryEntry sent = new FMSTelemetryEntry("e2", "2026-12-16T10:01:00Z", "executed search", "");
		session.getFmsEntryFactory().insert(kept);
		session.getFmsEntryFactory().insert(sent);
		// Both details point at e2 by its name; the null first argument leaves their own key to
		// the store.
		session.getFmsDetailsFactory().insertInTx(Arrays.asList(new FMSTelemetryDetail(null, "e2", "text", "heart"),
				new FMSTelemetryDetail(null, "e2", "type", "All")));
		session.clear();

		List<FMSTelemetryEntry> loaded = session.getFmsEntryFactory().loadAllWithDetails();
		assertEquals(2, loaded.size());
		// The assertions expect e2 at index 1 and e1 at index 0, so the load returns the entries
		// in the order they were inserted.
		JSONObject json = loaded.get(1).dictionaryForJSON();
		assertEquals("heart", json.getJSONObject("details").getString("text"));
		assertEquals("news", loaded.get(0).dictionaryForJSON().getString("component"));

		// Only e2 is deleted, yet no detail rows remain, so deleting an entry also deletes the
		// details linked to it.
		session.getFmsEntryFactory().delete(loaded.subList(1, 2));
		assertEquals(1, session.getFmsEntryFactory().loadAll().size());
		assertEquals(0, session.getFmsDetailsFactory().loadAll().size());
	}
}
