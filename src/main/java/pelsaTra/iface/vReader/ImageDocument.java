package pelsaTra.iface.vReader;

import android.database.Cursor;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A document that shows one image. Reads the table this reader defines:
 * image_document(document_id INTEGER, image_id INTEGER) - image_id is a packed dtImage id.
 */
public class ImageDocument extends Document {

	private int imageId_;

	public ImageDocument(DocumentId documentId) {
		super(documentId);
		Cursor cursor = SQLiteImpl.executeRequest("SELECT image_id FROM image_document WHERE document_id = ?",
				String.valueOf(documentId.packedId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imageId_ = cursor.getInt(0);
			}
			cursor.close();
		}
	}

	public int imageId() {
		return imageId_;
	}
}
