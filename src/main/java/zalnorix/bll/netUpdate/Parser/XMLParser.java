/*
 * Runs a namespace-aware SAX parse of a reply's bytes and forwards each event to the delegate on
 * top of a stack, passing itself along so that delegate can push or pop. The stack starts with the
 * root delegate given to the constructor. A delegate pushed in startElement receives that
 * element's children and its closing event.
 */
package zalnorix.bll.netUpdate.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser that hands each event to the delegate on top of its stack. A delegate pushes the
 * object that takes a child element, and pops itself when its own element ends.
 */
public class XMLParser extends DefaultHandler {

	private final Deque<BaseXMLParser.XMLParserInterface> delegates = new ArrayDeque<BaseXMLParser.XMLParserInterface>();

	public XMLParser(BaseXMLParser.XMLParserInterface rootDelegate) {
		delegates.push(rootDelegate);
	}

	public void parse(byte[] data) throws SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which the delegates match on.
		factory.setNamespaceAware(true);
		try {
			factory.newSAXParser().parse(new ByteArrayInputStream(data), this);
		} catch (ParserConfigurationException e) {
			// Wrapped so that BaseXMLParser.Parse catches it as a parse failure and returns false.
			throw new SAXException(e);
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// Each external entity or DTD resolves to empty text, so nothing is fetched while parsing.
		return new InputSource(new StringReader(""));
	}

	public void PushDelegate(BaseXMLParser.XMLParserInterface delegate) {
		delegates.push(delegate);
	}

	public void PopDelegate() {
		delegates.pop();
	}

	/** Throws when the element lacks one of the mandatory attributes. */
	public void testAttribute(Attributes atts, String elementName, ArrayList<String> mandatory) throws SAXException {
		// Attributes are checked in list order, and the first one missing stops the parse with a
		// SAXException.
		for (String name : mandatory) {
			if (atts.getValue(name) == null) {
				throw new SAXException("<" + elementName + "> has no " + name);
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		delegates.peek().startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		delegates.peek().endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Events reach only the top delegate; the ones below it see nothing until it pops.
		delegates.peek().startElement(this, uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		delegates.peek().endElement(this, uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		delegates.peek().characters(this, ch, start, length);
	}
}
