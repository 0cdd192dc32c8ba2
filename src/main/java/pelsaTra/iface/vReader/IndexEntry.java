package pelsaTra.iface.vReader;

import java.util.Vector;

/**
 * An entry of an index: its title and the documents it leads to (index_entry and
 * index_entry_target, read by Index).
 */
public class IndexEntry {

	private final String title_;
	final Vector<DocumentId> targets_ = new Vector<DocumentId>();

	IndexEntry(String title) {
		title_ = title;
	}

	public String title() {
		return title_;
	}

	public int targetCount() {
		return targets_.size();
	}

	public DocumentId targetAtIndex(int index) {
		return targets_.get(index);
	}
}
