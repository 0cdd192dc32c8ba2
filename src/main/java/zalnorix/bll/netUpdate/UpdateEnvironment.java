/*
 * Keeps a process-wide environment for update sessions. On first access it wipes and recreates a
 * "tmp" folder under the shared UpdateProfile's product folder, so that profile must be set first.
 * It then hands out numbered temporary file names in that folder. When enabled, it copies outgoing
 * request XML and incoming response XML into those files. It also serves as its own delegate,
 * creating an RPCHandler for each RPC target id.
 */
package zalnorix.bll.netUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.requests.BaseRequest;

public class UpdateEnvironment implements UpdateEnvironmentDelegate {
    /**
     * Created lazily by getSharedUpdateEnvironment and never replaced afterwards.
     */
    private static UpdateEnvironment updateEnvironment = null;
    /**
     * Points at this same instance after construction; callers may replace it with another
     * delegate.
     */
    public UpdateEnvironmentDelegate delegate;
    private String tempDir;
    /**
     * Grows by one per temporary name, under the lock of temporaryFileWithExtension, so names
     * never repeat within one process.
     */
    private int tempFileIndex;
    private boolean shouldSaveXMLResponseFiles;
    private boolean shouldSaveXMLRequestFiles;
    private boolean shouldKeepTemporaryFiles;

    @Override
    public RPCTarget newRPCTarget(String targetID)
    {
        return  new RPCHandler(targetID);
    }

    public static synchronized UpdateEnvironment getSharedUpdateEnvironment() {
        if (updateEnvironment == null) {
            updateEnvironment = new UpdateEnvironment();
        }

        return updateEnvironment;
    }

    private UpdateEnvironment() {
        this.delegate = this;
        // Reads the shared UpdateProfile, which is null until setSharedUpdateProfile has been
        // called.
        tempDir = UpdateProfile.getSharedUpdateProfile().getProductFolderPath()+ "/tmp";

        File tempFileDir = new File(tempDir);

        // Create a new temp Folder
        if (tempFileDir.exists()) {
            // Delete the old one
            ApplicationPDB.deleteFiles(tempFileDir);
        }
        // Recreates the folder after any old one is deleted, so each process starts with an empty
        // temp folder.
        tempFileDir.mkdirs();

        tempFileIndex = 0;
        this.shouldSaveXMLResponseFiles = false;
        this.shouldSaveXMLRequestFiles = false;
        this.shouldKeepTemporaryFiles = false;

    }

    public boolean isShouldKeepTemporaryFiles() {
        return shouldKeepTemporaryFiles;
    }

    public boolean isShouldSaveXMLRequestFiles() {
        return shouldSaveXMLRequestFiles;
    }

    public boolean isShouldSaveXMLResponseFiles() {
        return shouldSaveXMLResponseFiles;
    }

    public void setShouldKeepTemporaryFiles(boolean shouldKeepTemporaryFiles) {
        this.shouldKeepTemporaryFiles = shouldKeepTemporaryFiles;
    }

    public void setShouldSaveXMLRequestFiles(boolean shouldSaveXMLRequestFiles) {
        this.shouldSaveXMLRequestFiles = shouldSaveXMLRequestFiles;
    }

    public void setShouldSaveXMLResponseFiles(boolean shouldSaveXMLResponseFiles) {
        this.shouldSaveXMLResponseFiles = shouldSaveXMLResponseFiles;
    }

    /**
     * Yields names such as tempDir + "/00000.xml", then "/00001.xml". A null extension becomes
     * "tmp". Past 99999 the index simply prints with more digits.
     */
    public synchronized String temporaryFileWithExtension(String ext) {
        String extension = (ext == null) ? "tmp" : ext;
        return String.format("%s/%05d.%s", tempDir, tempFileIndex++, extension);
    }

    /**
     * Does nothing unless shouldSaveXMLRequestFiles is set. Requests with no in-memory XML are
     * copied from their xmlPath file in 4096-byte chunks. Any IOException is ignored, which can
     * leave a partial or empty file behind.
     */
    public void saveXMLRequest(BaseRequest request) {
        if (shouldSaveXMLRequestFiles) {
            String file = this.temporaryFileWithExtension("xml");

            try {
                if(request.xmlData() == null)
                {
                    FileInputStream fis = new FileInputStream(request.xmlPath());
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[4096];
                            for(;;) {
                                int bytesRead = fis.read(buffer);
                                if(bytesRead == -1) break;

                                fos.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            fos.close();
                        }
                    } finally {
                        fis.close();
                    }

                }
                else
                {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(request.xmlData());
                    } finally {
                        fos.close();
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does nothing unless shouldSaveXMLResponseFiles is set. A null array only prints a warning,
     * and write failures are ignored.
     */
    public void saveXMLResponse(byte[] xml) {
        if (shouldSaveXMLResponseFiles) {
            if (xml == null) {
                System.out.println("Warning: trying to save xml response with nil NSData pointer");
            } else {
                String file = this.temporaryFileWithExtension("xml");
                System.out.println("Saved XML request to " + file);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(xml);
                    } finally {
                        fos.close();
                    }

                } catch (IOException e) {
                }

            }

        }
    }


}
