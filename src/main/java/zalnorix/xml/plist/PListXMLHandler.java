package zalnorix.xml.plist;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.False;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.Real;
import zalnorix.xml.plist.domain.True;

/**
 * SAX handler that builds a PList from an XML property list (plist, dict, key, array, string,
 * integer, real, date, true, false). Other elements are skipped with their text.
 */
public class PListXMLHandler extends DefaultHandler {

	private PList plist;
	/** Open dicts and arrays, innermost first. */
	private final Deque<PListObject> containers = new ArrayDeque<PListObject>();
	/** The key waiting for its value in the innermost dict. */
	private java.lang.String pendingKey;
	private final StringBuilder text = new StringBuilder();

	public PList getPlist() {
		return plist;
	}

	/** The plist DTD is never fetched. */
	@Override
	public InputSource resolveEntity(java.lang.String publicId, java.lang.String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		plist = null;
		containers.clear();
		pendingKey = null;
	}

	@Override
	public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName,
			Attributes attributes) {
		java.lang.String name = elementName(localName, qName);
		text.setLength(0);
		if (name.equals("plist")) {
			plist = new PList();
		} else if (name.equals("dict")) {
			open(new Dict());
		} else if (name.equals("array")) {
			open(new Array());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName)
			throws SAXException {
		java.lang.String name = elementName(localName, qName);
		java.lang.String value = text.toString();
		text.setLength(0);
		if (name.equals("dict") || name.equals("array")) {
			containers.pop();
		} else if (name.equals("key")) {
			pendingKey = value;
		} else if (name.equals("string")) {
			add(new zalnorix.xml.plist.domain.String(value));
		} else if (name.equals("integer") || name.equals("real")) {
			try {
				add(name.equals("integer") ? new zalnorix.xml.plist.domain.Integer(java.lang.Integer.valueOf(value.trim()))
						: new Real(Float.valueOf(value.trim())));
			} catch (NumberFormatException e) {
				throw new SAXException("bad plist number: " + value, e);
			}
		} else if (name.equals("date")) {
			add(new zalnorix.xml.plist.domain.Date(parseDate(value.trim())));
		} else if (name.equals("true")) {
			add(new True());
		} else if (name.equals("false")) {
			add(new False());
		}
	}

	private void open(PListObject container) {
		add(container);
		containers.push(container);
	}

	/** Puts a value under the pending key of the innermost dict, into the innermost array, or at the root. */
	private void add(PListObject value) {
		PListObject parent = containers.peek();
		if (parent instanceof Dict) {
			((Dict) parent).putConfig(pendingKey, value);
			pendingKey = null;
		} else if (parent instanceof Array) {
			((Array) parent).add(value);
		} else if (plist != null) {
			plist.setRootElement(value);
		}
	}

	/** ISO 8601 in UTC, as plists write dates: 2014-01-31T00:00:00Z. */
	private static java.util.Date parseDate(java.lang.String value) throws SAXException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(value);
		} catch (ParseException e) {
			throw new SAXException("bad plist date: " + value, e);
		}
	}

	private static java.lang.String elementName(java.lang.String localName, java.lang.String qName) {
		return localName == null || localName.length() == 0 ? qName : localName;
	}
}
