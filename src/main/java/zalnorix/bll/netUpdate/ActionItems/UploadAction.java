package zalnorix.bll.netUpdate.ActionItems;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.iPhoneFile;

/**
 * &lt;upload uuid path changed size&gt;: sends the device's file at path to the server (request
 * "upload" with the uuid).
 */
public class UploadAction extends DataObjectActionItem {

	private final iPhoneFile file;

	public UploadAction(Attributes attr) {
		super(attr);
		file = new iPhoneFile(UpdateProfile.getSharedUpdateProfile().getProductFolderPath(), attr.getValue("path"));
	}

	@Override
	public boolean doPerform() {
		state = ActionItemState.ActionItemStateUploading;
		NetupdateRequest request = requestForAction("upload", null);
		request.uploadFile(file.getPath());
		runNetupdateRequest(request);
		addErrors(request.getErrors());
		return request.getErrors().isEmpty();
	}
}
