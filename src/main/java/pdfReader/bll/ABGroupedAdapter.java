/*
 * Flattens several sections into one list by giving each section a header row followed by that
 * section's own rows. locate turns a flat position into a section and an inner position, and every
 * per-row method uses it. View types are numbered with 0 for headers, then each section's types
 * shifted past those of the sections before it.
 */
package pdfReader.bll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of captioned sections: each section is a header row (getHeaderView) followed by the rows
 * of its own adapter, which are passed through unchanged. Headers cannot be clicked.
 */
public abstract class ABGroupedAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private final ArrayList<String> captions = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		// Tells the attached list to re-read the count and the rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : sections) {
			// The + 1 counts the section's header.
			count += section.getCount() + 1;
		}
		return count;
	}

	/** The section of a position, and the position inside it (-1 for its header). */
	private int[] locate(int position) {
		for (int s = 0; s < sections.size(); s++) {
			int size = sections.get(s).getCount() + 1;
			if (position < size) {
				// For example, with sections of 2 and 3 rows, the sizes are 3 and 4, so position 4
				// becomes 1 after the first section and maps to [1, 0]; position 0 maps to [0,
				// -1], the first header.
				return new int[] { s, position - 1 };
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("no row " + position);
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? captions.get(at[0]) : sections.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		// The id is the flat position, not the section adapter's id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the shared header type.
		int types = 1;
		for (Adapter section : sections) {
			types += section.getViewTypeCount();
		}
		return types;
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return TYPE_HEADER;
		}
		int offset = 1;
		for (int s = 0; s < at[0]; s++) {
			offset += sections.get(s).getViewTypeCount();
		}
		// For example, if section 0 has 2 types, type t of section 1 becomes 1 + 2 + t.
		return offset + sections.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] < 0) {
			return getHeaderView(captions.get(at[0]), at[0], convertView, parent);
		}
		// The position passed on is the row's index inside its own section.
		return sections.get(at[0]).getView(at[1], convertView, parent);
	}
}
