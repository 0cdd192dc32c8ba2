package zalnorix.bll.netUpdate.ActionItems;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.RPCTarget;
import zalnorix.bll.netUpdate.UpdateEnvironment;

/**
 * &lt;rpc uuid target action [report-result="yes"]&gt;data&lt;/rpc&gt;: a call the server asks the device
 * to make on a target (UpdateEnvironment's delegate gives the RPCTarget). A non-zero result code
 * is a success.
 */
public class RPCItem implements BaseXMLParser.XMLParserInterface {

	public final String uuid;
	public final String targetID;
	public final int action;
	public boolean isDryRun;
	public boolean shouldReportResult;
	public int result;
	private final StringBuilder data = new StringBuilder();

	public RPCItem(Attributes attr) {
		uuid = attr.getValue("uuid");
		targetID = attr.getValue("target");
		String actionValue = attr.getValue("action");
		action = actionValue == null ? 0 : Integer.parseInt(actionValue.trim());
		shouldReportResult = "yes".equals(attr.getValue("report-result"));
	}

	/** In a dry run nothing is called and the call counts as done. */
	public boolean perform(Exception error) {
		if (isDryRun) {
			return true;
		}
		RPCTarget target = UpdateEnvironment.getSharedUpdateEnvironment().delegate.newRPCTarget(targetID);
		try {
			result = target.performRPC(action, data.toString().trim().getBytes("UTF-8"), null, error);
		} catch (UnsupportedEncodingException e) {
			result = 0;
		}
		return result != 0;
	}

	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length) {
		data.append(ch, start, length);
	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName, String qName) throws SAXException {
		if (localName.equals("rpc")) {
			parser.PopDelegate();
		}
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void startElement(XMLParser parser, String namespaceURI, String localName, String qName, Attributes atts) {
	}
}
