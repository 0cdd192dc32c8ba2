/*
 * Performs one download of the update. doPerform fetches the file through the inherited
 * requestForAction and runNetupdateRequest, writes the reply to a temporary file, and has
 * iPhoneFile install it at the action's path. The state moves from Downloading to Installing to
 * Installed. Observers hear of each step through NUNotificationCenter, with the action as obj in
 * one shared param.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.UpdateEnvironment;
import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.iPhoneFile;

/**
 * &lt;download uuid path size [style="zip"]&gt;: fetches the file (request "download" with the uuid)
 * and installs it at path through iPhoneFile, unpacking it when its style is zip.
 */
public class DownloadAction extends DataObjectActionItem {

	public iPhoneFile file;

	public DownloadAction(Attributes attr) {
		super(attr);
		file = new iPhoneFile(UpdateProfile.getSharedUpdateProfile().getProductFolderPath(), attr.getValue("path"));
		// Any other style, or none, leaves the file's default install style.
		if ("zip".equals(attr.getValue("style"))) {
			file.installStyle = iPhoneFile.tagFileInstallStyle.FileInstallStyleZip;
		}
	}

	public iPhoneFile getFile() {
		return file;
	}

	/** A zip is always installed; a plain file only when the copy in place differs in size. */
	public boolean shouldPerform() {
		return file.installStyle == iPhoneFile.tagFileInstallStyle.FileInstallStyleZip || file.existingSize() != size;
	}

	@Override
	public boolean doPerform() {
		NotificationParam param = new NotificationParam();
		param.obj = this;
		state = ActionItemState.ActionItemStateDownloading;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadActionStartingDownload, param);
		NetupdateRequest request = requestForAction("download", null);
		runNetupdateRequest(request);
		// On failure the state stays Downloading, the request's errors go to the action, and no
		// install notification follows.
		if (request.getErrors().size() > 0 || request.getResponseData() == null) {
			addErrors(request.getErrors());
			return false;
		}
		String downloaded = UpdateEnvironment.getSharedUpdateEnvironment().temporaryFileWithExtension("download");
		try {
			FileOutputStream out = new FileOutputStream(downloaded);
			try {
				out.write(request.getResponseData());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			addError(e);
			// The partly written temporary file is removed after a failed write.
			new File(downloaded).delete();
			return false;
		}
		state = ActionItemState.ActionItemStateInstalling;
		NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadActionStartingInstall, param);
		ArrayList<Exception> installErrors = new ArrayList<Exception>();
		boolean installed = file.installFileFromSource(downloaded, this, installErrors);
		addErrors(installErrors);
		// The temporary file is removed whether or not the install succeeded.
		new File(downloaded).delete();
		if (installed) {
			state = ActionItemState.ActionItemStateInstalled;
		}
		// Sent after every install attempt, successful or not; the action's state is Installed
		// only on success.
		NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadActionCompliteInstall, param);
		return installed;
	}
}
