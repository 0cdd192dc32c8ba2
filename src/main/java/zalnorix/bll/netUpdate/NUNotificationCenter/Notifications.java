/*
 * Holds the names used with NUNotificationCenter.AddObserver, deleteObserver and SendNotification.
 * Each value equals its constant's name, and SendNotification passes that text to getMethod on
 * NUNotificationsBase, so the strings double as method names. Constants and base-class methods
 * must be kept in step: renaming one without the other breaks delivery of that notification.
 */
package zalnorix.bll.netUpdate.NUNotificationCenter;

/**
 * The names of the update notifications. Each name is also the method of NUNotificationsBase that
 * receives it.
 */
public final class Notifications {

	/**
	 * Private, so the class is never instantiated and only holds constants.
	 */
	private Notifications() {
	}

	/**
	 * Changing a value, even by one letter, stops delivery to observers registered under the old
	 * text. Dispatch of the new text fails unless NUNotificationsBase has a method of exactly that
	 * name.
	 */
	public static final String NUNotificationActionItemEndingRPC = "NUNotificationActionItemEndingRPC";
	public static final String NUNotificationActionItemEndingRPCs = "NUNotificationActionItemEndingRPCs";
	public static final String NUNotificationActionItemFailed = "NUNotificationActionItemFailed";
	public static final String NUNotificationActionItemFinished = "NUNotificationActionItemFinished";
	public static final String NUNotificationActionItemProcessed = "NUNotificationActionItemProcessed";
	public static final String NUNotificationActionItemReportingRPCResult = "NUNotificationActionItemReportingRPCResult";
	public static final String NUNotificationActionItemSendingCompletionReport = "NUNotificationActionItemSendingCompletionReport";
	public static final String NUNotificationActionItemSendingFailureReport = "NUNotificationActionItemSendingFailureReport";
	public static final String NUNotificationActionItemSendingProcessedReport = "NUNotificationActionItemSendingProcessedReport";
	public static final String NUNotificationActionItemStarting = "NUNotificationActionItemStarting";
	public static final String NUNotificationActionItemStartingRPC = "NUNotificationActionItemStartingRPC";
	public static final String NUNotificationActionItemStartingRPCs = "NUNotificationActionItemStartingRPCs";
	public static final String NUNotificationActionPhaseAddedActionItem = "NUNotificationActionPhaseAddedActionItem";
	public static final String NUNotificationActionPhaseEnding = "NUNotificationActionPhaseEnding";
	public static final String NUNotificationActionPhaseStarting = "NUNotificationActionPhaseStarting";
	public static final String NUNotificationCompletedRequest = "NUNotificationCompletedRequest";
	/**
	 * The spelling Complite must match the NUNotificationsBase method exactly; DownloadAction
	 * sends this after each install attempt.
	 */
	public static final String NUNotificationDownloadActionCompliteInstall = "NUNotificationDownloadActionCompliteInstall";
	/**
	 * This and the next are sent by DownloadAction.doPerform when it enters the Downloading and
	 * Installing states.
	 */
	public static final String NUNotificationDownloadActionStartingDownload = "NUNotificationDownloadActionStartingDownload";
	public static final String NUNotificationDownloadActionStartingInstall = "NUNotificationDownloadActionStartingInstall";
	public static final String NUNotificationDownloadItemProcessDownload = "NUNotificationDownloadItemProcessDownload";
	public static final String NUNotificationDownloadItemProcessInstall = "NUNotificationDownloadItemProcessInstall";
	public static final String NUNotificationFailedRequest = "NUNotificationFailedRequest";
	public static final String NUNotificationGoodbyeEnding = "NUNotificationGoodbyeEnding";
	public static final String NUNotificationGoodbyeRequest = "NUNotificationGoodbyeRequest";
	public static final String NUNotificationGoodbyeStarting = "NUNotificationGoodbyeStarting";
	public static final String NUNotificationHelloEnding = "NUNotificationHelloEnding";
	public static final String NUNotificationHelloRequest = "NUNotificationHelloRequest";
	public static final String NUNotificationHelloStarting = "NUNotificationHelloStarting";
	public static final String NUNotificationInstallDownloadItemFinish = "NUNotificationInstallDownloadItemFinish";
	public static final String NUNotificationNetupdateEnding = "NUNotificationNetupdateEnding";
	public static final String NUNotificationNetupdateStarting = "NUNotificationNetupdateStarting";
	/**
	 * When no observer is registered for a name, SendNotification returns at once without any
	 * method lookup, so a mismatched name only fails once someone observes it.
	 */
	public static final String NUNotificationProcessedRequest = "NUNotificationProcessedRequest";
	public static final String NUNotificationRPCResultRequest = "NUNotificationRPCResultRequest";
	public static final String NUNotificationSingleUpdateEnding = "NUNotificationSingleUpdateEnding";
	public static final String NUNotificationSingleUpdateStarting = "NUNotificationSingleUpdateStarting";
	public static final String NUNotificationUpdateCancelled = "NUNotificationUpdateCancelled";
	public static final String NUNotificationUpdateError = "NUNotificationUpdateError";
	public static final String NUNotificationUpdatesCount = "NUNotificationUpdatesCount";
	public static final String NUNotificationUpdatesEnding = "NUNotificationUpdatesEnding";
	public static final String NUNotificationUpdatesRequest = "NUNotificationUpdatesRequest";
	/**
	 * A name added here needs a matching method in NUNotificationsBase before any observer
	 * registers for it.
	 */
	public static final String NUNotificationUpdatesStarting = "NUNotificationUpdatesStarting";
}
