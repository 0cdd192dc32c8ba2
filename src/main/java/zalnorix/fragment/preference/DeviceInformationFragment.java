/*
 * Builds a device information screen that shows the app version, subscription id and a name taken
 * from the first Google account, with controls that open terms-of-use and what's-new HTML dialogs
 * and email a problem report. onCreateView inflates the layout and caches the service email
 * address, and onActivityCreated then fills and wires that same contentView, so it depends on
 * onCreateView having inflated it. sendDebugLog writes device details and a filtered logcat dump
 * to two files under the SD card path, then attaches both to a multi-attachment email addressed to
 * the cached service email.
 */
package zalnorix.fragment.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.plist.util.Stringer;

public class DeviceInformationFragment extends DetailsFragment {

	private View contentView;

	private String emailService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment has no place in a layout, so no view is inflated and
		// contentView stays unset.
		if (container == null) {
			return null;
		}
		contentView = inflater.inflate(
				R.layout.lancher_device_information_layout, container, false);
		// Focusable in touch mode so requestFocus can actually take focus on a touch device.
		contentView.setFocusableInTouchMode(true);
		contentView.requestFocus();

		// Cached here and used as the only recipient by sendEmail and sendDebugLog.
		emailService = ApplicationPDB.getInstance(getActivity())
				.getServiceEmail();
		return contentView;
	}

	@Override
	public void onStart() {
		// The arguments bundle must be set and carry "keyEntry"; it becomes both the activity
		// title and the fragment title.
		String keyEntry = getArguments().getString("keyEntry");
		getActivity().setTitle(keyEntry);
		setFragmentTitle(keyEntry);
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These defaults remain if the package lookup throws, and a versionCode of 1 also hides
		// the What's New controls below.
		int versionCode = 1;
		String versionName = "1";
		try {
			versionCode = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionCode;
			versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: versionName "2.3", versionCode 45 and build_mode "debug" give "<label>:
		// 2.3-45-D / <commit>"; any other build_mode gives "R".
		String textVersion = String.format("%s: %s-%s-%s / %s" ,getString(R.string.device_information_Version),versionName,versionCode,getString(R.string.build_mode).equals("debug") ? "D":"R",getString(R.string.git_commit));
		((TextView) contentView.findViewById(R.id.textViewVersion))
				.setText(textVersion);
		
		((TextView) contentView.findViewById(R.id.textViewDeviceID))
				.setText(new StringBuilder(getString(R.string.device_information_Device)).append(" ").append(ApplicationPDB.getInstance(getActivity()).getSubscriptionId()).toString());

		String nameOfDevice = getString(R.string.device_text_no_account);
		Account[] acc = AccountManager.get(getActivity()).getAccountsByType(
				"com.google");
		if (acc.length > 0) {
			nameOfDevice = acc[0].name;
			String name = acc[0].name;
			String[] parts = name.split("@");
			if (parts.length > 0 && parts[0] != null)
				nameOfDevice = parts[0];
		}

		((TextView) contentView.findViewById(R.id.NameofDevice))
				.setText(nameOfDevice);

		contentView.findViewById(R.id.termsOfUse).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showTermOfService();
					}
				});

		// Hidden when versionCode is still 1 (lookup failed or the real code is 1) or when no
		// what's-new content exists.
		if (versionCode == 1
				|| !ApplicationPDB.getInstance(getActivity())
						.isWhatNewExist()) {
			contentView.findViewById(R.id.ButtonWatsNew).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.TextViewWatsNew).setVisibility(
					View.GONE);
		}

		if (ConfigFactory.getInstance(getActivity()).isTermsOfUseExist()) {
			contentView.findViewById(R.id.termsOfUse).setVisibility(View.GONE);
		}

		contentView.findViewById(R.id.ButtonSendDebugLog).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Subject is the application name plus the problem-report text;
						// String.valueOf turns a null name into "null".
						sendDebugLog(new StringBuilder(String.valueOf(
								ApplicationPDB.getInstance(getActivity())
										.getApplicationName()))
								.append(" ")
								.append(getString(R.string.device_text_Problem_Report))
								.toString(),
								getString(R.string.device_msg_Problem_Report));
					}
				});

		contentView.findViewById(R.id.ButtonWatsNew).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showWhatsnewDialog();
					}
				});

		contentView.requestFocus();
	}

	/**
	 * Non-cancelable, so the accept button, which only dismisses, is the one way to close it; if
	 * reading the HTML throws IOException the WebView is left empty.
	 */
	public void showTermOfService() {
		final Dialog dl = new Dialog(getActivity(), R.style.DialogStyle);
		dl.setContentView(R.layout.lancher_web_view_custom_dialog);
		dl.setTitle(R.string.dialog_title_tos);
		dl.setCancelable(false);
		WebView wv = (WebView) dl.findViewById(R.id.webViewCustomDealog);

		Stringer s = null;
		try {
			s = Stringer.convert(ApplicationPDB.getInstance(getActivity())
					.getInputStramOfTermOfService(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (s != null)
			wv.loadDataWithBaseURL(null, s.getBuilder().toString(), "text/html",
					"UTF-8", null);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Button btn1 = (Button) dl.findViewById(R.id.customCloseButton);
		btn1.setLayoutParams(rl);
		btn1.setText(R.string.dialog_button_I_Accept);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		
		((Button)dl.findViewById(R.id.ButtonCustomDialogOk)).setVisibility(View.GONE);
		dl.show();
	}

	/**
	 * Same dialog layout as the terms of use, but cancelable and with a close label.
	 */
	private void showWhatsnewDialog() {
		final Dialog dl = new Dialog(getActivity(), R.style.DialogStyle);
		dl.setContentView(R.layout.lancher_web_view_custom_dialog);
		dl.setTitle(R.string.device_button_whats_new);
		dl.setCancelable(true);
		WebView wv = (WebView) dl.findViewById(R.id.webViewCustomDealog);

		Stringer s = null;
		try {
			s = Stringer.convert(ApplicationPDB.getInstance(getActivity())
					.getInputStramOfWhatNew(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (s != null)
			wv.loadDataWithBaseURL(null, s.getBuilder().toString(), "text/html",
					"UTF-8", null);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Button btn1 = (Button) dl.findViewById(R.id.customCloseButton);
		btn1.setText(R.string.dialog_button_close);
		btn1.setLayoutParams(rl);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dl.dismiss();
			}
		});

		((Button)dl.findViewById(R.id.ButtonCustomDialogOk)).setVisibility(View.GONE);
		dl.show();
	}

	/**
	 * Single plain-text send through a chooser; any exception is swallowed without logging.
	 */
	public void sendEmail(String title, String msg) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { emailService });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.device_choose_email_client)));
		} catch (Exception e) {
		}
	}

	/**
	 * The file URIs are fixed before the files are written, so if a write fails below the email
	 * still attaches whatever file is at that path, or none.
	 */
	public void sendDebugLog(String title, String msg) {
		String strFile = new StringBuilder(ApplicationPDB.getInstance(
				getActivity()).getSDCardAbsolutePath().toString()).append(
				"/debugLog.txt").toString();
		String strFileInfo = new StringBuilder(ApplicationPDB.getInstance(
				getActivity()).getSDCardAbsolutePath().toString()).append(
				"/userInfo.txt").toString();
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.parse(new StringBuilder("file://").append(strFile)
				.toString()));
		uris.add(Uri.parse(new StringBuilder("file://").append(strFileInfo)
				.toString()));

		try {
			// Lines are joined with the platform separator, e.g. "Device id:<id>",
			// "Model:<model>", "Operating system: Android_<release>", "App version:<name> /
			// <commit>[<mode>]", with no separator after the last; a NameNotFoundException skips
			// writing the file.
			String content = ""
					+ "Device id:"
					+ ApplicationPDB.getInstance(getActivity())
							.getSubscriptionId() 
				
					+ System.getProperty("line.separator")
					+ "Model:"
					+ Build.MODEL
					+ System.getProperty("line.separator")
					+ "Operating system: Android_"
					+ Build.VERSION.RELEASE
					+ System.getProperty("line.separator")
					+ "App version:"
					+ getActivity().getPackageManager()
							.getPackageInfo(getActivity().getPackageName(), 0).versionName
					+ " / " + getString(R.string.git_commit) + "["
					+ getString(R.string.build_mode) + "]";

			File userInfoFile = new File(strFileInfo);
			FileWriter fileWriter = new FileWriter(userInfoFile);
			fileWriter.write(content);
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		StringBuffer log = new StringBuffer();
		String separator = System.getProperty("line.separator");

		Process process = null;
		BufferedReader bufferedReader = null;
		try {
			// -d dumps the current log and exits, -v time adds timestamps, and the filters keep
			// debug and above for the brand-name tag but only errors for all other tags.
			process = Runtime.getRuntime()
					.exec("logcat -d  -v time "
							+ ApplicationPDB.getInstance(getActivity())
									.getApplicationBrendName() + ":D *:E");
			bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line = "";
			// Reads until the process output ends, re-terminating each line with the platform
			// separator.
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
				log.append(separator);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when exec or reading throws, so the reader is closed and the logcat
			// process destroyed on every path.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		// Overwrites any earlier debugLog.txt, writing an empty file if logcat produced nothing.
		try {
			File samplefile = new File(strFile);
			FileWriter fileWriter = new FileWriter(samplefile);
			fileWriter.write(log.toString());
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry the list of both file URIs at once.
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { emailService });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);

			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.device_choose_email_client)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
