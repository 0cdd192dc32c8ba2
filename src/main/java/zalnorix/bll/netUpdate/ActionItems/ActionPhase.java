/*
 * Holds the ordered actions of one update phase, built while a phase element is parsed and then
 * run in sequence. startElement turns each recognised child element into an action, gives it the
 * phase's dry-run flag and makes it the parser delegate. OrderingActions reorders the list and
 * groups performable downloads into DownloadItem entries, and must run before performWithUpdater,
 * which reads that grouping. performWithUpdater takes the dry-run flag from the updater, announces
 * each action that is not cancelled and calls its perform in list order.
 */
package zalnorix.bll.netUpdate.ActionItems;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.Updater;

public class ActionPhase implements BaseXMLParser.XMLParserInterface {

	private ArrayList<ActionItem> actions_;
	public String name;
	private ArrayList<DownloadItem> actionsDownload_ ;
	private boolean isDryRun;

	public boolean isDryRun ()
	{
		return isDryRun;
	}

	public ActionPhase(String aName) {
		this.name = aName;
		actions_ = new ArrayList<ActionItem>();
		isDryRun = false;
	}

	/**
	 * Moves downloads whose file path ends in config.plist to the front; each is inserted at index
	 * 0, so two such files end up in reverse order. Downloads whose shouldPerform is true are then
	 * grouped through DownloadItem.addItembyPakageName. If any were grouped, actions_ is rebuilt
	 * from each DownloadItem's products, license and license signature in that order, so only
	 * actions held there remain in the list.
	 */
	public void OrderingActions() {
		actionsDownload_ = new ArrayList<DownloadItem>();
		ArrayList<ActionItem> sortedBuConfig = new ArrayList<ActionItem>();

		
		for (ActionItem itemDic : actions_) {
			if (itemDic instanceof DownloadAction) {
				DownloadAction ad=(DownloadAction)itemDic;
				if (ad.file.getPath().endsWith("config.plist"))
					sortedBuConfig.add(0, itemDic);
				else
					sortedBuConfig.add(itemDic);
			}
			else
				sortedBuConfig.add(itemDic);
		}
		actions_ = sortedBuConfig;

		for (ActionItem itemDic : actions_) {
			if ((itemDic instanceof DownloadAction)) {
				if (((DownloadAction) itemDic).shouldPerform()) {
					DownloadItem.addItembyPakageName(actionsDownload_, itemDic);
				}
			}
		}
		if (actionsDownload_.size() > 0) {
			actions_ = new ArrayList<ActionItem>();
			for (DownloadItem item : actionsDownload_) {
				if(item.itemProduct!=null)
				{
					actions_.addAll(item.itemProduct);
				}
				if(item.itemLicenes!=null)
				{
					actions_.add(item.itemLicenes);
				}
				if(item.itemLicenesSignature!=null)
				{
					actions_.add(item.itemLicenesSignature);
				}
			}
		}

	}

	/**
	 * Null until OrderingActions has run.
	 */
	public ArrayList<DownloadItem> getActionsDownload() {
		return actionsDownload_;
	}

	public ArrayList<ActionItem> getActions() {
		return actions_;
	}
	public ArrayList<ActionItem> getOriginalActions() {
		return actions_;
	}

	/**
	 * Not synchronized, so it can run while performWithUpdater holds the lock; each item stops at
	 * its next cancel check.
	 */
	public void setCancel() {
		for (ActionItem item : actions_) {
			item.cancel();
		}
	}

	/**
	 * Also pushes the flag to each action already added and, through ActionItem.setIsDryRun, to
	 * their RPCs.
	 */
	public void setIsDryRun(boolean newIsDryRun) {
		isDryRun = newIsDryRun;
		for (ActionItem item : actions_) {
			item.setIsDryRun(isDryRun);
		}
	}


	public synchronized void performWithUpdater (Updater updater) {
		setIsDryRun(updater.isDryRun()); // pass down the isDryRun value from updater
		// Tracks the uuid of the last announced item, starting with the first; when downloads
		// exist, a change of uuid sends InstallDownloadItemFinish before the next item is
		// announced. For uuids A, A, B it fires once, just before B.
		String actionItemID ="";
		for (ActionItem item : actions_) {
			if (actionItemID.length()==0)
			{
				actionItemID = item.uuid;
			}
			if (item.isCansel == false) {
				NotificationParam notificationParam = new NotificationParam();
				notificationParam.obj = this;
				notificationParam.userInfo = new HashMap<String, Object>();
				notificationParam.userInfo.put("actionItem",
						item);
				if((getActionsDownload().size()>0)
						&&(!actionItemID.equals(item.uuid)))
				{
					actionItemID = item.uuid;

					NUNotificationCenter.SendNotification (
							Notifications.NUNotificationInstallDownloadItemFinish,
							notificationParam);
				}
				NUNotificationCenter
				.SendNotification(
						Notifications.NUNotificationActionPhaseAddedActionItem,
						notificationParam);

				// perform runs on this thread and returns when the item ends, so items execute
				// strictly one after another.
				item.perform();


			}
		}
	}


	@Override
	public void characters(XMLParser parser, char[] ch, int start, int length)
			throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void endElement(XMLParser parser, String uri, String localName,
			String qName) throws SAXException {
		// The closing phase tag returns parsing to the enclosing delegate.
		if (localName.equals("phase")) {
			parser.PopDelegate();
		}
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(XMLParser parser, String namespaceURI,
			String localName, String qName, Attributes atts)
			throws SAXException {

		// Unrecognised elements create no action and leave the delegate unchanged; upload
		// additionally requires changed and size attributes.
		DataObjectActionItem action = null;

		if (localName.equals("enumerate-databases")) {
			ArrayList<String> mandotoryFields = new ArrayList<String>();
			mandotoryFields.add("uuid");
			parser.testAttribute(atts, localName, mandotoryFields);
			action = new EnumerateDatabaseAction(atts);

		} else if (localName.equals("upload")) {
			ArrayList<String> mandotoryFields = new ArrayList<String>();
			mandotoryFields.add("uuid");
			mandotoryFields.add("changed");
			mandotoryFields.add("size");

			parser.testAttribute(atts, localName, mandotoryFields);
			action = new UploadAction(atts);

		} else if (localName.equals("download")) {
			ArrayList<String> mandotoryFields = new ArrayList<String>();
			mandotoryFields.add("uuid");
			parser.testAttribute(atts, localName, mandotoryFields);
			action = new DownloadAction(atts);

		} else if (localName.equals("delete")) {
			ArrayList<String> mandotoryFields = new ArrayList<String>();
			mandotoryFields.add("uuid");
			parser.testAttribute(atts, localName, mandotoryFields);
			action = new DeleteAction(atts);

		} else if (localName.equals("perform-rpc")) {
			ArrayList<String> mandotoryFields = new ArrayList<String>();
			mandotoryFields.add("uuid");
			parser.testAttribute(atts, localName, mandotoryFields);
			action = new PerformRPCAction(atts);

		}

		// Each new action takes the phase's current dry-run flag, is queued in element order and
		// becomes the delegate for the elements nested inside it.
		if (action != null) {
			action.setIsDryRun(isDryRun);
			actions_.add(action);
			parser.PushDelegate(action);
		}

	}
}
