/*
 * Asks the user to confirm an issue download, then runs it on a background thread and relays
 * progress to a single listener. Confirming the dialog calls startDownloadShortly, which checks
 * connectivity, interrupts any earlier download thread and starts a new DownloadThreadRunnable
 * holding the current listener. The last thread and runnable are kept so that a new listener
 * reaches a running download and stopDownload can interrupt it.
 */
package com.zalnolin.jreader.bll;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnolin.jreader.R;
import com.zalnolin.jreader.controls.JRIssue;

public class DownloadFactory {
	private Thread downloadThread;
	private DownloadThreadRunnable downloadRunnable;
	private OnDownloadChenged mDownloadChenged;

	public OnDownloadChenged getmDownloadChenged() {
		return mDownloadChenged;
	}

	/**
	 * Also re-points the runnable already created, so callbacks from a download in progress go to
	 * the new listener.
	 */
	public void setDownloadChenged(OnDownloadChenged mDownloadChenged) {
		this.mDownloadChenged = mDownloadChenged;
		if (downloadRunnable != null) {
			downloadRunnable.setmDownloadChenged(mDownloadChenged);
		}
	}

	public void startDownload(final Context context, final JRIssue issue) {
		final float size = issue.getDownloadSize();
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setTitle(context.getString(R.string.jreader_installation_req));
		dialog.setContentView(R.layout.jreader_twobtn_dialog);

		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		tv.setGravity(Gravity.CENTER);
		// The size is divided by 1024 and shown as MB, so it is read as kilobytes: 2560 becomes
		// "2.50 MB".
		tv.setText(new StringBuilder(context.getString(R.string.jreader_installation_req_msg)).append(" ").append(String.format("%.2f", size / 1024.0F)).append(" MB.").toString());

		final Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		final Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
		dialogButton_yes.setText(context.getString(R.string.jreader_dialog_install));
		dialogButton_no.setText(context.getString(R.string.jreader_dialog_donotinstall));
		dialogButton_yes.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				startDownloadShortly(context, issue);
				dialog.dismiss();
			}
		});

		dialogButton_no.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Skips the dialog. Offline, only onDownloadError is sent and no thread starts. Online,
	 * onDownloadStart fires on the caller's thread before the worker runs, and the previous thread
	 * is interrupted but not joined.
	 */
	public void startDownloadShortly(Context context, JRIssue issue) {
		if (isOnline(context)) {
			if (downloadThread != null) {
				downloadThread.interrupt();
			}
			if (mDownloadChenged != null) {
				mDownloadChenged.onDownloadStart();
			}
			downloadRunnable = new DownloadThreadRunnable(context, issue, mDownloadChenged);
			downloadThread = new Thread(downloadRunnable, "DownloadThread");
			downloadThread.start();
		} else {
			if (mDownloadChenged != null) {
				mDownloadChenged.onDownloadError(context.getString(R.string.jreader_error_connection));
			}
		}
	}

	/**
	 * Does nothing unless the thread is alive. The worker notices the interrupt at its next
	 * progress step, while the partial PDF is deleted here.
	 */
	public void stopDownload() {
		if (downloadThread != null && downloadThread.isAlive()) {
			Log.i(getClass().getSimpleName() + "stopDownload() ", "stopDownload");
			downloadThread.interrupt();
			downloadRunnable.getDownloadFile().delete();
		}
	}

	private static boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnectedOrConnecting();
	}

	/**
	 * onDownloadStart and the offline error come from the caller's thread; the other calls come
	 * from the worker thread.
	 */
	public interface OnDownloadChenged {
		public void onDownloadError(String error);

		public void onDownloadStart();

		public void onDownloadSetMax(int maxValue);

		public void onDownloadSetProgress(int download);

		public void onDownloadFinish(JRIssue issue);

	}
}
