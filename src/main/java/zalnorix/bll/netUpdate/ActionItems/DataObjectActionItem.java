package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Parser.XMLParser;

/**
 * An action on one data object (a file of the device): it carries the object's size, and hands
 * parsing back when its download, upload or delete element ends.
 */
public class DataObjectActionItem extends ActionItem {

	public DataObjectActionItem(Attributes attr) {
		super(attr);
		String sizeValue = attr.getValue("size");
		if (sizeValue != null) {
			size = Integer.parseInt(sizeValue.trim());
		}
	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException {
		if (localName.equals("download") || localName.equals("upload") || localName.equals("delete")) {
			parser.PopDelegate();
		} else {
			super.endElement(parser, uri, localName, qName);
		}
	}
}
