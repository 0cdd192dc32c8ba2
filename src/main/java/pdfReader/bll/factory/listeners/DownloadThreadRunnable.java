package pdfReader.bll.factory.listeners;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pdfReader.controls.issue.JRIssue;

import zalnorix.asge.activity.R;

/**
 * Downloads an issue PDF to <issuePath>/<uniqueid>.pdf and reports to the listener. All callbacks
 * run on the thread that runs it.
 */
public class DownloadThreadRunnable implements Runnable {
	/* Download members */
	private JRIssue issue;
	private volatile DownloadFactory.OnDownloadChenged mDownloadChenged;
	private File downloadFile;
	private Context context;

	private String mAuthToken = "";

	public DownloadThreadRunnable(Context context, JRIssue issue,
			DownloadFactory.OnDownloadChenged mDownloadChenged) {
		this.context = context;
		this.mDownloadChenged = mDownloadChenged;
		this.issue = issue;

		downloadFile = new File(issue.getIssuePath(), issue.getUniqueid()
				+ ".pdf");
	}

	public File getDownloadFile() {
		return downloadFile;
	}

	public void setmDownloadChenged(DownloadFactory.OnDownloadChenged mDownloadChenged) {
		this.mDownloadChenged = mDownloadChenged;
	}

	private URL getUrlToDownload() {
		URL url = null;
		try {
			url = new URL(issue.getIssueUrl());
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public void run() {
		// Deletes any earlier file at the target path first, so nothing from a previous run
		// remains.
		prepareToDownload(); // step 1 create necessary folder
		HttpURLConnection connection = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try {
			Log.i("Download url:", "" + getUrlToDownload());
			URL url = getUrlToDownload();
			if (url == null)
				throw new MalformedURLException();
			connection = (HttpURLConnection) url
					.openConnection(); // step 2 create connection to the issue URL
			if(mAuthToken.length() > 0){
				connection.setRequestProperty("Authorization-Token", mAuthToken);
			}

			// step 3 create FileOutputStream and Buffer
			fos = new FileOutputStream(downloadFile);
			bis = new BufferedInputStream(connection
					.getInputStream());

			// step 4 we are creating statistic to emit on pregressBar
			int size = connection.getContentLength();

			if (mDownloadChenged != null)
				mDownloadChenged.onDownloadSetMax(size); // Tell to listener
																// biggest value
																// it will be
																// 100% progress

			byte[] b = new byte[1024];
			int n;
			int downloaded = 0;
			// Progress is sent each time about 1% more has arrived: 2,048,000 bytes give a step of
			// 20,480. With no content length (-1) the step is negative and every chunk reports.
			float onePersent = ((float) size / 100);
			float downloadPersent = onePersent;
			// step 5 start reading buffer
			while ((n = bis.read(b, 0, 1024)) >= 0) {// try to read buffer
				fos.write(b, 0, n);// try to write in FileOutput stream
				downloaded += n;
				// Interruption is checked only at these steps, so a stop takes effect up to one
				// step late.
				if (downloadPersent < downloaded) { // if we downloaded 1%
					if (Thread.currentThread().isInterrupted()) { // check on
																	// Interrapt
																	// downloading
						bis.close(); // close buffer reader
						fos.close(); // close filewriter
						connection.disconnect();
						// An interrupted run sends neither a finish nor an error callback.
						return;
					}
					if (mDownloadChenged != null)
						mDownloadChenged.onDownloadSetProgress(downloaded); // emit
																				// one
																				// persent
																				// inc
																				// to
																				// listener
					downloadPersent += onePersent;
				}

			}
			// step 6 finish download and disconnect from server
			bis.close();
			fos.close();
			connection.disconnect();

			if (mDownloadChenged != null)
				mDownloadChenged.onDownloadFinish(issue);
		} catch (IOException e) {
			closeQuietly(bis);
			closeQuietly(fos);
			if (connection != null)
				connection.disconnect();
			// Every I/O failure reports the same generic message.
			if (mDownloadChenged != null)
				mDownloadChenged.onDownloadError(context
						.getString(R.string.jreader_error_some_problem));
			e.printStackTrace();
		}
	}

	/* Download some necessary params */
	private void prepareToDownload() {
		// This folder named after the uniqueid is separate from the .pdf file beside it.
		File root = new File(issue.getIssuePath(), issue.getUniqueid() + "/");
		root.mkdirs();
		new File(issue.getIssuePath(), issue.getUniqueid() + ".pdf").delete();
	}

	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
