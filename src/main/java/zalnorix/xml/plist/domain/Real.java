/*
 * Holds a plist real as a boxed Float and returns it as the constructor received it.
 */
package zalnorix.xml.plist.domain;

/**
 * A plist real value.
 */
public class Real implements PListObject {

	private Float value;

	public Real(Float value) {
		this.value = value;
	}

	public Float getValue() {
		return value;
	}
}
