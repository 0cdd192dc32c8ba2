package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import zalnorix.bll.target.TargetFactory;

/**
 * Counts activity lifecycle callbacks to tell whether the app is visible or in the foreground, and
 * reports foreground and background changes to DataStorageFactory.
 */
public  abstract class BaseApplication  extends Application  
implements  DataStorageFactory.ApplicationAdditionalInformation,android.app.Application.ActivityLifecycleCallbacks {
	
	/** the count of paused activities */
	private int paused;

	/** the count of started activities */
	private int started; 
	
	/** the count of resumed activities */
	private int resumed; 
	
	/** the count of stopped activities */
	private int stopped;	

	/**  last stete of application */
	private int lastApplicationState;
	
	/** default Exeption Handler */
	private Thread.UncaughtExceptionHandler defaultUEH; 
	/** object witch provide all the instances given application scope.  */
	protected TargetFactory instanceFactory;
	
	public void onCreate() {  
		super.onCreate();   
		// Records the crash message and stack trace as a telemetry entry, then passes the crash on
		// to the handler that was the default before this one.
		Thread.UncaughtExceptionHandler mUEHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				Log.e("crashe message :", e.getMessage()+"");
				Map<String, String> details = new LinkedHashMap<String, String>();
				details.put("Error message", e.getMessage());
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				details.put("Error StackTrace", sw.toString());
				// Telemetry is written only when getInstance returns an instance.
				if (DataStorageFactory.getInstance(null) != null) {
					DataStorageFactory.getInstance(null).addTelemetryEntry("UncaughtException", details);
				}
				// The crash screen offers to close the app or to send the report.
				startActivity(new Intent(BaseApplication.this, DialogActivity.class).putExtra("UncaughtException", sw.toString())
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				defaultUEH.uncaughtException(t, e);
			}
		};
		// The previous default is kept so crashes still reach it after being recorded.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(mUEHandler);
	}
	
	/**
	 * Get the adition information to telemetry entry from the application.
	 * 
	 * @return return the aditional information as JSONObject.
	 */
	
	@Override
	public JSONObject  getAdditionalInformation(){		
		return null;
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}
	/** callback of the count of resumed activities */
	@Override  
	public void onActivityResumed(Activity activity) {
		resumed++;
		int applicationProcessImportance = getApplicationImportance();
		// The notification goes out only on a change into the foreground; lastApplicationState
		// stops a repeat on every later resume.
		if(applicationProcessImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			&& applicationProcessImportance != lastApplicationState) {
				Log.i("APPLICATION IN STATE", "IMPORTANCE_FOREGROUND");
				lastApplicationState = applicationProcessImportance;
				DataStorageFactory
				.getInstance(
						this)
				.handleAllicationNotifications(
						DataStorageFactory.FMSApplicationDidBecomeActiveNotification);
		}
	}
	/** callback of the count of paused activities */
	@Override
	public  void onActivityPaused(Activity activity) {
		paused++;	
		// The check runs 500 ms later on the calling thread's looper. If another activity resumes
		// within that time, resumed stays ahead of paused (e.g. resumed 4, paused 3), and no
		// background notification is sent. If the counts are equal (e.g. 3 and 3), it is sent.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int applicationProcessImportance = getApplicationImportance();
				if (applicationProcessImportance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					lastApplicationState = applicationProcessImportance;
					Log.e("APPLICATION IN STATE", "IMPORTANCE_BACKGROUND");
					DataStorageFactory
					.getInstance(
							BaseApplication.this.getApplicationContext())
					.handleAllicationNotifications(
							DataStorageFactory.FMSApplicationWillResignActiveNotification);					
				}
			}
		},500);
		Log.w("test", "application is in foreground: " + (resumed > paused));
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;		
	}

	/** callback of the count of stopped activities */
	@Override
	public  void onActivityStopped(Activity activity) {
		stopped++;
		Log.w("test", "application is visible: " + (started > stopped));
	}

	/**
	 * @return application is visible  
	 */
	public boolean isApplicationVisible(){
		// True while more starts than stops have been counted.
		return started > stopped;
	}
	
	/**
	 * @return application is foreground  
	 */
	public boolean isApplicationInForeground(){
		return resumed > paused;
	}
	
	
	/**
	 * Get Importance of application, derived from the counts of resumed and paused activities
	 * 
	 * @return The level of importance assigned to how a given running process is being used
	 */
	private int getApplicationImportance(){
		int result = -1;
		// Equal counts mean every resumed activity has since paused. More resumes mean one is
		// still on screen. Otherwise -1 is returned, which neither caller acts on.
		if (paused == resumed) {
			result =  RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		} else if(resumed > paused) {
			result = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}		
		    Log.d("getApplicationImportance","app:"+result);
		return result;
	}	
}
