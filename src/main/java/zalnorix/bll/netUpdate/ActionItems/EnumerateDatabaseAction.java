/*
 * Builds an XML list of the files in the product folder's Components directory, each with its
 * length in bytes, and uploads it in one request. Success means the request gathered no errors.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.UpdateProfile;

/**
 * &lt;enumerate-databases uuid&gt;: tells the server which components are installed, as
 * &lt;databases&gt;&lt;database name="..." size="..."/&gt;...&lt;/databases&gt; sent with request
 * "enumerate-databases".
 */
public class EnumerateDatabaseAction extends DataObjectActionItem {

	public EnumerateDatabaseAction(Attributes attr) {
		super(attr);
	}

	@Override
	public boolean doPerform() {
		File[] components = new File(UpdateProfile.getSharedUpdateProfile().getProductFolderPath(), "Components").listFiles();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		try {
			Writer out = new OutputStreamWriter(xml, "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<databases>");
			// listFiles returns null when the folder is missing or unreadable; the list then goes
			// out empty.
			for (int i = 0; components != null && i < components.length; i++) {
				// & is escaped first so the entities made for " and < are not escaped again: a&"b
				// becomes a&amp;&quot;b.
				out.write("<database name=\"" + components[i].getName().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
						+ "\" size=\"" + components[i].length() + "\"/>");
			}
			out.write("</databases>");
			out.close();
		} catch (IOException e) {
			addError(e);
			return false;
		}
		NetupdateRequest request = requestForAction("enumerate-databases", null);
		// The data must be set before runNetupdateRequest, which sends it.
		request.uploadData(xml.toByteArray());
		runNetupdateRequest(request);
		addErrors(request.getErrors());
		return request.getErrors().isEmpty();
	}
}
