package zalnorix.bll.netUpdate.Parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the replies: parses the reply bytes with an XMLParser whose first delegate is the reply
 * itself.
 */
public abstract class BaseXMLParser implements ProtocolParser {

	/** An object that takes part of a reply's elements while it is the parser's delegate. */
	public interface XMLParserInterface {
		void startDocument() throws SAXException;

		void endDocument() throws SAXException;

		void startElement(XMLParser parser, String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException;

		void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException;

		void characters(XMLParser parser, char[] ch, int start, int length) throws SAXException;
	}

	private final byte[] data;
	private Exception parserError;

	protected BaseXMLParser(byte[] data) {
		this.data = data;
	}

	/** The delegate that receives the reply's root element. */
	protected abstract XMLParserInterface rootDelegate();

	@Override
	public boolean Parse() throws Exception {
		try {
			if (data == null) {
				throw new SAXException("empty reply");
			}
			new XMLParser(rootDelegate()).parse(data);
			return true;
		} catch (SAXException e) {
			parserError = e;
			return false;
		}
	}

	@Override
	public Exception getParserError() {
		return parserError;
	}
}
