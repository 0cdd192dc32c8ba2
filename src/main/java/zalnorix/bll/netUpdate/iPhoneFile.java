/*
 * Maps an update file name to its location on the device and installs a downloaded source file
 * there, either by plain copy or by extracting a zip that must hold exactly one top-level entry.
 * The constructor picks the base folder and destination path, and isInsideBaseFolder checks that
 * destination before any install or removal. installZip unpacks into a fresh temporary directory
 * and renames its single entry onto the destination, reporting progress for the ActionItem passed
 * to installFileFromSource.
 */
package zalnorix.bll.netUpdate;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;

public class iPhoneFile {

	public enum tagFileInstallStyle {
		FileInstallStyleDirect, // simple file copy
		FileInstallStyleZip
		// file is zip package
	}

	public tagFileInstallStyle installStyle;
	private String path;
	private String baseFolder;
	private String name;
	private boolean isCunsel;
	private ActionItem actionItem;
	public int zipSize;

	/**
	 * Names starting with Components/ are appended to the product folder as they are, Licenses/
	 * names go under internal storage with a slash added, a name ending in telemetry.db maps to
	 * the database path with no base folder, and any other name is placed after Components in the
	 * product folder. With a product folder of /p/, Components/a.bin becomes /p/Components/a.bin.
	 */
	public iPhoneFile(String pathToProduct, String nameFile) {
		installStyle = tagFileInstallStyle.FileInstallStyleDirect;
		name = nameFile;
		if (nameFile.startsWith("Components/")) {
			baseFolder = UpdateProfile.getSharedUpdateProfile().getProductFolderPath();
			path = baseFolder + nameFile;
		} else if (nameFile.startsWith("Licenses/")) {
			baseFolder = UpdateProfile.getSharedUpdateProfile().getInternalStoragePath();
			path = baseFolder + "/" + nameFile;
		} else if (nameFile.endsWith("telemetry.db")) {
			baseFolder = null;
			path = UpdateProfile.getSharedUpdateProfile().getDbPath();
		} else {
			baseFolder = UpdateProfile.getSharedUpdateProfile().getProductFolderPath();
			path = baseFolder + "Components" + nameFile;
		}

	}

	/**
	 * Canonical paths resolve dot segments and links before comparing, and the added trailing
	 * separator keeps /a/b from matching /a/bc. A null base folder, the database case, always
	 * passes, and a path that cannot be resolved fails.
	 */
	private boolean isInsideBaseFolder() {
		if (baseFolder == null)
			return true;
		try {
			String base = new File(baseFolder).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Deletes the destination through ApplicationPDB.deleteFiles and also marks it for deletion
	 * when the VM exits.
	 */
	public void removeComponent()
	{
		if (!isInsideBaseFolder())
			return;
		File dirComponent = new File(path);
		ApplicationPDB.deleteFiles(dirComponent);
		dirComponent.deleteOnExit();
	}

	public String getName() {
		return name;
	}

	/**
	 * File.length gives 0 for a missing file, so 0 also means absent; the cast keeps only sizes
	 * that fit in an int.
	 */
	public int existingSize() {
		return (int) new File(path).length();
	}

	public String getPath() {
		return path;
	}

	/**
	 * Progress notifications use the entry count as size and the entries handled as process, for
	 * example 3 of 10. The archive must extract to exactly one top-level file or directory; none
	 * or several make it return false.
	 */
	private synchronized boolean installZip(String sourceFilePath,
			ArrayList<Exception> error) {
		error.clear();
		ZipFile zipFile = null;
		InputStream in = null;
		OutputStream out = null;

		try {
			zipFile = new ZipFile(sourceFilePath);
			File zipFiledir = new File(UpdateEnvironment
					.getSharedUpdateEnvironment().temporaryFileWithExtension(
							"dir"));
			zipFiledir.mkdirs();

			Enumeration entries;
			ZipEntry entry;

			entries = zipFile.entries();
			NotificationParam notificationParam = new NotificationParam();
			notificationParam.obj = this.actionItem;
			notificationParam.userInfo = new HashMap<String, Object>();
			notificationParam.userInfo.put("size", zipFile.size());
			notificationParam.userInfo.put("process", 0);
			NUNotificationCenter.SendNotification(
					Notifications.NUNotificationDownloadItemProcessInstall,
					notificationParam);
			int countEntries = 0;
			while (entries.hasMoreElements()) {
				if (isCunsel)
					return false;
				entry = (ZipEntry) entries.nextElement();
				// refuse entries that would be extracted outside the temporary directory
				File entryTarget = new File(zipFiledir, entry.getName());
				if (!entryTarget.getCanonicalPath().startsWith(
						zipFiledir.getCanonicalPath() + File.separator)) {
					zipFile.close();
					return false;
				}
				if (!entry.isDirectory()) {
					in = zipFile.getInputStream(entry);
					out = new FileOutputStream(
							zipFiledir + "/" + entry.getName());
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) >= 0) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
				} else {
					new File(zipFiledir + "/" + entry.getName()).mkdirs();
				}

				countEntries++;
				notificationParam.userInfo.put("size", zipFile.size());
				notificationParam.userInfo.put("process", countEntries);
				NUNotificationCenter
						.SendNotification(
								Notifications.NUNotificationDownloadItemProcessInstall,
								notificationParam);
			}

			zipFile.close();
			File[] files = zipFiledir.listFiles();
			if (files.length == 0) {
				return false;
			} else if (files.length > 1) {
				return false;
			}
			// Once the single entry is moved onto the destination the temporary directory is
			// empty, so deleting it can succeed.
			boolean resultInstallZip = files[0].renameTo(new File(path));
			zipFiledir.delete();

			return resultInstallZip;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			error.add(ioe);
			closeQuietly(in);
			closeQuietly(out);
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
			return false;
		}
	}

	/**
	 * Stores actionItem for installZip's progress notifications, clears error and refuses a
	 * destination outside its base folder. An existing destination is deleted first and missing
	 * parent folders are created; if the old file survives or the folders cannot be made, nothing
	 * is copied and false is returned.
	 */
	public boolean installFileFromSource(String sourceFilePath,
			ActionItem actionItem, ArrayList<Exception> error) {
		this.actionItem = actionItem;
		error.clear();

		if (!isInsideBaseFolder()) {
			Log.e("iphoneFile", "Invalid destination " + path);
			return false;
		}

		boolean result = true;
		File dstFile = new File(path);
		if (dstFile.exists()) {
			ApplicationPDB.deleteFiles(dstFile);
			if (dstFile.exists()) {
				Log.e("iphoneFile", "Failed to remove " + path);
				result = false;
			}
		}

		if (!new File((dstFile.getParent())).exists())
			result = new File((dstFile.getParent())).mkdirs();
		if (result) {
			switch (installStyle) {
			case FileInstallStyleDirect:
				// direct copy

				InputStream in = null;
				OutputStream out = null;
				// Copies in 1 KB chunks; any exception is recorded in error and makes the result
				// false.
				try {
					in = new FileInputStream(sourceFilePath);
					out = new FileOutputStream(dstFile);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) >= 0) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.close();
					result = true;
				} catch (Exception se) {

					result = false;
					se.printStackTrace();
					error.add(se);
					closeQuietly(in);
					closeQuietly(out);
				}
				break;
			case FileInstallStyleZip:
				result = installZip(sourceFilePath, error);
				break;
			}

		}
		return result;
	}
}
