/*
 * Collects the updates reply into a list of ActionPhase objects, one per phase element, in
 * document order. Each phase becomes the parser's delegate as soon as its element starts, so the
 * actions inside it go to that phase instead of to this object.
 */
package zalnorix.bll.netUpdate.Parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.Updater;

/**
 * The reply to updates: &lt;updates&gt; holding &lt;phase name="..."&gt; elements, each with its
 * actions (download, upload, delete, perform-rpc, enumerate-databases). No phase ends the session.
 */
public class UpdatesResponse extends BaseXMLParser implements BaseXMLParser.XMLParserInterface {

	/**
	 * Stays empty when the reply holds no phase element.
	 */
	private final List<ActionPhase> actionPhases = new ArrayList<ActionPhase>();

	public UpdatesResponse(byte[] data, Updater updater) {
		super(data);
	}

	@Override
	protected XMLParserInterface rootDelegate() {
		return this;
	}

	public List<ActionPhase> getActionPhases() {
		return actionPhases;
	}

	@Override
	public void startElement(XMLParser parser, String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		if (localName.equals("phase")) {
			String name = atts.getValue("name");
			// A phase without a name attribute gets the empty string, never null.
			ActionPhase phase = new ActionPhase(name == null ? "" : name);
			actionPhases.add(phase);
			parser.PushDelegate(phase);
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName, String qName) {
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length) {
	}
}
