package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.iPhoneFile;

/**
 * &lt;delete uuid path&gt;: removes the device's file or folder at path through iPhoneFile.
 */
public class DeleteAction extends DataObjectActionItem {

	private final iPhoneFile file;

	public DeleteAction(Attributes attr) {
		super(attr);
		file = new iPhoneFile(UpdateProfile.getSharedUpdateProfile().getProductFolderPath(), attr.getValue("path"));
	}

	@Override
	public boolean doPerform() {
		file.removeComponent();
		return true;
	}
}
