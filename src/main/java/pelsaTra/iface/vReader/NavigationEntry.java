package pelsaTra.iface.vReader;

import java.io.Serializable;

/**
 * One place in the reader's navigation history. NavigationStack saves the entries by Java
 * serialization.
 */
public class NavigationEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum EntryType {
		etModuleList, etModule, etDocument, etFavorite, etInfo, etOtherBook
	}

	private final EntryType type;

	public NavigationEntry(EntryType type) {
		this.type = type;
	}

	public EntryType getType() {
		return type;
	}
}
