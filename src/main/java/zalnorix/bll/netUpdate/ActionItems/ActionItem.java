/*
 * Models one unit of update work read from a netupdate XML document and drives it through its
 * lifecycle. The attribute constructor reads the item's settings, and startElement and endElement
 * gather nested rpc elements into rpcs_ while the parser's delegate stack routes elements to them.
 * perform runs doPerform, then each RPC in order, uploading results and finally a completed,
 * processed or failed request, with a notification at each stage, and moves state from Starting to
 * Finished, Failed or Cancelled. Requests run on a worker thread that runNetupdateRequest polls,
 * so cancel, which only sets isCansel, takes effect between polls and between RPCs.
 */
package zalnorix.bll.netUpdate.ActionItems;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import zalnorix.bll.net.ResponseListener;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.netUpdate.NetupdateRequest;
import zalnorix.bll.netUpdate.Parser.BaseXMLParser;
import zalnorix.bll.netUpdate.Parser.XMLParser;
import zalnorix.bll.netUpdate.UpdateProfile;
import zalnorix.bll.netUpdate.requests.RPCResultReport;

public class ActionItem implements BaseXMLParser.XMLParserInterface, ResponseListener {

	public enum ActionItemState {
		ActionItemStateWaitingToStart, 
		ActionItemStateStarting, 
		ActionItemStateDownloading, 
		ActionItemStateInstalling, 
		ActionItemStateInstalled, 
		ActionItemStateUploading,
		ActionItemStatePerformingRPCs,
		ActionItemStateFinishing,
		ActionItemStateFinished,
		ActionItemStateCancelled,
		ActionItemStateFailed,
		ActionItemStateUnknown,
	}
	
	/**
	 * Fraction of the item done, 0 to 1 while processed does not exceed size; for example
	 * processed 512 of size 2048 gives 0.25. A zero size returns 0 instead of dividing by zero.
	 */
	public float Progress ()
	{
		if (size == 0)
			return 0;
		
		return (float)processed/(float)size;
	}
	
	public static String defaultPackageName = "Netupdate";
	
	public Drawable icon;
	byte[] iconData;
	public String iconUrl;
	public String packageName;
	private String displayName;
	public String descr;
	public boolean failureIsFatal;
	/**
	 * Bytes received so far, updated by runNetupdateRequest while a request runs and set equal to
	 * size once perform finishes the RPC branch.
	 */
	public int processed;
	public float transferRate;
	public Date lastSizeChange;
	public String uuid;
	public int size;
	/**
	 * Set by cancel and read by perform, runNetupdateRequest and ActionPhase; nothing in this
	 * class clears it again.
	 */
	public boolean isCansel = false;
	public int ActionPhaseProccess = -1;
	
	public ArrayList<RPCItem> rpcs_;				// RPCItem objects
	public ArrayList<Exception> errors_;
	
	/**
	 * Lists the two fields Progress is computed from, so an observer knows which changes alter it.
	 */
	public static Set<String> KeyPathsForValuesAffectingProgress ()
	{
	    Set<String> result = new HashSet<String>();
	    result.add ("size");
	    result.add ("processed");
	    return result;
	}
		
	/**
	 * Shared setup for both constructors: packageName starts at defaultPackageName, displayName at
	 * empty, both lists start empty, and state stays Unknown until perform runs.
	 */
	void CreateActionItem (String uiid, String descr)
	{
		this.uuid = uiid;
		this.descr = descr;
		packageName = defaultPackageName;
		displayName = "";
		rpcs_ = new ArrayList<RPCItem>();
		errors_ = new ArrayList<Exception>();
		transferRate = 0;
		state = ActionItemState.ActionItemStateUnknown;
	}
	
	/**
	 * An empty display name falls back to packageName; with neither a package-name nor a
	 * display-name attribute this gives Netupdate.
	 */
	public String getDisplayName ()
	{
		return "".equals(displayName) ? packageName : displayName;
	}
	
	public void setDisplayName (String aDisplayName)
	{
		displayName = aDisplayName;
	}
	
	public String getDescription ()
	{		
		return descr + " - " + uuid;
	}
	
	
	public String getUuid ()
	{
		return uuid;
	}
	
	public ActionItem (String uiid, String descr)
	{
		CreateActionItem(uiid, descr);
	}
	
	protected ActionItemState state;
	
	protected boolean isDryRun;
	
	/**
	 * Only RPCs already in rpcs_ receive the flag, since addRPC does not copy it, so it must be
	 * called after parsing to reach every RPC.
	 */
	public void setIsDryRun (boolean isDryRun)
	{
		this.isDryRun = isDryRun;
		for (RPCItem rpc : rpcs_)
		{
			rpc.isDryRun = isDryRun;
		}
	}
	
	public boolean isDryRun ()
	{
		return isDryRun;
	}

	/**
	 * A missing description becomes empty, package-name and display-name replace the defaults only
	 * when present, and uuid and icon-url are stored as given, null when the attribute is absent.
	 */
	public ActionItem (Attributes attr)
	{
		String description = attr.getValue("description");
		if (description == null)
			description = "";
		
		CreateActionItem ( attr.getValue("uuid"),  description);
		
		String package_name = attr.getValue("package-name");
		if (package_name != null)
			packageName = package_name;
		
		String display_name = attr.getValue("display-name");
		if (display_name != null)
			displayName = display_name;
		
		iconUrl = attr.getValue("icon-url"); 
		
	}

	/**
	 * Returns parsing to the enclosing delegate when this item's own perform-rpc or
	 * enumerate-databases element closes; other closing tags are ignored.
	 */
	@Override
	public void endElement (XMLParser parser, String uri, String localName, String qName) throws SAXException {
		if (localName.equals("perform-rpc")) {
			parser.PopDelegate();
		} else if (localName.equals("enumerate-databases")) {
			parser.PopDelegate();
		}

	}

	@Override
	public void startElement (XMLParser parser, String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		
		// Each rpc child must carry uuid; the new RPCItem is stored in order and pushed as
		// delegate so the elements nested inside it are parsed by it.
		if (localName.equals("rpc")) {
			
			ArrayList<String> mandotoryFields = new ArrayList<String>();
	        mandotoryFields.add("uuid");

			parser.testAttribute(atts, localName, mandotoryFields);
			RPCItem rpc = new RPCItem(atts);
			addRPC(rpc);
			parser.PushDelegate(rpc);
		}

	}

	@Override
	public void startDocument () throws SAXException {
	}

	@Override
	public void endDocument () throws SAXException {

	}
	
	@Override
	public void characters (XMLParser parser, char[] ch, int start, int length) throws SAXException {
	}
	
	public void addRPC (RPCItem rpc)
	{
		rpcs_.add (rpc);
	}
	
	public void addError (Exception error)
	{
		errors_.add (error);
	}
	
	public void addErrors (ArrayList<Exception> errors)
	{
		for (Exception ex : errors)
			addError(ex);
	}

	public Exception executionError (int code, Dictionary<String, Object> userInfo)
	{
		Dictionary<String, Object> uinfo = new Hashtable<String, Object>();
		if (userInfo != null)
			uinfo = userInfo;
		uinfo.put("actionItem", this);
		
		return new Exception ();
	}

	public Exception executionError (int code)
	{
		return executionError (code, null);
	}

	public void addExecutionError (int code, Dictionary<String, Object> userInfo)
	{
		addError(executionError(code, userInfo));
	}

	public void addExecutionError (int code)
	{
		addError(executionError(code));
	}

	
	/**
	 * The base step reports false, so an item that does not override it always takes the failure
	 * branch of perform and sends a failed request.
	 */
	public boolean doPerform ()
	{
		return false;	// YES == install was performed
	}
	
	/**
	 * Builds a request for actionName against the shared update profile with this item's uuid as
	 * its only parameter. When a notification name is given, listeners receive the unsent request
	 * under netupdateRequest before it is returned to the caller to run.
	 */
	public NetupdateRequest requestForAction (String actionName, String syncNotificationName)
	{
		Map<String, String> temp = new HashMap<String, String>();
		temp.put ("uuid", uuid);
		NetupdateRequest result = new NetupdateRequest (UpdateProfile.getSharedUpdateProfile(), actionName, temp);
		
		if (syncNotificationName != null)
		{
			
			NotificationParam notificationParam = new NotificationParam();
			notificationParam.obj = this;
			notificationParam.userInfo = new HashMap<String, Object>();
			notificationParam.userInfo.put("netupdateRequest", result);
			NUNotificationCenter.SendNotification (syncNotificationName, notificationParam);
		}
		
		return result;
	}

	/**
	 * Does nothing for RPCs that do not ask to be reported. The upload runs only when isDryRun is
	 * not set, as the RPCs are only performed then. If the request has errors, the item records code 608 followed by those errors and
	 * returns false.
	 */
	public boolean reportRPCResult (RPCItem rpc)
	{
		boolean result = true;
				
		if (rpc.shouldReportResult)
		{
			NotificationParam notificationParam = new NotificationParam();
			notificationParam.obj = this;
			notificationParam.userInfo = new HashMap<String, Object>();
			notificationParam.userInfo.put("rpc", rpc);
			NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemReportingRPCResult, notificationParam);
			if (!isDryRun)
			{
				RPCResultReport payload = new RPCResultReport (rpc);
				
				// The rpc-result request carries the RPCResultReport XML as its upload body.
				NetupdateRequest req = requestForAction("rpc-result", Notifications.NUNotificationRPCResultRequest);
				req.uploadData (payload.xmlData ());
				
				// runNetupdateRequest blocks until the request thread ends or the item is
				// cancelled, so the errors are read afterwards.
				runNetupdateRequest (req);
				if (req.getErrors().size() > 0)
				{
					addExecutionError(608);
					addErrors (req.getErrors());
					result = false;
				}
			}
		}
		return result;
	}
	
	public ActionItemState getState ()
	{
		return state;
	}
	
	/**
	 * Returns at once with state Cancelled and result true if cancel was already called, sending
	 * no notification.
	 */
	public boolean perform ()
	{
		boolean result = true;
		if (isCansel == true)
		{
			state = ActionItemState.ActionItemStateCancelled;
			return result;
		}
		state = ActionItemState.ActionItemStateStarting;
			
		NotificationParam notificationParam = new NotificationParam();
		notificationParam.obj = this;
		NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemStarting, notificationParam);
		
		// doPerform picks the branch: true runs the RPCs and a completion report, false sends the
		// failure notifications and a failed request.
		if (doPerform ())
		{
			// report success of the install
			NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemProcessed, notificationParam);

			NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemStartingRPCs, notificationParam);
			
			// perform the RPCs
			state = ActionItemState.ActionItemStatePerformingRPCs;
			
			// result accumulates across RPCs: after one RPC fails, later RPCs still run but none
			// of their results is reported, and a failed report likewise stops reporting for the
			// rest. On cancel the StartingRPC notification is still sent for the current RPC
			// before the loop breaks.
			for (RPCItem rpc : rpcs_)
			{
				notificationParam.userInfo = new HashMap<String, Object>();
				notificationParam.userInfo.put("rpc", rpc);
				NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemStartingRPC, notificationParam);
				if (isCansel == false)
				{
					// The exception is built up front with the RPC's uuid and only added to
					// errors_ when rpc.perform returns false.
					Exception error = new Exception ("rpc " + rpc.uuid + " failed");
					if (rpc.perform (error) == false)
					{
						addError (error);
						result = false;
					}
					
					NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemEndingRPC, notificationParam);
					
					if (result && isCansel == false)
					{
						// report the RPC result
						result = reportRPCResult (rpc);
					}
				}
				if (isCansel)
					break;
			}
			
			state = ActionItemState.ActionItemStateFinishing;
			notificationParam.userInfo = null;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemEndingRPCs, notificationParam);
			
			// A dry run sends a processed request instead of completed, matching reportRPCResult,
			// which uploads nothing in a dry run.
			if (needsCompletionMessage ())
			{
				if (isDryRun)
				{
					notificationParam.userInfo = null;
					NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemSendingProcessedReport, notificationParam);
					runNetupdateRequest(requestForAction ("processed", Notifications.NUNotificationProcessedRequest));
				}
				else
				{
					notificationParam.userInfo = null;
					NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemSendingCompletionReport, notificationParam);
					runNetupdateRequest(requestForAction ("completed", Notifications.NUNotificationCompletedRequest));
				}
			}
			
			// set the processed bytes to the size if the completion report was unable to update progress
			processed = size;
			
			
		}
		else
		{
			// A fresh param named ActionItem is built here, and it is the one the Finished
			// notification below carries.
			state = ActionItemState.ActionItemStateFinishing;
			notificationParam = new NotificationParam();
			notificationParam.name = "ActionItem";
			notificationParam.obj=this;
			NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemFailed, notificationParam);
			
			NUNotificationCenter.SendNotification(Notifications.NUNotificationActionItemSendingFailureReport, notificationParam);
			
			runNetupdateRequest(requestForAction ("failed", Notifications.NUNotificationFailedRequest));
			
			result = false;
			
		}
		
		NUNotificationCenter.SendNotification (Notifications.NUNotificationActionItemFinished, notificationParam);
		
		// Cancellation takes precedence, so a cancelled item ends Cancelled even if every RPC
		// succeeded; otherwise result picks Finished or Failed.
		if (isCansel)
			state = ActionItemState.ActionItemStateCancelled;
		else
			state = result ? ActionItemState.ActionItemStateFinished : ActionItemState.ActionItemStateFailed;

		return result;
		
	}
	
	/**
	 * Hook deciding whether perform sends the completed or processed request; the base always
	 * does.
	 */
	protected boolean needsCompletionMessage ()
	{
		return true;
	}
	
	/**
	 * Being synchronized, it can only enter while runNetupdateRequest is inside wait, which
	 * releases this object's monitor.
	 */
	public synchronized void cancel() {
		isCansel = true;
	}

	
	/**
	 * Runs the request on its own thread and polls it every 300 ms until the thread ends, copying
	 * the received byte count into processed and, for download items, publishing it with size as a
	 * progress notification. The synchronized modifier supplies the monitor wait needs; no notify
	 * is sent here, so a cancel is seen at the next timeout, after which the request is cancelled
	 * and the method returns without waiting for the thread.
	 */
	public synchronized void runNetupdateRequest (NetupdateRequest req)
	{
		
		Thread t = new Thread (req, "runNetupdateRequest");
		t.start();
		NotificationParam notificationParam = new NotificationParam();
		notificationParam.obj = this;
		notificationParam.userInfo = new HashMap<String, Object>();
		// Starting values; the DownloadAction branch overwrites both keys on every poll.
		notificationParam.userInfo.put("process",0);
		notificationParam.userInfo.put("size", size);
		
		// poll the request thread and publish download progress until it ends
		while (t.isAlive())
		{
			try {
				if (isCansel)
				{
					req.cancel ();
					return;
				}
				else
				{
					processed = req.getTotalDataReceived();
					if(this instanceof DownloadAction)
					{
						notificationParam.userInfo.put("size", size);
						notificationParam.userInfo.put("process", processed);
						NUNotificationCenter.SendNotification(Notifications.NUNotificationDownloadItemProcessDownload, notificationParam);
					}
				}
				wait(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isCansel)
				req.cancel ();
		}
	}
	@Override
	public void onResponseReceivedSuccess(InputStream result) {
		
	}
	@Override
	public void onResponseReceivedError(String errorDescription) {
		
	}
	
	 
}
