package zalnorix.xml.plist.domain;

/**
 * A parsed property list: the value inside its plist element.
 */
public class PList {

	private PListObject rootElement;

	public PListObject getRootElement() {
		return rootElement;
	}

	public void setRootElement(PListObject rootElement) {
		this.rootElement = rootElement;
	}
}
