package zalnorix.xml.plist.domain;

/**
 * The plist false value.
 */
public class False implements PListObject {

	public Boolean getValue() {
		return Boolean.FALSE;
	}
}
