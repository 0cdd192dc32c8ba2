package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document that lists links. Reads the table this reader defines:
 * index_document_entry(document_id INTEGER, position INTEGER, title TEXT, href TEXT) - href is
 * "&lt;packed document id&gt;[#anchor]".
 */
public class IndexDocument extends Document {

	private final Vector<String> titles_ = new Vector<String>();
	private final Vector<String> hrefs_ = new Vector<String>();

	public IndexDocument(DocumentId documentId) {
		super(documentId);
		Cursor cursor = SQLiteImpl.executeRequest(
				"SELECT title, href FROM index_document_entry WHERE document_id = ? ORDER BY position",
				String.valueOf(documentId.packedId));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				titles_.add(cursor.getString(0));
				hrefs_.add(cursor.getString(1));
			}
			cursor.close();
		}
	}

	public int entryCount() {
		return titles_.size();
	}

	public String titleForEntry(int index) {
		return titles_.get(index);
	}

	public String hrefForEntry(int index) {
		return hrefs_.get(index);
	}
}
