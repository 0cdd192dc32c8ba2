/*
 * Keeps two timestamps, the last update time and the first install time, in a private
 * SharedPreferences file named by the brand string resource, and uses them to decide when to ask
 * UpdateFactory for an update check. Both times are stored as decimal strings of epoch
 * milliseconds. startCheckingLastUpdatesTime measures the time since the last update against one
 * of two day intervals from resources. It uses the frequency_first interval while the app is
 * younger than notification_first_period days and the frequency_base interval afterwards.
 * checkNeedReminderShow separately opens DialogActivity in reminder mode on the UI thread.
 */
package zalnorix.bll.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.lancher.activity.DialogActivity;

public class ReminderManager {

	/**
	 * Shared instance; getInstance(Context) builds it from the first context passed and ignores
	 * the contexts of later calls.
	 */
	private static ReminderManager mInstance;
	public String PREF_FILE_NAME;
	private Context mContext;

	public ReminderManager(Context context) {

		mContext = context;

		// The brand name string doubles as the preferences file name, so every reader and writer
		// in this class uses one file.
		PREF_FILE_NAME = mContext.getResources().getString(
				R.string.Brand_Name);

	}

	public static ReminderManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ReminderManager(context);
		}
		return mInstance;
	}

	public void setLastUpdatesTime(long date) {

		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME,
				android.content.Context.MODE_PRIVATE);

		Log.v(ApplicationPDB.LOG_TAG,"set new updated date = "+date);
		
		SharedPreferences.Editor edtr = pref.edit();
		// Stored as a string rather than a long; getLastUpdatesTime parses it back with
		// Long.valueOf.
		edtr.putString("lastUpdatesTime", String.valueOf(date));
		edtr.commit();
	}

	public long getLastUpdatesTime() {

		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME,
				android.content.Context.MODE_PRIVATE);
		// 0 means never updated to startCheckingLastUpdatesTime; a missing key or an unparsable
		// value also yields 0.
		long lastUpdatedTime = 0;
		try {
			if (pref.contains("lastUpdatesTime")) {
				lastUpdatedTime = Long.valueOf(pref.getString("lastUpdatesTime",
						"0"));
			}
		} catch (Exception e) {
			lastUpdatedTime = 0;
			e.printStackTrace();
		}
		return lastUpdatedTime;
	}

	public void checkNeedReminderShow() {
		showMessageNeedUpdate(mContext);
	}
	/**
	 * checking need we check for update or not !
	 * , first frequency represent a period of notification , after passing the frequency days we are starting the base period frequency
	 * */
	public void startCheckingLastUpdatesTime() {
		long last_updates = getLastUpdatesTime();
		
		if (last_updates != 0) {
		
			Log.v(ApplicationPDB.LOG_TAG,"last_updates= "+new Date(last_updates));
			long current_date = System.currentTimeMillis();
			
			long frstAppInstallData = getFirstAppInstallData();
			
			// With no stored install date, frstAppInstallData is 0, so the age spans the whole
			// epoch in days and the frequency_base branch is taken.
			long daysAppInPhone = MillisToDays(current_date - frstAppInstallData);
			
			long difference_beetween_updates = current_date - last_updates;
			
			int period = Integer.parseInt(mContext.getString(R.string.notification_first_period));
			// Example: with notification_first_period set to 30 and an install 10 days ago, the
			// else branch applies and frequency_first sets the minimum gap between checks.
			if (daysAppInPhone >= period) {
				
				
				if (difference_beetween_updates >= DaysToMillis(Integer
						.parseInt(mContext.getString(R.string.frequency_base)))) {
					
					UpdateFactory.getInstance().startCheckForUpdates(mContext);
				}
				
			}else{
				
				if (difference_beetween_updates >= DaysToMillis(Integer
						.parseInt(mContext.getString(R.string.frequency_first)))) {
					
					UpdateFactory.getInstance().startCheckForUpdates(mContext);
				}
				
			}
			
		} else {
			// No update has been recorded yet, so a check starts right away.
			UpdateFactory.getInstance().startCheckForUpdates(mContext);
		}
	}

	private long DaysToMillis(int days) {
		// The 1000L makes the whole product a long; 30 days is 2,592,000,000 ms, which is past the
		// int range.
		return days * 1000L * 60 * 60 * 24;
	}
	private long MillisToDays(long milliseconds){
		
		// Integer division truncates, so 47 hours counts as 1 day.
		return (int) (milliseconds/(1000 * 60 * 60 * 24));
	}

	/**
	 * The context must be an Activity or the cast throws; the dialog is launched from the UI
	 * thread with the reminder extra set to 1.
	 */
	private void showMessageNeedUpdate(final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

				Intent intentActivity = new Intent(context,
						DialogActivity.class);
				
				intentActivity
						.putExtra("reminder", 1);
				
				intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentActivity);

			}
		});

	}
	/**
	 * setting a first installation data , on first run
	 * */
	public void setFirstAppInstallData() {

		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME,
				android.content.Context.MODE_PRIVATE);

		SharedPreferences.Editor edtr = pref.edit();
		// Each call overwrites the stored date, which resets the app age that
		// startCheckingLastUpdatesTime computes.
		edtr.putString("firstAppInstallDate",
				String.valueOf(System.currentTimeMillis()));
		edtr.commit();
	}

	public long getFirstAppInstallData() {

		SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE_NAME,
				android.content.Context.MODE_PRIVATE);
		// Stays 0 when the key was never written, which startCheckingLastUpdatesTime then treats
		// as a very old install.
		long firstAppInstallDate = 0;
		if (pref.contains("firstAppInstallDate")) {

			firstAppInstallDate = Long.valueOf(pref.getString(
					"firstAppInstallDate",
					String.valueOf(System.currentTimeMillis())));

		}
		return firstAppInstallDate;
	}

	public interface onNeedUpdates {

		void showMessageNeedUpdate(Context context);
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public static ReminderManager getInstance() {

		return mInstance;
	}

}
