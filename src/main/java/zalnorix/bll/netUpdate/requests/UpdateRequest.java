package zalnorix.bll.netUpdate.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the next step of an update session: updates with its update-id, sequence-id (1, 2...)
 * and dryrun.
 */
public class UpdateRequest extends BaseRequest {

	private final int sequenceId;

	public UpdateRequest(int sequenceId, String updateId) {
		this.sequenceId = sequenceId;
		this.updateId = updateId;
	}

	@Override
	public void _generateXML() throws IOException {
		xmlWriter.writeXMLHead("UTF-8");
		List<String[]> attributes = new ArrayList<String[]>();
		attributes.add(UPDATE_ID_ATTR());
		attributes.add(new String[] { "sequence-id", Integer.toString(sequenceId) });
		attributes.add(DRYRUN_ATTR());
		xmlWriter.writeEmptyTag("updates", attributes);
	}
}
