/*
 * Counts how much an update will download. It listens for download-starting notifications and
 * tallies the number of distinct packages that download a file whose path contains ".component",
 * plus the summed size of every announced download. cancel forwards to the Updater it was built
 * with.
 */
package zalnorix.bll.netUpdate;

import java.util.ArrayList;

import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;

public class UpdateCounter extends NUNotificationsBase {
    private int count;
    private ArrayList<String> seenPackages = new ArrayList<>();
    private Updater updater;
    private int size;

    public UpdateCounter(Updater updater) {
        this.updater = updater;
    }

    @Override
    public void NUNotificationDownloadActionStartingDownload(NotificationParam param) {
        // Notifications may arrive from several threads, so the count, the seen list and the size
        // are only changed under this object's lock.
        synchronized (this) {
            ActionItem item = (ActionItem) param.obj;
            // A package counts once, even if several of its downloads start; only paths containing
            // ".component" count at all.
            if (!seenPackages.contains(item.packageName)) {
                if (((DownloadAction) item).getFile().getPath().contains(".component")) {

                    this.count++;
                    seenPackages.add(item.packageName);
                }
            }
            // Unlike count, size grows for every announced download, repeated packages included.
            size += item.size;

        }

    }


    public void cancel() {
        this.updater.cancel();
    }

    public int getSize() {
        return size;
    }


    public int getLastCount() {
        return count;
    }


}
