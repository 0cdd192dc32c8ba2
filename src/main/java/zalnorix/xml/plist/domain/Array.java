/*
 * Holds a plist array's values, appended in document order by PListXMLHandler.
 */
package zalnorix.xml.plist.domain;

import java.util.ArrayList;

/**
 * A plist array.
 */
public class Array extends ArrayList<PListObject> implements PListObject {

	private static final long serialVersionUID = 1L;
}
