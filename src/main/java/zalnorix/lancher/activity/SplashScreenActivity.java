/*
 * Shows the loading screen and runs the start-up work before handing over to LancherTabActivity.
 * onStart may fire a background fetch of the products JSON, then, if external storage is mounted,
 * starts FirstRunAsynkTask. That task wipes storage on first load, initialises the telemetry data
 * storage and loads components. On success it starts the launcher with the intent's data string
 * and finishes. onPause cancels a running task and destroys the data storage, and the next onStart
 * builds a fresh task, so the flow restarts from the beginning.
 */
package zalnorix.lancher.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import org.json.JSONException;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.NetProccess;
import zalnorix.bll.Work_Json;
import zalnorix.bll.config.BuildMode;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.target.TargetFactory;

public class SplashScreenActivity extends BaseAppletActivity {
	
	private FirstRunAsynkTask firstRunAsynkTask;
	private TextView textViewStatus;
	public boolean isDialogTOSShow = false;


	/**
	 * Raw data URI of the launching intent; it stays null when the intent carries none, and it is
	 * forwarded only if non-empty.
	 */
	private String dataString = "";
	
	private ProgressDialog  dialogprogress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the activity here, ahead of the no-argument getInstance() calls made later in
		// this class.
		ApplicationPDB.getInstance(this);
		setContentView(R.layout.lancher_loading);
		findViewById(R.id.LinearLayoutprogressContainer).setVisibility(View.VISIBLE);
		ApplicationPDB.configActivity(this);
		
		this.textViewStatus = (TextView) findViewById(R.id.TextViewStatus);
		
		this.dataString = getIntent().getDataString();
		
		  this.dialogprogress = new ProgressDialog(this);
	      dialogprogress.setCancelable(false);
	      dialogprogress.setMessage(getString(R.string.dialog_msg_load));
		
	}

	
	@Override
	@SuppressLint("NewApi")
	protected void onStart() {
		super.onStart();
		this.textViewStatus.setText(R.string.splash_screen_loading);

		// The fetch is fire-and-forget on a plain thread: the splash never waits for it, and a
		// JSONException is only printed.
		if(ClientServerFactory.isOnline(this) && ApplicationPDB.getInstance().isAllowAccountInSystem()) {
		
			new Thread() {
				@Override
				public void run() {
					try {
						Work_Json.get_json(NetProccess.getInstance(SplashScreenActivity.this).getProductsUrl().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		
		}
			// Without mounted external storage only the dialog is shown, and nothing in this class
			// then reaches startLancherActivity.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				
			        	// From API 11 a plain execute() runs on the shared serial executor, so the
			        	// pool executor is named to run the task in parallel.
			        	if (Build.VERSION.SDK_INT >= 11) {
							this.firstRunAsynkTask = new FirstRunAsynkTask();
							firstRunAsynkTask.executeOnExecutor(FirstRunAsynkTask.THREAD_POOL_EXECUTOR);
						} else {
							this.firstRunAsynkTask = new FirstRunAsynkTask();
							firstRunAsynkTask.execute("");
							
						}
					
			
			}
			else {
				DialogHelper.showMessageNoSDCard(this);
			}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Only a RUNNING task is cancelled, and the storage it may be initialising is torn down
		// with it.
		if (this.firstRunAsynkTask != null && this.firstRunAsynkTask.getStatus() == AsyncTask.Status.RUNNING) {
			this.firstRunAsynkTask.cancel(true);
			DataStorageFactory.destroy();
		}
			
	}

	@Override  
    public void onConfigurationChanged(Configuration newConfig) {   
        super.onConfigurationChanged(newConfig);   
        Display d = this.getWindowManager().getDefaultDisplay();
    	ImageView imageViewSplash = (ImageView) this.findViewById(R.id.ImageViewSplash);
        // A square display takes the landscape image.
        if (d.getWidth() < d.getHeight()){
    		imageViewSplash.setImageResource(R.drawable.splash_screen);

        }
        else{
    		imageViewSplash.setImageResource(R.drawable.splash_screen_l);
        }
	}
	
	public void startLancherActivity() {
			Intent intent = new Intent(SplashScreenActivity.this , LancherTabActivity.class);
			if (this.dataString != null && this.dataString.length() > 0) {
				intent.putExtra("dataString", this.dataString);
				// SINGLE_TOP is added only when a data string is forwarded.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			startActivity(intent);
			// Finishing removes the splash, so Back from the launcher does not return to it.
			finish();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the splash at once.
		DialogHelper.ShowMessageWindowExit(this,this.getString(R.string.splash_screen_Do_you_exit));
	}
	
    class FirstRunAsynkTask extends AsyncTask<String,Void,Void>{
		
		@Override
		protected void onCancelled() {
		    super.onCancelled();
		}

		@Override
		protected synchronized Void doInBackground(String... params) {
			Log.e(ApplicationPDB.LOG_TAG, "============================");
			if (ApplicationPDB.getInstance(SplashScreenActivity.this).isApplicationFirstLoad()){
				ApplicationPDB.getInstance(SplashScreenActivity.this).cleanApplicationStorage();
			}
			if (this.isCancelled()) { 
				return null;
			}
			DataStorageFactory.DataStirageInitContainer dataStorageInitContainer = new DataStorageFactory.DataStirageInitContainer();
			// DEBUG builds use one host; every other build mode uses the other.
			if (ConfigFactory.getInstance(SplashScreenActivity.this).getBuildModeState() == BuildMode.DEBUG) {
				dataStorageInitContainer.hostname = "http://qa.services.example";
			}
			else {
				dataStorageInitContainer.hostname = "https://services.example";
			}
			dataStorageInitContainer.bundleIdentifier = ConfigFactory.getInstance(SplashScreenActivity.this).getBundleIdentifier();
			dataStorageInitContainer.mAppNam = ApplicationPDB.getInstance().getBrandName();
			dataStorageInitContainer.databasePath = ApplicationPDB.getInstance().getDatabasePath();
			dataStorageInitContainer.deviceIndetefier = ApplicationPDB.getInstance().getSubscriptionId();
			DataStorageFactory.getInstance(SplashScreenActivity.this).initDataStorage(dataStorageInitContainer);
			if (this.isCancelled()) { 
				return null;
			}
			if (!this.isCancelled()) { 
				TargetFactory.getInstance().getComponentFactory().loadCompotents(getApplicationContext());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Only a run that was not cancelled opens the launcher.
			if (!this.isCancelled()) { 
				startLancherActivity();
			}
			
		}
		
	}
	
}
