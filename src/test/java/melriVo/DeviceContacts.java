/*
 * In-memory ContentProvider registered under the contacts authority, so code under test can write
 * contacts and look them up again. install clears the static state and registers the class; insert
 * numbers raw contacts and keeps a copy of each data row; query answers phone lookups and
 * contacts-by-name queries with the raw contact ids of the matching rows; rows lets a test read
 * stored values back. The state is static and shared across instances, so each test that uses it
 * calls install first.
 */
package melriVo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test host: the device's contacts provider (com.android.contacts), in memory: the raw contacts
 * and data rows inserted into it, the phone lookup, and the contacts by display name.
 */
public class DeviceContacts extends ContentProvider {

	/**
	 * Every inserted data row, in insert order; only install empties it.
	 */
	static final List<ContentValues> data = new ArrayList<ContentValues>();
	private static int rawContacts;

	/** Puts an empty provider on the device. */
	static void install() {
		data.clear();
		rawContacts = 0;
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** The values of the data rows of this kind. */
	static List<String> rows(String mimeType, String column) {
		List<String> values = new ArrayList<String>();
		for (ContentValues row : data) {
			// Rows are matched on their MIMETYPE, and the mimeType argument must not be null.
			if (mimeType.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
				values.add(row.getAsString(column));
			}
		}
		return values;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Raw contacts store nothing and only get the next id: the first one returns
		// .../raw_contacts/1.
		if (uri.getPathSegments().get(0).equals("raw_contacts")) {
			return ContentUris.withAppendedId(uri, ++rawContacts);
		}
		data.add(new ContentValues(values));
		// A data row's id is its 1-based position in data, so the third row inserted gets 3.
		return ContentUris.withAppendedId(uri, data.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
		if (uri.getPathSegments().get(0).equals("phone_lookup")) {
			// Non-digits are dropped on both sides, so a stored 217-555-0101 matches a lookup of
			// 2175550101.
			String number = uri.getLastPathSegment().replaceAll("\\D", "");
			for (ContentValues row : data) {
				if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
						&& row.getAsString(Phone.NUMBER).replaceAll("\\D", "").equals(number)) {
					cursor.addRow(new Object[] { row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) });
				}
			}
		} else if (uri.getPathSegments().get(0).equals("contacts")) {
			for (ContentValues row : data) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
						&& row.getAsString(StructuredName.DISPLAY_NAME).equals(selectionArgs[0])) {
					cursor.addRow(new Object[] { row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) });
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
