/*
 * Shows a PDF named by the "title" and "url" intent extras. onCreate builds the local path from
 * the documents folder and the JRIssue unique id. An existing file is opened with MuPDFCore;
 * otherwise DownloadFactory downloads it, and its callbacks drive a progress dialog and open the
 * file on finish. Each page change posts the 1-based page number to handlerShowLable, which fades
 * in an "n of total" label. A Timer then posts to handlerHideLable 3 s after the last change, and
 * that handler fades the label out. The core is released in onDestroy.
 */
package web_list.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.zalnolin.jreader.views.DocumentReaderView;
import com.zalnolin.jreader.views.ReaderView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import pdfReader.bll.Constants;
import pdfReader.bll.factory.listeners.DownloadFactory;
import pdfReader.controls.issue.JRIssue;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseAppletActivity;

public class PdfViewActivity extends BaseAppletActivity implements
		DownloadFactory.OnDownloadChenged {

	/**
	 * Set by openFile; null means no document is open, and onDestroy nulls it after releasing it.
	 */
	private MuPDFCore core;
	private ProgressDialog dialogprogress = null;

	private ReaderView docView;

	/**
	 * getMuPdfCore stores the full path here, and openFile then replaces it with the last path
	 * segment.
	 */
	private String fileName;
	private int mOrientation;
	private Activity mContext;
	/**
	 * Guards hideLableView so the fade-out runs only once after each fade-in.
	 */
	private boolean isLableVisible = false;

	private MuPDFPageAdapter mDocViewAdapter;
	private ProgressDialog progressDialogDownload;

	private DownloadFactory downloadFactory;
	private RelativeLayout lancherLayout;

	/** Timer for the menu disappearance animation */
	private Timer menuDisappearanceTimer;
	ViewGroup parentContainer;
	/**
	 * Holds both the reader layout added in createUI and the page label view.
	 */
	ViewGroup containerForPDF;

	
	LinearLayout lin_cont;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v("Config changee", "pdfviewer");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Phones are locked to portrait; larger screens follow the sensor.
		if(isPhoneDevice()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		setContentView(R.layout.web_list_pdf_layout);
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		String title = getIntent().getExtras().getString("title");
		String url = getIntent().getExtras().getString("url");

		setTitle(title);
		parentContainer = (ViewGroup) findViewById(R.id.relativeRootContainer1)
				.getParent();
		containerForPDF = (ViewGroup) findViewById(R.id.relativeRootContainer1);

		Constants constants = new Constants();
		constants.uniqID = "";
		constants.libType = 1;
		
		File extCacheFile = new File(ApplicationPDB.getInstance(this).
				getCacheSDStorageAbsolutePath(), "jreaer_cache");
		
		if (!extCacheFile.exists()) {
			extCacheFile.mkdirs();
		}
		constants.componentPath = extCacheFile.getAbsolutePath();

		File documentsFile = null;
		// The installed root folder wins over the preinstalled one; if neither exists,
		// documentsFile stays null and nothing is opened or downloaded.
		if (constants.getRootFolder(this).exists()) {
			documentsFile = constants.getDocumentsFolder(this); 
		}
		else if (constants.getRootPreInstalledFolder().exists()) {
			documentsFile = constants.getDocumentsFolderPreinstall();
		}

		downloadFactory = new DownloadFactory();
		downloadFactory.setDownloadChenged(this);

		lancherLayout = (RelativeLayout) findViewById(R.id.relativeLancherContaier);
		lancherLayout.removeAllViews();
		
		if(documentsFile != null){
			documentsFile.mkdirs();
			JRIssue jrDummyIssue = new JRIssue(url,
					documentsFile.getAbsolutePath(), title);
			
			// The file is expected at <documents>/<uniqueid>.pdf; startPDFIssue rebuilds the same
			// name from issue.getIssuePath() after a download.
			String pathToPDF = documentsFile.getAbsolutePath() + "/"
					+ jrDummyIssue.getUniqueid();

			File pdfFile = new File(pathToPDF + ".pdf");
			Log.v("begin", pdfFile.getAbsolutePath());
			if (pdfFile.exists()) {
				run_pdf(pdfFile.getAbsolutePath());

			} else {
				// downoload issue and go to read.
				downloadFactory.startDownloadShortly(this, jrDummyIssue);

			}	
		}
	}

	 /**
	  * Counts as a phone if the application flag says so or if the shorter display side is under
	  * 600 px; for example, 480x800 gives 480, which counts as a phone.
	  */
	 public boolean isPhoneDevice() {
		  Display d = getWindowManager().getDefaultDisplay();
		  int width = Math.min(d.getWidth(), d.getHeight());
		  return ApplicationPDB.getInstance().isPohone() || width < 600; 
		}

	/**
	 * A null core finishes the activity; otherwise the document is shown one page at a time and
	 * the current orientation is recorded for createUI.
	 */
	private void run_pdf(String fileName) {
		core = getMuPdfCore(fileName);

		if (core == null) {
			mContext.finish();
		} else {
			core.setDisplayPages(1);
			mOrientation = getResources().getConfiguration().orientation;

			createUI();

		}

	}

	/**
	 * The path is parsed as a Uri and its encoded path decoded, so "/sdcard/a%20b.pdf" opens
	 * "/sdcard/a b.pdf". The local core starts null, so openFile is always called.
	 */
	private MuPDFCore getMuPdfCore(String fileNameRemote) {
		MuPDFCore core = null;
		Uri uri = Uri.parse(fileNameRemote);
		Log.v("file name ", fileNameRemote);
		fileName = fileNameRemote;
		if (core == null) {
			core = openFile(Uri.decode(uri.getEncodedPath()));
		}
		return core;
	}

	private void createUI() {
		if (core != null) {
			// Only forwards page changes while a core exists; the index is 0-based, so 0 is sent
			// as "1".
			docView = new DocumentReaderView(mContext) {
				public void onMoveToChild(View view, int i) {

					if (core != null) {
						super.onMoveToChild(view, i);
						Message msg = new Message();
						msg.obj = String.valueOf(i + 1);
						handlerShowLable.sendMessage(msg);	
					}
						
				}
			};
			docView.setHorizontalScrollType(false);
			mDocViewAdapter = new MuPDFPageAdapter(mContext, core);
			docView.setAdapter(mDocViewAdapter);

			View lableView = (View) containerForPDF
					.findViewById(R.id.LayoutPageLable);
			// Alpha 150 of 255 makes the label background partly transparent.
			lableView.getBackground().setAlpha(150);

			// Stick the document view and the buttons overlay into a
			// parent view
			SharedPreferences prefs = mContext.getPreferences(Context.MODE_PRIVATE);
			// Every branch below ends at index 0, because current is still 0 when the ternary is
			// evaluated.
			int orientation = prefs.getInt("orientation", mOrientation);

			int current = 0;
			if (orientation == mOrientation) {
				current = 0;
				docView.setDisplayedViewIndex(current);
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				docView.setDisplayedViewIndex(0);
			} else {
				docView.setDisplayedViewIndex((current != 0) ? -1 : 0);
			}

			RelativeLayout l = new RelativeLayout(mContext);
			
			l.addView(docView);
			l.setBackgroundResource(R.drawable.pdfreader_bg);
			containerForPDF.addView(l);
			// Brought to front after the reader is added, so the page label draws above the
			// document.
			lableView.bringToFront();
		}
	}

	
	/**
	 * Sets both fileName and the core field; any exception from MuPDFCore returns null, which
	 * run_pdf turns into finishing the activity.
	 */
	private MuPDFCore openFile(String path) {
		int lastSlashPos = path.lastIndexOf('/');
		fileName = new String(lastSlashPos == -1 ? path : path
				.substring(lastSlashPos + 1));
		Log.d("", "Trying to open " + path);
		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			Log.e("", "get core failed", e);
			return null;
		}
		return core;
	}

	public void showLableView(String message) {
		TextView tv = (TextView) findViewById(R.id.TextViewMessage);
		// Produces text such as "3 of 12" from the page string and the core's page count.
		tv.setText(message + " of " + core.countPages());
		AlphaAnimation buttonsVisible = new AlphaAnimation(0, 1);
		buttonsVisible.setDuration(200);
		// fillAfter keeps the label opaque after the 200 ms fade-in, until hideLableView animates
		// it out.
		buttonsVisible.setFillAfter(true);
		View l= (View) findViewById(R.id.LayoutPageLable);
		l.startAnimation(buttonsVisible);

		menuDisappearanceTimerRun();
		isLableVisible = true;
	}

	
	/**
	 * Any running hide timer is cancelled before the label is shown again; showLableView then
	 * starts a fresh one.
	 */
	public Handler handlerShowLable = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				if (menuDisappearanceTimer != null) {
					menuDisappearanceTimer.cancel();
				}
				showLableView(msg.obj.toString());
			}
		}
	};

	
	/**
	 * Runs on the main thread because the handler was created there; the TimerTask only posts to
	 * it. Returning false leaves the message unclaimed by the callback.
	 */
	public Handler handlerHideLable = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			if (menuDisappearanceTimer != null) {
				menuDisappearanceTimer.cancel();
			}
			hideLableView();
			return false;
		}
	});

	public void hideLableView() {
		if (isLableVisible) {
			AlphaAnimation buttonsVisible = new AlphaAnimation(1, 0);
			buttonsVisible.setDuration(500);
			buttonsVisible.setFillAfter(true);
			View l = (View) findViewById(R.id.LayoutPageLable);
			l.startAnimation(buttonsVisible);
			isLableVisible = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** Called to start a new disappearance timer. */
	private void menuDisappearanceTimerRun() {
		// cancel and clear any previous timer
		if (menuDisappearanceTimer != null) {
			menuDisappearanceTimer.cancel();
		}

		// start new timer
		menuDisappearanceTimer = new Timer();
		// Each call replaces the previous timer, so the label hides 3 s after the most recent page
		// change.
		menuDisappearanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// be sure to run it in the main thread
				handlerHideLable.sendEmptyMessage(0);
			}
		}, /* wait time, in milliseconds */3000);
	}

	@Override
	public void onDownloadStart() {
		// Download callbacks may arrive off the main thread, so each one switches to it before
		// touching the dialog.
		runOnUiThread(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				progressDialogDownload = new ProgressDialog(PdfViewActivity.this);
				progressDialogDownload
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialogDownload.setMessage(getString(R.string.jreader_dialog_downloading));
				progressDialogDownload.setCancelable(false);
				progressDialogDownload.setIndeterminate(false);
				progressDialogDownload.show();
				// An empty number format hides the numeric progress text.
				progressDialogDownload.setProgressNumberFormat("");
			}
		});

	}

	@Override
	public void onDownloadSetMax(final int maxProgressValue) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogDownload.setIndeterminate(false);
				progressDialogDownload.setMax(maxProgressValue);
			}
		});
	}

	@Override
	public void onDownloadSetProgress(final int progressValue) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialogDownload.setProgress(progressValue);
			}
		});
	}

	@Override
	public void onDownloadFinish(final JRIssue issue) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar is filled to its maximum before closing, then the downloaded issue is
				// opened.
				progressDialogDownload.setProgress(progressDialogDownload
						.getMax());
				progressDialogDownload.dismiss();
				startPDFIssue(issue);

			}
		});

	}

	@Override
	public void onDownloadError(final String errorText) {
		// Closes the dialog, shows the error text and closes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog may not exist if the error arrives before onDownloadStart has run.
				if (progressDialogDownload != null) {
					progressDialogDownload.dismiss();
				}
				Toast.makeText(PdfViewActivity.this, errorText, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The core is released before super.onDestroy; nulling it makes later onMoveToChild calls
		// skip their work.
		if (core != null) {
			core.onDestroy();
			core = null;
		}
		super.onDestroy();
	}

	private void startPDFIssue(JRIssue issue) {
		String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();
		File pdfFile = new File(pathToPDF + ".pdf");
		Log.v("startPDFIssue", issue.getIssuePath() + ".pdf");
		// If the downloaded file is missing, nothing opens and the screen stays empty.
		if (pdfFile.exists()) {
			run_pdf(pdfFile.getAbsolutePath());

		}

	}

}
