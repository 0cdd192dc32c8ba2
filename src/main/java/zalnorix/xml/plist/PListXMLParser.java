/*
 * Runs a plain SAX parse of a property list, from a string or a stream, into the handler that was
 * set, and that handler also resolves entities. The handler must be set before parsing, and the
 * result is read from it afterwards.
 */
package zalnorix.xml.plist;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML property list through the handler it is given (a PListXMLHandler).
 */
public class PListXMLParser {

	private DefaultHandler handler;

	public void setHandler(DefaultHandler handler) {
		this.handler = handler;
	}

	public DefaultHandler getHandler() {
		return handler;
	}

	/** A document that does not parse is logged; the handler keeps what it read. */
	public void parse(String xml) {
		try {
			parse(new InputSource(new StringReader(xml)));
		} catch (IOException e) {
			// Only parse failures are logged; a missing handler still throws
			// IllegalStateException.
			Log.e("PListXMLParser", "plist not parsed", e);
		}
	}

	public void parse(InputStream is) throws IllegalStateException, IOException {
		parse(new InputSource(is));
	}

	private void parse(InputSource source) throws IOException {
		if (handler == null) {
			throw new IllegalStateException("no handler set");
		}
		try {
			// A new reader is made for each call, so the parser keeps no state between documents.
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.setEntityResolver(handler);
			reader.parse(source);
		} catch (SAXException e) {
			// SAX and configuration errors both leave as IOException, so callers catch one type.
			throw new IOException(e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}
}
