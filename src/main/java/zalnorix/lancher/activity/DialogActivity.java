/*
 * Shows one of three prompts, chosen by the launching intent's extras: a reminder with one close
 * button, a crash notice when an "UncaughtException" stack trace is passed, or, with neither key,
 * the available-updates prompt from DialogHelper. The crash notice records the trace in telemetry.
 * It then lets the user either kill the process or first write a report file and hand it to an
 * email client through sendFeedBack. returnResult reopens the class named under CLASS_KEY and
 * raises LancherTabActivity.showUpdate, so that activity opens its update tab on its next onStart.
 */
package zalnorix.lancher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;

public class DialogActivity extends Activity {
	public static final int RESULT_CANCEL = 0;
	public static final int RESULT_OK = 1;
	/**
	 * RESULT_KEY carries RESULT_OK or RESULT_CANCEL to the reopened activity, and CLASS_KEY must
	 * hold the fully qualified class name that returnResult starts.
	 */
	public static final String RESULT_KEY = "org.programus.android.floatings.DialogActivity.Result";
	public static final String CLASS_KEY = "org.programus.android.floatings.SourceClass";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPDB.configActivity(this);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// "reminder" is tested first, so an intent holding both keys shows only the reminder, and
		// a null extras bundle falls through to the update prompt.
		if(extras!=null && extras.containsKey("reminder"))
		{
			final Dialog dialog = new Dialog(this, R.style.DialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.lancher_one_btn_dialog);
			TextView title = ((TextView) dialog.findViewById(R.id.dialog_title));
			title.setText(getString(R.string.reminder_title));
			title.setVisibility(View.VISIBLE);
			TextView msg = ((TextView) dialog.findViewById(R.id.dialog_error_msg));
			msg.setText(getString(R.string.reminder_content_1) + " " + getString(R.string.app_name) + " " + getString(R.string.reminder_content_2));
			msg.setGravity(Gravity.CENTER);
			Button closeButton = ((Button) dialog.findViewById(R.id.dialog_Button_close));
			closeButton.setText(getString(R.string.reminder_btn));
			closeButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// This activity sets no content of its own, so it is finished along with the
					// dialog, and the fade override applies to that finish.
					DialogActivity.this.finish();
					DialogActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			dialog.show();
		}
		else if (extras!=null && extras.containsKey("UncaughtException") )
		{
			// Telemetry is written only when the storage factory returns an instance for this
			// activity, and the entry is then added through getInstance(null).
			if (DataStorageFactory.getInstance(this) != null) {
				String messageDetails = extras.getString("UncaughtException");
				Log.i("add event to telemetry db", messageDetails);
				Map<String, String> objects = new LinkedHashMap<String, String>();
				objects.put("Error StackTrace", messageDetails);
				DataStorageFactory.getInstance(null).addTelemetryEntry("UncaughtException", objects);
			}
			final Dialog dialog = new Dialog(this, R.style.DialogStyle);
			dialog.setContentView(R.layout.lancher_yes_no_dialog);
			dialog.setTitle("Sorry!");
			TextView msg = ((TextView) dialog.findViewById(R.id.dialog_error_msg));
			msg.setText("The application " + getResources().getString(R.string.app_name) + " has stopped unexpectly. Please try again.");
			msg.setGravity(Gravity.CENTER);
			Button acceptButton = ((Button) dialog.findViewById(R.id.dialog_Button_yes));
			Button closeButton = ((Button) dialog.findViewById(R.id.dialog_Button_no));
			acceptButton.setText("Force close");
			acceptButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Killing the own process ends the app at once, so nothing after this runs.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			closeButton.setText("Send feedback");
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The report file and the email chooser are set up before the process is
					// killed. The message body is empty, and the stack trace goes only into the
					// attached file.
					sendFeedBack( "Uncaught Exception", "", extras.getString("UncaughtException"));
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			dialog.show();
		}	
		else
		{
			DialogHelper.showPromptAvalibleUpdatesFromService(this);
		}

	}

	public void sendFeedBack(String title, String msg, String details)
	{
		// The current time in milliseconds in the name keeps reports from separate calls in
		// separate files, unless two fall in the same millisecond.
		String strFile = ApplicationPDB.getSDCardAbsolutePathEnviromentTemp().toString() + "/errorDeteails_" + System.currentTimeMillis() +".txt";

		try {
			
			// The report holds, one per line through the system line separator: device id, model,
			// Android release, version name with git commit and build mode in brackets, then the
			// stack trace.
			String content = "Device id:" + ApplicationPDB.getInstance(this).getSubscriptionId() + System.getProperty("line.separator") + "Model:" + android.os.Build.MODEL + System.getProperty("line.separator");
			content += "Operating system: Android_" + Build.VERSION.RELEASE + System.getProperty("line.separator");
			content += "App version:"
					+ this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " / " + getString(R.string.git_commit) + "[" + getString(R.string.build_mode) + "]";
			content += System.getProperty("line.separator") + "Error Stack Trace:" + System.getProperty("line.separator") + details;
			
			File newTextFile = new File(strFile);
			FileWriter fw = new FileWriter(newTextFile);
			fw.write(content);
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	

		try {
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { getString(R.string.serviceEmail) });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			Uri uri = Uri.parse("file://" + strFile);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.device_choose_email_client)));
			
		} catch (Exception ex) {
		}
	}

	/**
	 * With ok false this only finishes. With ok true it needs CLASS_KEY in the extras and starts
	 * that class with redirectToUpdate set and RESULT_OK, since ok is true in that branch. It also
	 * raises LancherTabActivity.showUpdate before finishing.
	 */
	public void returnResult(boolean ok) {
		Intent srcIntent = getIntent();
		if (ok) {
			String srcClsName = srcIntent.getExtras().getString(CLASS_KEY);
			Log.d("DialogActivity", "Class Name: " + srcClsName);
			ComponentName cn = new ComponentName(getApplicationContext(), srcClsName);
			Intent tgtIntent = new Intent();
			tgtIntent.setComponent(cn);
			tgtIntent.putExtra("redirectToUpdate", true);
			tgtIntent.putExtra(RESULT_KEY, ok ? RESULT_OK : RESULT_CANCEL);
			LancherTabActivity.showUpdate = true;
			this.startActivity(tgtIntent);

		}
		this.finish();
	}


}
