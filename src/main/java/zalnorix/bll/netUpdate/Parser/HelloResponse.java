/*
 * Reads the hello reply as its own root delegate, so XMLParser hands it every element. It passes
 * the update id and each property to the Updater as the elements arrive. A missing update-id, or a
 * document with no hello element, raises a SAXException, which BaseXMLParser.Parse turns into
 * false with the error kept.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Updater;

/**
 * The reply to hello: &lt;hello update-id="..."&gt; with &lt;property set="..." key="..." value="..."/&gt;
 * children. The update id and the properties go to the Updater.
 */
public class HelloResponse extends BaseXMLParser implements BaseXMLParser.XMLParserInterface {

	private final Updater updater;
	private boolean sawHello;

	public HelloResponse(byte[] data, Updater updater) {
		super(data);
		this.updater = updater;
	}

	@Override
	protected XMLParserInterface rootDelegate() {
		return this;
	}

	@Override
	public void startElement(XMLParser parser, String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals("hello")) {
			ArrayList<String> mandatory = new ArrayList<String>();
			mandatory.add("update-id");
			// When update-id is absent this throws before the Updater is touched.
			parser.testAttribute(atts, localName, mandatory);
			updater.setUpdateId(atts.getValue("update-id"));
			sawHello = true;
		} else if (localName.equals("property")) {
			// Properties are passed on whether or not hello came first, and absent attributes
			// arrive as null.
			updater.setPropertyForKeyInSet(atts.getValue("value"), atts.getValue("key"), atts.getValue("set"));
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if (!sawHello) {
			throw new SAXException("no <hello> in the reply");
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName, String qName) {
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length) {
	}
}
