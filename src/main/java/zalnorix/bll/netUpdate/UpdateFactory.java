/*
 * Runs a two-stage update process as one shared instance: a dry run that counts the available
 * updates and sums their download size, then a real run that downloads and installs them. Each run
 * is an Updater executed on a new background thread. The instance subscribes itself to the
 * notifications for the current stage and reacts to them by moving the state field and pushing it
 * to two optional listeners through setVisibleStateForUpdates. Before the first check, a one-time
 * request is sent and recorded as done. When accounts are allowed and no token exists, a login
 * proposal may be shown first.
 */
package zalnorix.bll.netUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.util.ArrayList;
import java.util.Map;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.catalog.AccountClass;
import zalnorix.bll.catalog.DownloadItem;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionPhase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationCenter;
import zalnorix.bll.netUpdate.NUNotificationCenter.NUNotificationsBase;
import zalnorix.bll.netUpdate.NUNotificationCenter.NotificationParam;
import zalnorix.bll.netUpdate.NUNotificationCenter.Notifications;
import zalnorix.bll.reminder.ReminderManager;
import zalnorix.lancher.activity.LancherTabActivity;

/**
 * The overridden NUNotification methods are the callbacks for the notifications registered by
 * addObserverCheckUpdates and addObserverinstalUpdates.
 */
public class UpdateFactory extends NUNotificationsBase{
	/**
	 * Lazily created by getInstance; destroy clears it so the next getInstance builds a fresh
	 * instance starting in UPDATE_NOT_CALL.
	 */
	private static UpdateFactory updateManager;
	/**
	 * Holds the thread running the current Updater; it is replaced each time a dry or real run
	 * starts.
	 */
	private Thread threadExecuteUpdate ;

	/**
	 * Listener given the pending update count and told when one item or the whole run finishes;
	 * its getContext is preferred for telemetry in NUNotificationActionItemStarting.
	 */
	public interface onUpdateCountChenged{
		void setCountUpdates(int count); 
		void setUpdateOneItemFinish();
		Context getContext();
		void setUpdateFinish();
	}
	/**
	 * Listener for the full update screen; setVisibleStateForUpdates calls one of its setVisible
	 * methods per state, and the notification handlers send it progress, product lists and errors.
	 */
	public interface onInterfaceChangeForUpdates{
		void setVisibleDefault();
		void setVisibleCheckForUpdates();
		void setVisibleInstallCount(int count, String updatesSize);
		void setVisibleNoUpdates();
		void setVisibleInstallingStart();
		void setVisibleInstallComplite();
		void setVisibleStateInstall(ActionItem mActionItem, float size, float process);
		void setVisibleInstallingPrepare();
		void setVisibleStateDownload(ActionItem mActionItem, float size, float process);
		Context getContext();
		void hideConfigurateUpdates();
		void showConfigurateUpdates();
		void showError(String message);
		void showError(int messageId);
		void showCansel();
		void hideCansel();
		void showAuthenticate();
		void hideAuthenticate();
		void showListProducts(ArrayList<DownloadItem> resultUpdates);
		void showMessage(String string, String message);
		void showMessage(int titleMsg, int msg);
	}
	
	private onUpdateCountChenged updateCountChenged;
	private onInterfaceChangeForUpdates mInterfaceChenge;
	/**
	 * The current step; it picks the view shown and decides whether startCheckingUpdates may begin
	 * a new check.
	 */
	private State state;
	/**
	 * Updater of the latest run; installCurrentUpdates only starts a real run when a dry run has
	 * set this.
	 */
	private Updater currentUpdater;
	/**
	 * Number of updates found by the last count notification; several states reset it to 0.
	 */
	private int coutUpdates = 0;
	/**
	 * Total bytes of the found updates, summed in NUNotificationUpdatesCount and checked for free
	 * space before installing.
	 */
	private double sizeDownload ;
	/**
	 * Readable form of the size, built by setUpdateSize and passed to setVisibleInstallCount.
	 */
	private String sizeUpdates= "";
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static UpdateFactory getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateFactory();
			updateManager.state = State.UPDATE_NOT_CALL;
		}
		return updateManager;
	}
	public static void destroy(){
		updateManager  = null;
		}

	public int getUpdateCount() {
		return coutUpdates;
	}
	public String getUpdateSize() {
		return sizeUpdates;
	}
	/**
	 * Divides by 1024 until the value is at most 1024, counting the steps to pick the unit. For
	 * example, 3,500,000 becomes 3417.97 (count 1) and then 3.34 (count 2), giving "3.3 MB".
	 * Exactly 1024 stays "1024.0 B". Above GB the previous text is kept. String.format uses the
	 * default locale for the decimal sign.
	 */
	public void setUpdateSize(double size) {

		int count  = 0;
		while (size > 1024){
			size = size / 1024;
			count ++;
		}
		if (count == 0){
			sizeUpdates = String.format("%.1f B",size);
		}
		if (count == 1){
			sizeUpdates = String.format("%.1f KB",size); 
		}
		if (count == 2){
			sizeUpdates = String.format("%.1f MB",size); 

		}
		if (count == 3){
			sizeUpdates = String.format("%.1f GB",size); 
		}
		
	}

	public State getUpdateState() {
		return state;
	}

	public void setUpdateState(State updateState) {
		this.state = updateState;
	}

	public onUpdateCountChenged getUpdateCountChenged() {
		return updateCountChenged;
	}

	public void setUpdateCountChenged(onUpdateCountChenged updateCountChenged) {
		this.updateCountChenged = updateCountChenged;
	}
	public void setOnInterfaceChangeForUpdates(onInterfaceChangeForUpdates mInterfaceChenge) {
		this.mInterfaceChenge = mInterfaceChenge;
	}
	public onInterfaceChangeForUpdates getOnInterfaceChangeForUpdates(){
		return mInterfaceChenge ;
	}

	/**
	 * Returns the same field as getUpdateState.
	 */
	public State getState() {
		return state;
	}

	
	public void startCheckForUpdates(final Context mContext) {
		// A fresh shared profile is installed on every call, before any network check.
		UpdateProfile.setSharedUpdateProfile(new UpdateProfile(mContext));
		if (ClientServerFactory.isOnline(mContext)){
			// On the very first check, a one-time request is sent instead. The method returns at
			// once with the configure view shown, and the thread re-enters this method when the
			// request is done.
			if (!ApplicationPDB.getInstance(mContext).getUpdaterFirstSend()){
				final Updater updater = new Updater();
				state = State.CONFIGURE_UPDATE;
				setVisibleStateForUpdates();	
				new Thread(){
					public void run() {
						updater.sendFirstTimeReqest();
						ApplicationPDB.getInstance(mContext).setUpdaterFirstSend(true);
						if (mInterfaceChenge!=null)
							mInterfaceChenge.hideConfigurateUpdates();
						// fully qualified: inside a Thread subclass "State" means Thread.State
						state = zalnorix.bll.netUpdate.State.UPDATE_NOT_CALL;
						startCheckForUpdates(mContext);
					}

				}.start();
				return;
			}
			// When accounts are allowed, a UI listener exists, there is no token and the config
			// does not require the account at start, a login proposal replaces the check. Here
			// mContext must be an Activity.
			if ((ApplicationPDB.getInstance(mContext).isAllowAccountInSystem())){
				if ((mInterfaceChenge!=null)&&
						((AccountClass.getInstance(mContext).getAuthen_token().length()==0))&&(!ConfigFactory.getInstance(mContext).isAccounOnStart())){
					((Activity)mContext).runOnUiThread(new Runnable() {
						public void run() {
							// The state is checked again when the runnable runs on the UI thread,
							// because it may have changed since the post.
							if ((state==State.UPDATE_NOT_CALL)||
									(state==State.UPDATE_GET_COUNT)||
									(state==State.UPDATE_CONTINUE)){
								showPruposeLoginDialog(mContext);
							}
						}
					});
					return; 
				}
				else{
					startCheckingUpdates(mContext);
					return;
				}
				
			}
			// Reached when accounts are not allowed in the system.
			startCheckingUpdates(mContext);
		}else{
			// Offline with a screen attached, the state and view are reset and an error is shown.
			// Without a screen, only the reminder manager is asked whether a reminder is due.
			if (mInterfaceChenge!=null){
				state = State.UPDATE_NOT_CALL;
				setVisibleStateForUpdates();
				mInterfaceChenge.showError(mContext.getString(R.string.error_connection));			
			}else{
				ReminderManager.getInstance(mContext).checkNeedReminderShow();
			}
		}
	}
	
	/**
	 * Both "no thanks" and cancelling start the check. "Create" opens the account activity, which
	 * needs mContext to be a LancherTabActivity, and starts no check.
	 */
	public void showPruposeLoginDialog(final Context mContext) {
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.setContentView(R.layout.lancher_propose_login_dialog);
		dialog.setTitle(R.string.dialog_title_login);
		TextView text = (TextView) dialog.findViewById(R.id.dialog_msg);
		Button dialogButton_create = (Button) dialog.findViewById(R.id.dialog_Button_create_login);
		Button dialogButton_no_thanks = (Button) dialog.findViewById(R.id.dialog_Button_no_thanks);
		text.setText(mContext.getString(R.string.dialog_msg_login));
		dialogButton_create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LancherTabActivity)mContext).startAccountActivity(1);
				dialog.dismiss();
			}
		});
		dialogButton_no_thanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCheckingUpdates(mContext);
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				startCheckingUpdates(mContext);
			}
		});

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// swallow the search key so it does not close the dialog
				if ((keyCode == KeyEvent.KEYCODE_SEARCH)
						&& (event.getRepeatCount() == 0)) {
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}
	
	/**
	 * Only UPDATE_NOT_CALL, UPDATE_GET_COUNT and UPDATE_CONTINUE allow a new check. Calls in the
	 * calling, configure or installing states are ignored, so a second run cannot start over a
	 * running one.
	 */
	private void startCheckingUpdates(Context mContext){
		if ((state==State.UPDATE_NOT_CALL)||
				(state==State.UPDATE_GET_COUNT)||
				(state==State.UPDATE_CONTINUE)){
			// If a count is already held, the earlier updater is cancelled and the install-stage
			// subscriptions removed before starting over.
			if ((state==State.UPDATE_GET_COUNT)&&(currentUpdater!=null)){
				deleteObserverInstalUpdates();
				currentUpdater.cancel();
			}
			UpdateProfile.setSharedUpdateProfile(new UpdateProfile(mContext));
			if (ClientServerFactory.isOnline(mContext)){
				// The subscriptions are added before the thread starts, so the run's first
				// notifications reach this instance.
				addObserverCheckUpdates();
				state = State.UPDATE_CALLING;
				setVisibleStateForUpdates();	
				currentUpdater = new Updater();
				// A dry run only reports what would be updated; its results arrive through
				// NUNotificationUpdatesCount and the ending notifications.
				currentUpdater.setIsDryRun( true );
				threadExecuteUpdate = new Thread(){
					public void run() {
						currentUpdater.makeUpdate();
					}
				}; 
				threadExecuteUpdate.start() ;
			}else{
				if (mInterfaceChenge!=null){
					state = State.UPDATE_NOT_CALL;
					setVisibleStateForUpdates();
					mInterfaceChenge.showError(mContext.getString(R.string.error_connection));			
				}
			}
		}
	}
	/**
	 * The free-space check uses sizeDownload from the last count. On failure, the count is zeroed,
	 * the state becomes UPDATE_CONTINUE, the error is shown and the updater is cancelled, but the
	 * view is not refreshed here.
	 */
	public void installCurrentUpdates( ){
		if (!isAvalibleSize(sizeDownload)){
			coutUpdates = 0;
			state = State.UPDATE_CONTINUE;
			if (mInterfaceChenge!=null){
				mInterfaceChenge.showError(R.string.error_no_spcae);
			}
			if (currentUpdater!=null){
				currentUpdater.cancel();
			}
		}else
		if (currentUpdater!=null){

			// Swaps from the check subscriptions to the install subscriptions before the real run
			// can post anything.
			deleteObserverCheckUpdates();
			addObserverinstalUpdates();
			state = State.UPDATE_INSTALLING_PREPARE;
			
			currentUpdater = new Updater();
			currentUpdater.setIsDryRun( false );
			threadExecuteUpdate = new Thread(){
				public void run() {
					currentUpdater.makeUpdate();
				}
			};
			threadExecuteUpdate.start();
			// In UPDATE_INSTALLING_PREPARE the refresh pushes the count to the count listener, or
			// shows the application's available-updates dialog when there is none.
			setVisibleStateForUpdates();
		}
	}
	/**
	 * Cancels and zeroes the count, but leaves the state unchanged; later notifications set it.
	 */
	public void cancelCurrentUpdates(){
		if (currentUpdater!=null)
			currentUpdater.cancel();
		coutUpdates = 0;
	}

	public synchronized void addObserverCheckUpdates() {
		NUNotificationCenter.AddObserver(this, Notifications.NUNotificationUpdateError);
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationHelloRequest );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationHelloStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationHelloEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesCount );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationActionItemStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationNetupdateEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationActionItemEndingRPC );

	}
	/**
	 * Includes the count and item-ending notifications too, so the count is refreshed during the
	 * real run as well.
	 */
	public synchronized void addObserverinstalUpdates() {
		NUNotificationCenter.AddObserver(this, Notifications.NUNotificationUpdateError);
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationSingleUpdateStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesRequest );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationSingleUpdateEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationActionPhaseStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationDownloadActionStartingDownload );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationDownloadItemProcessDownload );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationDownloadItemProcessInstall );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationDownloadActionCompliteInstall );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationActionItemProcessed );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationDownloadActionStartingInstall );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdateCancelled );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationGoodbyeRequest );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationGoodbyeStarting );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationGoodbyeEnding );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationNetupdateEnding );

		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationInstallDownloadItemFinish );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationUpdatesCount );
		NUNotificationCenter.AddObserver(this,Notifications.NUNotificationActionItemEndingRPC );
		

	}
	
	/**
	 * Removes the same notifications that addObserverCheckUpdates adds.
	 */
	public synchronized void deleteObserverCheckUpdates() {
		NUNotificationCenter.deleteObserver(this, Notifications.NUNotificationUpdateError);
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationHelloRequest );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationHelloStarting );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationHelloEnding );
    	NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesCount );
    	NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationActionItemStarting );
    	NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesEnding );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationNetupdateEnding );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationActionItemEndingRPC );
	}

	/**
	 * Removes the same notifications that addObserverinstalUpdates adds.
	 */
	public synchronized void deleteObserverInstalUpdates() {
		NUNotificationCenter.deleteObserver(this, Notifications.NUNotificationUpdateError);
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesStarting );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationSingleUpdateStarting );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesRequest );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationSingleUpdateEnding );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationActionPhaseStarting );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesEnding );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationDownloadActionStartingDownload );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationDownloadItemProcessDownload );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationDownloadItemProcessInstall );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationDownloadActionCompliteInstall );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationActionItemProcessed );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationDownloadActionStartingInstall );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdateCancelled );

		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationGoodbyeRequest );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationGoodbyeStarting );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationGoodbyeEnding );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationNetupdateEnding );


		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationInstallDownloadItemFinish );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationUpdatesCount );
		NUNotificationCenter.deleteObserver(this,Notifications.NUNotificationActionItemEndingRPC );
	}

	/**
	 * Maps the current state to listener calls. UPDATE_NOT_CALL, UPDATE_CALLING and UPDATE_CUNSEL
	 * zero the count, and UPDATE_CONTINUE moves itself on to UPDATE_NOT_CALL.
	 */
	public void setVisibleStateForUpdates() {
		Log.i(ApplicationPDB.LOG_TAG,"State:"+state+" countUpdates:"+coutUpdates);
		switch (state) {
		case UPDATE_NOT_CALL:
			coutUpdates = 0; 
			if (mInterfaceChenge != null) {
				mInterfaceChenge.setVisibleDefault();
			}
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(0);
			break; 

		case UPDATE_CALLING:
			coutUpdates = 0;
			if (mInterfaceChenge != null) {
				mInterfaceChenge.setVisibleCheckForUpdates();
			}
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(0);
			break;
		case UPDATE_GET_COUNT:
			if (mInterfaceChenge != null) {
				if (coutUpdates > 0)
					mInterfaceChenge.setVisibleInstallCount(coutUpdates, sizeUpdates);
				else{
					mInterfaceChenge.setVisibleNoUpdates();
				}
			}
			break;
		case UPDATE_CUNSEL:
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(0);
			coutUpdates = 0;
			break;
		case UPDATE_INSTALLING:
			if (mInterfaceChenge != null) {
				mInterfaceChenge.setVisibleInstallingStart();
				// Needs currentUpdater and its current action phase to be set whenever
				// UPDATE_INSTALLING is shown.
				mInterfaceChenge.showListProducts(currentUpdater.getCurentActionPhase().getActionsDownload());
			}
			break;
			
		case UPDATE_CONTINUE:
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(0);
			if (mInterfaceChenge != null) {
				if (coutUpdates > 0)
					mInterfaceChenge.setVisibleInstallComplite();
			}
			// UPDATE_CONTINUE is shown once; the next refresh shows the default view.
			state = State.UPDATE_NOT_CALL;
			break;
		case CONFIGURE_UPDATE:
			if (mInterfaceChenge !=null){
				mInterfaceChenge.showConfigurateUpdates();
			}
			break;
		case UPDATE_INSTALLING_PREPARE:
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(coutUpdates);
			else{
				// With no count listener, the prompt falls back to the application-level dialog.
				ApplicationPDB.getInstance().showAvalibleUpdatesDialog();
			}
			if (mInterfaceChenge!=null)
				mInterfaceChenge.setVisibleInstallingPrepare();
			
			break; 
		default:
			break;
		}
	}
	
	@Override
	public void NUNotificationActionItemEndingRPC(NotificationParam params) {
		
		if (updateCountChenged!=null){
			updateCountChenged.setUpdateOneItemFinish();
		}
	}
	@Override
	public void NUNotificationNetupdateEnding(NotificationParam params) {
		// The isDryRun key must be present; a missing value fails on unboxing.
		boolean isDryRun = (Boolean) params.userInfo.get("isDryRun"); 
		// A dry run that found updates leaves everything as it is, so the count and GET_COUNT view
		// stay until the user installs.
		if ((isDryRun)&&(coutUpdates!=0))
			return;
		// Any other ending resets the state and view, drops both subscription sets and informs the
		// count listener.
		state = State.UPDATE_NOT_CALL; 
		setVisibleStateForUpdates(); 
		deleteObserverInstalUpdates();
		deleteObserverCheckUpdates();
		if (updateCountChenged!=null){
			updateCountChenged.setUpdateOneItemFinish();
		}
		if (updateCountChenged!=null){ 
			updateCountChenged.setUpdateFinish();
			// The flag records whether the run ended while no count listener was attached.
			wasInstallingUpdatesInSleepScreenMode = false;
		}else{
			wasInstallingUpdatesInSleepScreenMode = true;
		}
	}

	


	public boolean wasInstallingUpdatesInSleepScreenMode = false;
	@Override
	public void NUNotificationUpdateError(NotificationParam params) {
		// Resets the state and cancels the run, then prints and shows each error's message. It
		// does not refresh the view or remove subscriptions here.
		ArrayList<Exception> errors = (ArrayList<Exception>) params.userInfo.get("errors");
		
		state = State.UPDATE_NOT_CALL;
		if (currentUpdater!=null){
			currentUpdater.cancel();
		}
		for ( Exception execption : errors) {
			execption.printStackTrace();
			if (mInterfaceChenge!=null)
				mInterfaceChenge.showError(execption.getMessage());
		}
		
		
	}

	@Override
	public void NUNotificationUpdatesCount(NotificationParam params) {
		// Without parameters, only the view for the current state is refreshed.
		if(params==null || params.userInfo==null){
			setVisibleStateForUpdates();
			return;
		}
		
		ActionPhase currentActionPhase = (ActionPhase) params.userInfo.get("phase");
		// Read through toString, so any value whose text is "true" counts; a missing key fails
		// here.
		boolean isDr = Boolean.valueOf(params.userInfo.get("isDryRun").toString());
		Log.i(ApplicationPDB.LOG_TAG, "isDryRun d:"+isDr);
		if(currentActionPhase == null){
			return; 
		}
		ArrayList<DownloadItem> resultUpdates = currentActionPhase.getActionsDownload();
		// Items to download: in a dry run the state becomes UPDATE_GET_COUNT, and the count and
		// total size are recorded. For example, items of 1,048,576 and 524,288 bytes give
		// 1,572,864 bytes, shown as "1.5 MB".
		if (resultUpdates.size()>0){ 
			if (isDr){
				state = State.UPDATE_GET_COUNT; 
			}
			coutUpdates = resultUpdates.size();
			sizeDownload = 0;
			for (DownloadItem downloadItem : resultUpdates) {
				sizeDownload+=downloadItem.getSizeDownloadItem();
			}
			if (updateCountChenged!=null)
				updateCountChenged.setCountUpdates(coutUpdates);
			else{
				ApplicationPDB.getInstance().showAvalibleUpdatesDialog();
			}
			setUpdateSize(sizeDownload);
			
		}else{
			
	    	// Nothing to download but other actions remain, so the run is left going with no state
	    	// change.
	    	if (currentActionPhase.getOriginalActions().size()>0){
	    		return;
	    	}
	    	
			// No actions at all, so the run is cancelled and the state marked UPDATE_CONTINUE
			// before the refresh.
			state = State.UPDATE_CONTINUE;
			if (currentUpdater!=null){
				currentUpdater.cancel();
			}
			if (mInterfaceChenge !=null){
				mInterfaceChenge.setVisibleNoUpdates();
			}
		}
		setVisibleStateForUpdates();
	}
	
	
	/**
	 * Needs 30% more free space than the download. For example, 100 MB to download needs at least
	 * 130 MB free on external storage. The block size is cast to long before multiplying so large
	 * cards do not overflow int.
	 */
	public static boolean isAvalibleSize(double size){
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long sdAvailSize = (long)stat.getBlockSize() * stat.getAvailableBlocks(); 
		Log.i(ApplicationPDB.LOG_TAG, "size:"+(size/1048576)+"Available MB :"+sdAvailSize/1048576L);
		if((size*1.3)>sdAvailSize)
			return false;
		else return true;
	}
	@Override
	public void NUNotificationUpdatesEnding(NotificationParam params) {
		// A dry run that succeeded with updates found returns, keeping GET_COUNT. Otherwise the
		// state becomes UPDATE_NOT_CALL.
		boolean isError = (Boolean) params.userInfo.get("isError");
		boolean isDryRun = (Boolean) params.userInfo.get("isDryRun");
		if ((isDryRun)&&(!isError)&&(coutUpdates!=0))
			return;
		state = State.UPDATE_NOT_CALL;
		// A clean run with nothing found shows "no updates" and records the time. A run with a
		// count moves to UPDATE_CONTINUE, which the refresh below shows as complete. An error with
		// no count only resets.
		if ((coutUpdates==0)&&(isError==false)){
			if (mInterfaceChenge!=null)
				mInterfaceChenge.setVisibleNoUpdates();
			Log.e(ApplicationPDB.LOG_TAG, "NO UPDATES");
			if (ReminderManager.getInstance() != null){
				ReminderManager.getInstance().setLastUpdatesTime(System.currentTimeMillis());
			}
		}
		else if (coutUpdates>0){
			state = State.UPDATE_CONTINUE;
			Log.e("Updates", "ENDed");
			if (ReminderManager.getInstance() != null){
				ReminderManager.getInstance().setLastUpdatesTime(System.currentTimeMillis());
			}
		}
		setVisibleStateForUpdates();
	}
	@Override
	public void NUNotificationActionPhaseStarting(NotificationParam params) {
		if(params==null || params.userInfo==null){
			return;
		}
		ActionPhase currentActionPhase = (ActionPhase) params.userInfo.get("phase");
		if (mInterfaceChenge!=null)
			mInterfaceChenge.showListProducts(currentActionPhase.getActionsDownload());
		state = State.UPDATE_INSTALLING; 

	}
	@Override
	public void NUNotificationDownloadItemProcessDownload(NotificationParam params) {
		if(params.userInfo==null){
			return;
		}
		ActionItem updateActionItem = (ActionItem)params.obj;
		float size = (float) (Integer)params.userInfo.get("size");
		float process = (float) (Integer)params.userInfo.get("process");
		if (mInterfaceChenge!=null)
			mInterfaceChenge.setVisibleStateDownload(updateActionItem,size,process);
	}
	@Override
	public void NUNotificationDownloadItemProcessInstall(NotificationParam params) {
		if(params.userInfo==null){
			return;
		}
		ActionItem updateActionItem = (ActionItem)params.obj;
		float size = (float) (Integer)params.userInfo.get("size");
		float process = (float) (Integer)params.userInfo.get("process");
		if (mInterfaceChenge!=null)
			mInterfaceChenge.setVisibleStateInstall(updateActionItem,size,process);
	}
	@Override
	public void NUNotificationDownloadActionCompliteInstall(NotificationParam params) {
		Map<String, Object> userInfo = params.userInfo;
		return;
	}
	
	
		@Override
	public void NUNotificationInstallDownloadItemFinish(
			NotificationParam params) {
			if (updateCountChenged!=null)
				updateCountChenged.setUpdateOneItemFinish();
	}
	@Override
	public void NUNotificationActionItemStarting(
			NotificationParam params) {
		Context mContext = null;
		if (updateCountChenged!=null)
			mContext = updateCountChenged.getContext();
		else{
			if (mInterfaceChenge != null){
				mContext = mInterfaceChenge.getContext();
			}
		}
		if((mContext!=null)&&(params.obj!=null)&&(params.obj instanceof ActionItem)){
			ActionItem params_uuid = (ActionItem)params.obj;
			String uuid = params_uuid.uuid;
			DataStorageFactory.getInstance(mContext).changeTelementeryID(uuid);
		}
	}



}
