/*
 * Holds a plist integer as a boxed java.lang.Integer and returns it exactly as the constructor
 * received it.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist integer value.
 */
public class Integer implements PListObject {

	private java.lang.Integer value;

	public Integer(java.lang.Integer value) {
		this.value = value;
	}

	public java.lang.Integer getValue() {
		return value;
	}
}
