/*
 * Downloads one issue's PDF over HTTP to <issuePath>/<uniqueid>.pdf and reports progress to the
 * listener. run first clears any old PDF, then streams the body in 1 KB reads. It reports roughly
 * once per percent of the content length and checks the interrupt flag only at those points.
 */
package com.zalnolin.jreader.bll;

import android.content.Context;
import android.util.Log;

import com.zalnolin.jreader.R;
import com.zalnolin.jreader.controls.JRIssue;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThreadRunnable implements Runnable {
	private File downloadFile;
	private DownloadFactory.OnDownloadChenged mDownloadChenged;
	private Context context;
	private JRIssue issue;

	public DownloadThreadRunnable(Context context, JRIssue issue, DownloadFactory.OnDownloadChenged mDownloadChenged) {
		this.context = context;
		this.mDownloadChenged = mDownloadChenged;
		this.issue = issue;
		downloadFile = new File(issue.getIssuePath(), new StringBuilder(String.valueOf(issue.getUniqueid())).append(".pdf").toString());
	}

	public File getDownloadFile() {
		return downloadFile;
	}

	public void setmDownloadChenged(DownloadFactory.OnDownloadChenged mDownloadChenged) {
		this.mDownloadChenged = mDownloadChenged;
	}

	/**
	 * Returns null on a malformed URL; run turns that into a MalformedURLException so the
	 * IOException branch reports it.
	 */
	private URL getUrlToDownload() {
		URL url = null;
		try {
			url = new URL(issue.getIssueUrl());
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public void run() {
		prepareToDownload();
		HttpURLConnection connection = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try {
			Log.i("Download url:", "" + getUrlToDownload());
			if (getUrlToDownload() == null) {
				throw new MalformedURLException();
			}
			connection = (HttpURLConnection) getUrlToDownload().openConnection();
			fos = new FileOutputStream(downloadFile);
			bis = new BufferedInputStream(connection.getInputStream());
			int size = connection.getContentLength();
			if (mDownloadChenged != null) {
				mDownloadChenged.onDownloadSetMax(size);
			}
			byte[] b = new byte[1024];
			int n, downloaded = 0;
			// A step fires when the running total passes the next 1% mark: with size 200000 the
			// mark is 2000, so reports come after 2048, 4096 and so on. With no length (-1) the
			// mark is negative and keeps falling, so every read reports.
			float onePersent = size / 100.0F;
			float downloadPersent = onePersent;
			while (true) {
				n = bis.read(b, 0, 1024);
				if (n < 0)
					break;
				fos.write(b, 0, n);
				downloaded = downloaded + n;
				if (downloadPersent < downloaded) {
					// An interrupt returns without a finish or error callback and leaves the
					// partial file for the caller to delete.
					if (Thread.currentThread().isInterrupted()) {
						bis.close();
						fos.close();
						connection.disconnect();
						return;

					} else {
						if (mDownloadChenged != null) {
							mDownloadChenged.onDownloadSetProgress(downloaded);
						}
						downloadPersent += onePersent;
					}
				}
			}
			bis.close();
			fos.close();
			connection.disconnect();
			if (mDownloadChenged != null) {
				mDownloadChenged.onDownloadFinish(issue);
			}
		} catch (IOException e) {
			closeQuietly(bis);
			closeQuietly(fos);
			if (connection != null) {
				connection.disconnect();
			}
			if (mDownloadChenged != null) {
				mDownloadChenged.onDownloadError(context.getString(R.string.jreader_error_some_problem));
			}
			e.printStackTrace();
		}
	}

	private void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Creates the <uniqueid>/ folder beside the PDF and deletes an earlier <uniqueid>.pdf. The
	 * path must match the one built in the constructor.
	 */
	private void prepareToDownload() {
		File root = new File(issue.getIssuePath(), new StringBuilder(String.valueOf(issue.getUniqueid())).append("/").toString());
		root.mkdirs();
		File rootPDF = new File(issue.getIssuePath(), new StringBuilder(String.valueOf(issue.getUniqueid())).append(".pdf").toString());
		rootPDF.delete();
	}
}
