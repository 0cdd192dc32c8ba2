package events.fragmentActivity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test host: the device's calendar provider (com.android.calendar), in memory: its calendars, the
 * events inserted into them, their deletion, and the instances that overlap a span of time.
 */
public class DeviceCalendar extends ContentProvider {

	static final List<String> calendars = new ArrayList<String>();
	static final List<ContentValues> events = new ArrayList<ContentValues>();

	/** Puts the provider on the device with calendars of these names, whose ids are 1, 2... */
	static void install(String... names) {
		calendars.clear();
		events.clear();
		for (String name : names) {
			calendars.add(name);
		}
		Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("calendars")) {
			for (int i = 0; i < calendars.size(); i++) {
				cursor.addRow(new Object[] { i + 1, calendars.get(i) });
			}
		} else if (path.get(0).equals("instances")) {
			long begin = Long.parseLong(path.get(2));
			long end = Long.parseLong(path.get(3));
			for (ContentValues event : events) {
				if (event.getAsLong("dtstart") <= end && event.getAsLong("dtend") >= begin) {
					Object[] row = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						row[i] = event.get(projection[i].equals("_id") || projection[i].equals("event_id") ? "_id" : projection[i]);
					}
					cursor.addRow(row);
				}
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues event = new ContentValues(values);
		// row ids that no event of the list has
		event.put("_id", 100 + events.size());
		events.add(event);
		return ContentUris.withAppendedId(uri, event.getAsLong("_id"));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		for (ContentValues event : events) {
			if (event.getAsLong("_id") == ContentUris.parseId(uri)) {
				events.remove(event);
				return 1;
			}
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
