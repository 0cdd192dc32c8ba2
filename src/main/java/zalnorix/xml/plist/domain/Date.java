/*
 * Wraps the java.util.Date that PListXMLHandler parses from a plist date element in UTC.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist date value.
 */
public class Date implements PListObject {

	private java.util.Date value;

	public Date(java.util.Date value) {
		this.value = value;
	}

	public java.util.Date getValue() {
		return value;
	}
}
