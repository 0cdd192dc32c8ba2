package web_list.controll;

/**
 * An entry of a web list: its title, icon URL and type ("0" HTML, "1" link, "3" header).
 */
public class RowItem {

	private final String title;
	private final String icon;
	private final String type;

	public RowItem(String title, String icon, String type) {
		this.title = title;
		this.icon = icon;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	/** The icon's URL. */
	public String getDesc() {
		return icon;
	}

	public String getType() {
		return type;
	}
}
