/*
 * Writes a one-element report of an RPC item's uuid and its integer result.
 */
package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalnorix.bll.netUpdate.ActionItems.RPCItem;

/**
 * Reports an RPC's outcome: &lt;rpc-result uuid="..." result="..."/&gt;.
 */
public class RPCResultReport extends BaseRequest {

	private final RPCItem rpc;

	public RPCResultReport(RPCItem rpc) {
		this.rpc = rpc;
	}

	@Override
	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead("UTF-8");
		List<String[]> attributes = new ArrayList<String[]>();
		// A null uuid is written as an empty attribute value.
		attributes.add(new String[] { "uuid", rpc.uuid });
		// Written in decimal, so a result of -1 gives result="-1".
		attributes.add(new String[] { "result", Integer.toString(rpc.result) });
		xmlWriter.writeEmptyTag("rpc-result", attributes);
	}
}
