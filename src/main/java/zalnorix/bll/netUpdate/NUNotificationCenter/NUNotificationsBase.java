/*
 * Gives observers a default no-op for every update notification, so a subclass overrides only the
 * ones it needs. NUNotificationCenter.SendNotification finds the method by calling getMethod on
 * this class with the notification's name and NotificationParam. It then invokes that method on
 * the observer, so the subclass's override is what runs.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

/**
 * An observer of update notifications: one method per notification name, each doing nothing until
 * a subclass overrides it.
 */
public abstract class NUNotificationsBase {

	/**
	 * Each method must stay public, keep its name equal to a Notifications value, and take exactly
	 * one NotificationParam. Otherwise getMethod fails, and SendNotification throws
	 * IllegalArgumentException for that name once an observer is registered.
	 */
	public void NUNotificationActionItemEndingRPC(NotificationParam params) {
	}

	public void NUNotificationActionItemEndingRPCs(NotificationParam params) {
	}

	public void NUNotificationActionItemFailed(NotificationParam params) {
	}

	public void NUNotificationActionItemFinished(NotificationParam params) {
	}

	public void NUNotificationActionItemProcessed(NotificationParam params) {
	}

	public void NUNotificationActionItemReportingRPCResult(NotificationParam params) {
	}

	public void NUNotificationActionItemSendingCompletionReport(NotificationParam params) {
	}

	public void NUNotificationActionItemSendingFailureReport(NotificationParam params) {
	}

	public void NUNotificationActionItemSendingProcessedReport(NotificationParam params) {
	}

	public void NUNotificationActionItemStarting(NotificationParam params) {
	}

	public void NUNotificationActionItemStartingRPC(NotificationParam params) {
	}

	public void NUNotificationActionItemStartingRPCs(NotificationParam params) {
	}

	public void NUNotificationActionPhaseAddedActionItem(NotificationParam params) {
	}

	public void NUNotificationActionPhaseEnding(NotificationParam params) {
	}

	public void NUNotificationActionPhaseStarting(NotificationParam params) {
	}

	public void NUNotificationCompletedRequest(NotificationParam params) {
	}

	/**
	 * DownloadAction.doPerform sends this after every install attempt, successful or not, with the
	 * action as obj.
	 */
	public void NUNotificationDownloadActionCompliteInstall(NotificationParam params) {
	}

	/**
	 * Sent by DownloadAction.doPerform when its state becomes Downloading, before the request
	 * runs.
	 */
	public void NUNotificationDownloadActionStartingDownload(NotificationParam params) {
	}

	/**
	 * Sent by DownloadAction.doPerform once the download is written to a temporary file and the
	 * state is Installing.
	 */
	public void NUNotificationDownloadActionStartingInstall(NotificationParam params) {
	}

	public void NUNotificationDownloadItemProcessDownload(NotificationParam params) {
	}

	public void NUNotificationDownloadItemProcessInstall(NotificationParam params) {
	}

	public void NUNotificationFailedRequest(NotificationParam params) {
	}

	public void NUNotificationGoodbyeEnding(NotificationParam params) {
	}

	public void NUNotificationGoodbyeRequest(NotificationParam params) {
	}

	public void NUNotificationGoodbyeStarting(NotificationParam params) {
	}

	public void NUNotificationHelloEnding(NotificationParam params) {
	}

	public void NUNotificationHelloRequest(NotificationParam params) {
	}

	public void NUNotificationHelloStarting(NotificationParam params) {
	}

	public void NUNotificationInstallDownloadItemFinish(NotificationParam params) {
	}

	public void NUNotificationNetupdateEnding(NotificationParam params) {
	}

	public void NUNotificationNetupdateStarting(NotificationParam params) {
	}

	public void NUNotificationProcessedRequest(NotificationParam params) {
	}

	public void NUNotificationRPCResultRequest(NotificationParam params) {
	}

	public void NUNotificationSingleUpdateEnding(NotificationParam params) {
	}

	public void NUNotificationSingleUpdateStarting(NotificationParam params) {
	}

	public void NUNotificationUpdateCancelled(NotificationParam params) {
	}

	public void NUNotificationUpdateError(NotificationParam params) {
	}

	public void NUNotificationUpdatesCount(NotificationParam params) {
	}

	public void NUNotificationUpdatesEnding(NotificationParam params) {
	}

	public void NUNotificationUpdatesRequest(NotificationParam params) {
	}

	/**
	 * Because the lookup uses this class, a notification that a subclass declares without a method
	 * here can never be delivered to it.
	 */
	public void NUNotificationUpdatesStarting(NotificationParam params) {
	}
}
