package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * A module of the book. Reads the tables this reader defines:
 * module(module_id INTEGER, name TEXT, image_path TEXT[, sort_order INTEGER]) - image_path is
 * "/..." under the book's folder, or NULL; and
 * module_index(module_id INTEGER, position INTEGER, index_id INTEGER) - the module's indexes in
 * position order.
 */
public class Module {

	private final int moduleId_;
	private String name_ = "";
	private String imagePath_ = "";
	private final Vector<Integer> indexIds_ = new Vector<Integer>();

	public Module(int moduleId) {
		moduleId_ = moduleId;
		Cursor cursor = SQLiteImpl.executeRequest("SELECT name, image_path FROM module WHERE module_id = ?",
				String.valueOf(moduleId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name_ = cursor.getString(0);
				imagePath_ = cursor.isNull(1) ? "" : cursor.getString(1);
			}
			cursor.close();
		}
		cursor = SQLiteImpl.executeRequest("SELECT index_id FROM module_index WHERE module_id = ? ORDER BY position",
				String.valueOf(moduleId));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				indexIds_.add(cursor.getInt(0));
			}
			cursor.close();
		}
	}

	public int moduleId() {
		return moduleId_;
	}

	public String name() {
		return name_;
	}

	public int indexCount() {
		return indexIds_.size();
	}

	public int indexIdForIndex(int index) {
		return indexIds_.get(index);
	}

	public String getImagePath() {
		return imagePath_;
	}
}
