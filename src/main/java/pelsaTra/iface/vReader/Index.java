/*
 * Holds one index's title, read at construction, and its entries, which getContent loads on a
 * thread before messaging the caller's Handler. Entries come from two queries, the entry rows and
 * then their targets, matched by entry_id. Until that message arrives, size returns 0.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * An index of a module. Reads vindex(index_id, title), index_entry(entry_id, index_id, title) in
 * entry_id order and index_entry_target(entry_id, document_id) in row order.
 */
public class Index {

	private final int indexId_;
	private String title_ = "";
	private final Vector<IndexEntry> entries_ = new Vector<IndexEntry>();

	public Index(int indexId) {
		indexId_ = indexId;
		Cursor cursor = SQLiteImpl.executeRequest("SELECT title FROM vindex WHERE index_id = ?", String.valueOf(indexId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				title_ = cursor.getString(0);
			}
			cursor.close();
		}
	}

	public String title() {
		return title_;
	}

	public int size() {
		return entries_.size();
	}

	public IndexEntry entryForIndex(int index) {
		return entries_.get(index);
	}

	/** Reads the entries on a thread, then sends the handler an empty message. */
	public void getContent(final Handler handler) {
		new Thread() {
			public void run() {
				loadEntries();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Synchronized, and skipped once entries exist, so repeated getContent calls load only once;
	 * an index with no entries is queried again each time.
	 */
	private synchronized void loadEntries() {
		if (!entries_.isEmpty()) {
			return;
		}
		// Keeps the entry_id order of the first query while letting the second attach targets by
		// id.
		LinkedHashMap<Integer, IndexEntry> byId = new LinkedHashMap<Integer, IndexEntry>();
		Cursor cursor = SQLiteImpl.executeRequest(
				"SELECT entry_id, title FROM index_entry WHERE index_id = ? ORDER BY entry_id", String.valueOf(indexId_));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				byId.put(cursor.getInt(0), new IndexEntry(cursor.getString(1)));
			}
			cursor.close();
		}
		cursor = SQLiteImpl.executeRequest("SELECT t.entry_id, t.document_id FROM index_entry_target t"
				+ " JOIN index_entry e ON e.entry_id = t.entry_id WHERE e.index_id = ? ORDER BY t.rowid",
				String.valueOf(indexId_));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				IndexEntry entry = byId.get(cursor.getInt(0));
				// Targets of entries the first query did not return are dropped.
				if (entry != null) {
					entry.targets_.add(new DocumentId(cursor.getInt(1)));
				}
			}
			cursor.close();
		}
		// Entries are added only at the end, after all their targets are attached.
		entries_.addAll(byId.values());
	}

	@Override
	public boolean equals(Object other) {
		// Two indexes are equal by id alone, loaded or not.
		return other instanceof Index && ((Index) other).indexId_ == indexId_;
	}

	@Override
	public int hashCode() {
		return indexId_;
	}
}
