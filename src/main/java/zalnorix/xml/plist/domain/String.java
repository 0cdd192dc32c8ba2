/*
 * Holds the text of a plist string; the no-argument constructor leaves the value null, and the
 * other constructor stores the text it is given.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist string value.
 */
public class String implements PListObject {

	private java.lang.String value;

	public String() {
	}

	public String(java.lang.String value) {
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}
