package zalnorix.bll;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;

/**
 * A list adapter with fast-scroll sections: process() fills sections (in list order) and
 * positions (the first list position of each section).
 */
public abstract class SectionBaseAdapter extends BaseAdapter implements SectionIndexer {

	protected String[] sections = new String[0];
	protected HashMap<String, Integer> positions = new HashMap<String, Integer>();

	/** Builds sections and positions from the adapter's items. */
	public abstract void process();

	public Object[] getSections() {
		return sections;
	}

	public int getPositionForSection(int section) {
		if (sections.length == 0) {
			return 0;
		}
		Integer position = positions.get(sections[Math.max(0, Math.min(section, sections.length - 1))]);
		return position == null ? 0 : position;
	}
}
