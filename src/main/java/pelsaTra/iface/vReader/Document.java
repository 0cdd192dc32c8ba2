package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document of the book. Reads document(document_id, docref, title), and the document's
 * calculator references from the table this reader defines:
 * calc_ref(document_id INTEGER, position INTEGER, title TEXT, target_document_id INTEGER,
 * icon_id INTEGER) - one row per linked document, in position order; icon_id (a packed dtImage
 * id, or 0) of the first row is the calc-ref button's icon.
 */
public class Document {

	protected DocumentId documentId_;
	protected boolean valid_;
	private String title_;
	private String documentRef_;
	private Vector<String> calcRefTitles_;
	private Vector<DocumentId> calcRefTargets_;
	private int calcRefIconId_;

	public Document(DocumentId documentId) {
		documentId_ = documentId;
		Cursor cursor = SQLiteImpl.executeRequest("SELECT docref, title FROM document WHERE document_id = ?",
				String.valueOf(documentId.packedId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				documentRef_ = cursor.getString(0);
				title_ = cursor.getString(1);
				valid_ = true;
			}
			cursor.close();
		}
	}

	public String title() {
		return title_;
	}

	public boolean isValid() {
		return valid_;
	}

	public DocumentId documentId() {
		return documentId_;
	}

	public String documentRef() {
		return documentRef_;
	}

	private void loadCalcRefs() {
		if (calcRefTitles_ != null) {
			return;
		}
		calcRefTitles_ = new Vector<String>();
		calcRefTargets_ = new Vector<DocumentId>();
		Cursor cursor = SQLiteImpl.executeRequest(
				"SELECT title, target_document_id, icon_id FROM calc_ref WHERE document_id = ? ORDER BY position",
				String.valueOf(documentId_.packedId));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				calcRefTitles_.add(cursor.getString(0));
				calcRefTargets_.add(new DocumentId(cursor.getInt(1)));
				if (cursor.isFirst()) {
					calcRefIconId_ = cursor.getInt(2);
				}
			}
			cursor.close();
		}
	}

	public int calcRefCount() {
		loadCalcRefs();
		return calcRefTitles_.size();
	}

	public Vector<String> calcRefTitles() {
		loadCalcRefs();
		return calcRefTitles_;
	}

	public DocumentId documentIdForCalcRef(int index) {
		loadCalcRefs();
		return calcRefTargets_.get(index);
	}

	public int getCalcrefIconId() {
		loadCalcRefs();
		return calcRefIconId_;
	}
}
