package zalnorix.xml.plist.domain;

/**
 * The plist true value.
 */
public class True implements PListObject {

	public Boolean getValue() {
		return Boolean.TRUE;
	}
}
