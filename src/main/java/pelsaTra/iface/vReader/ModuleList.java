package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;

/**
 * The modules of the book (table module, see Module). When module has a sort_order column the
 * modules come in that order and supportsSortOrderField is true; otherwise they come in id order
 * and the screens sort by title.
 */
public class ModuleList {

	public boolean supportsSortOrderField;
	private boolean valid_;
	private final Vector<Integer> moduleIds_ = new Vector<Integer>();

	public ModuleList() {
		Cursor columns = SQLiteImpl.executeRequest("PRAGMA table_info(module)");
		if (columns != null) {
			while (columns.moveToNext()) {
				if ("sort_order".equals(columns.getString(columns.getColumnIndex("name")))) {
					supportsSortOrderField = true;
				}
			}
			columns.close();
		}
		Cursor cursor = SQLiteImpl.executeRequest("SELECT module_id FROM module ORDER BY "
				+ (supportsSortOrderField ? "sort_order, module_id" : "module_id"));
		if (cursor != null) {
			while (cursor.moveToNext()) {
				moduleIds_.add(cursor.getInt(0));
			}
			cursor.close();
			valid_ = true;
		}
	}

	public int size() {
		return moduleIds_.size();
	}

	public boolean valid() {
		return valid_;
	}

	public int moduleIdForIndex(int index) {
		return moduleIds_.get(index);
	}
}
