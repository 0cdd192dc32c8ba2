package zalnorix.bll.catalog;

/**
 * A row of the category list: a product's name and its icon URL, ordered by name.
 */
public class RowItem implements Comparable<RowItem> {

	private String title;
	private String icon;

	public RowItem(String title, String icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	@Override
	public int compareTo(RowItem another) {
		return title.compareToIgnoreCase(another.title);
	}
}
