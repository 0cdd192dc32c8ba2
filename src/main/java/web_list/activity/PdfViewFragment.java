/*
 * Shows a PDF named by a URL inside a fragment, opening a local copy when one exists and
 * downloading it first otherwise. onActivityCreated reads the title and url from the arguments,
 * builds a JRIssue and looks for <documents folder>/<unique id>.pdf; if found, run_pdf opens it,
 * otherwise DownloadFactory fetches it and reports through the OnDownloadChenged callbacks, which
 * drive a progress dialog and call startPDFIssue when done. run_pdf opens a MuPDFCore and createUI
 * puts a DocumentReaderView into containerForPDF. Each page change fades in an "N of M" label, and
 * a 3-second Timer fades it out again. onDestroy detaches the download listener, closes the dialog
 * and releases the core.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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

import web_list.bll.Web_list_Manager;

public class PdfViewFragment extends Fragment implements DownloadFactory.OnDownloadChenged {

	private static final String TAG = "PdfViewFragment";
	/**
	 * Receives the reader root built by createUI; the page label inside it is kept on top.
	 */
	ViewGroup containerForPDF;
	ViewGroup parentContainer;
	private Context mContext;
	private MuPDFCore core;
	private String fileName;
	private int mOrientation;
	private MuPDFPageAdapter mDocViewAdapter;
	private ReaderView docView;
	private ProgressDialog dialogprogress = null;
	private ProgressDialog progressDialogDownload;
	/**
	 * Holds the single pending hide task for the page label; it is replaced each time the label is
	 * shown.
	 */
	private Timer menuDisappearanceTimer;
	/**
	 * Lets hideLableView skip the fade-out when the label is already hidden.
	 */
	private boolean isLableVisible = false;
	private DownloadFactory downloadFactory;
	private RelativeLayout lancherLayout;
	LinearLayout lin_cont;
	View view;
	private Button btn;
	private View.OnClickListener onClickListenerButtonACM;
	Bundle bundel;
	TextView textViewTitle;

	/**
	 * The click listener goes into a field, not the arguments Bundle, so only instances built here
	 * have it; the Bundle carries index, title and url, which onActivityCreated reads back.
	 */
	public static PdfViewFragment newInstance(Context mContext, int index, String title, String Url, View.OnClickListener onClickListenerButtonACMSplit) {
		PdfViewFragment f = new PdfViewFragment();
		f.onClickListenerButtonACM = onClickListenerButtonACMSplit;
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putString("title", title);
		args.putString("url", Url);
		f.setArguments(args);
		return f;
	}

	/**
	 * Falls back to 0 when no index was stored.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		if (isPhoneDevice()) {
			// to handle orientation problem on popped activity.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		view = inflater.inflate(R.layout.web_list_pdf_content, container, false);
		textViewTitle = (TextView) view.findViewById(R.id.TextViewTitle);
		textViewTitle.setGravity(Gravity.CENTER);
		btn = (Button) view.findViewById(R.id.button_social);
		// The social button is shown only in portrait; onConfigurationChanged applies the same
		// rule after rotation.
		btn.setText(Web_list_Manager.getInstance(getActivity()).getSplitViewButtonTitle());
		btn.setOnClickListener(onClickListenerButtonACM);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}

		parentContainer = (ViewGroup) view.findViewById(R.id.relativeRootContainer1).getParent();
		containerForPDF = (ViewGroup) view.findViewById(R.id.relativeRootContainer1);
		return view;
	}

	public boolean isPhoneDevice() {
		return ApplicationPDB.getInstance().isPohone();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The cast requires the host activity to be a WebMasterListActivity; docView exists only
		// after createUI, hence the null check.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			btn.setVisibility(View.VISIBLE);
			((WebMasterListActivity) mContext).onRightMovement();
		} else {
			btn.setVisibility(View.GONE);
		}
		if (docView != null) {
			docView.onConfigurationChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When arguments exist they replace the saved state, so title and url always come from
		// newInstance.
		if (getArguments() != null) {
			savedInstanceState = getArguments();
		}

		Constants constants = new Constants();

		if (savedInstanceState != null) {

			if (savedInstanceState != null && savedInstanceState.getString("url") != null) {
				String title = savedInstanceState.getString("title");
				String url = savedInstanceState.getString("url");
				textViewTitle.setText(title);
				constants.uniqID = "";
				String pathToPDF;
				JRIssue ji;
				constants.libType = 1;
				// The cache directory is created on first use so later downloads have a base
				// folder.
				File dlWndr = new File(ApplicationPDB.getInstance(getActivity()).getCacheSDStorageAbsolutePath(), "jreaer_cache");
				if (!dlWndr.exists()) {
					dlWndr.mkdirs();
				}
				// base folder for the downloaded data
				constants.componentPath = dlWndr.getAbsolutePath();
				File downloadFolder = null;
				// If neither root folder exists, downloadFolder stays null and nothing is opened
				// or downloaded, leaving the view empty.
				if (constants.getRootFolder(getActivity()).exists()) {
					// Downloaded content will be saved here.
					downloadFolder = constants.getDocumentsFolder(getActivity());
				} else // preinstall issue
				{
					if (constants.getRootPreInstalledFolder().exists()) {
						downloadFolder = constants.getDocumentsFolderPreinstall();
					}
				}
				downloadFactory = new DownloadFactory();
				// The listener is set before startDownloadShortly so every callback of this
				// download reaches the fragment.
				downloadFactory.setDownloadChenged(this);
				lancherLayout = (RelativeLayout) view.findViewById(R.id.relativeLancherContaier);
				lancherLayout.removeAllViews();
				if (downloadFolder != null) {
					downloadFolder.mkdirs();
					ji = new JRIssue(url, downloadFolder.getAbsolutePath(), title);

					// For a folder "/x/docs" and unique id "abc" this gives "/x/docs/abc", and the
					// file checked is "/x/docs/abc.pdf".
					pathToPDF = downloadFolder.getAbsolutePath() + "/" + ji.getUniqueid();

					File f = new File(pathToPDF + ".pdf");
					if (f.exists()) {
						run_pdf(f.getAbsolutePath());
					} else {
						downloadFactory.startDownloadShortly(getActivity(), ji);
					}
				}

			}

		}

	}

	/**
	 * If the core cannot be opened, the host activity is finished instead of showing an empty
	 * reader.
	 */
	private void run_pdf(String s) {
		core = getMuPdfCore(s);
		if (core == null) {
			((Activity) mContext).finish();
			return;
		} else {
			core.setDisplayPages(1);
			// Replaces the last path segment that openFile stored with the full path, which
			// onSaveInstanceState uses in its preference key.
			fileName = s;
			// The orientation seen when the document opened is kept for createUI and
			// onSaveInstanceState.
			mOrientation = getResources().getConfiguration().orientation;
			createUI();
		}
	}

	/**
	 * Needs core to be open; with text "3" and a 10-page document the label reads "3 of 10". Every
	 * call restarts the hide timer.
	 */
	public void showLableView(String text) {

		TextView tv = (TextView) view.findViewById(R.id.TextViewMessage);
		tv.setText(text + " of " + core.countPages());
		AlphaAnimation an = new AlphaAnimation(0, 1);
		an.setDuration(200);
		an.setFillAfter(true);
		view.findViewById(R.id.LayoutPageLable).startAnimation(an);
		menuDisappearanceTimerRun();
		isLableVisible = true;

	}

	public void hideLableView() {
		if (isLableVisible) {
			AlphaAnimation an = new AlphaAnimation(1, 0);
			an.setDuration(500);
			an.setFillAfter(true);
			view.findViewById(R.id.LayoutPageLable).startAnimation(an);
			isLableVisible = false;
		}
	}

	/**
	 * Cancelling the old timer makes the label hide 3 seconds after the last page change, not
	 * after the first. The task runs on the Timer's thread, so it only posts to handlerHideLable
	 * and leaves the views to the handler.
	 */
	private void menuDisappearanceTimerRun() {
		if (menuDisappearanceTimer != null) {
			this.menuDisappearanceTimer.cancel();
		}
		this.menuDisappearanceTimer = new Timer();
		this.menuDisappearanceTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handlerHideLable.sendEmptyMessage(0);
			}
		}, 3000L);
	}

	/**
	 * Messages with a null obj are ignored; the page text comes from onMoveToChild in createUI.
	 */
	public Handler handlerShowLable = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				if (menuDisappearanceTimer != null) {
					menuDisappearanceTimer.cancel();
				}
				showLableView(msg.obj.toString());
			}
		}
	};

	public Handler handlerHideLable = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (menuDisappearanceTimer != null) {
				menuDisappearanceTimer.cancel();
			}
			hideLableView();
			return false;
		}
	});

	@Override
	public void onDownloadStart() {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {

				progressDialogDownload = new ProgressDialog(getActivity());
				progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				progressDialogDownload.setMessage(getString(R.string.jreader_dialog_downloading));
				progressDialogDownload.setCancelable(false);
				progressDialogDownload.setIndeterminate(false);
				progressDialogDownload.show();
				// An empty number format hides the "current/max" count beside the bar.
				progressDialogDownload.setProgressNumberFormat("");
			}
		});
	}

	@Override
	public void onDownloadSetMax(final int maxProgressValue) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressDialogDownload.setIndeterminate(false);
				progressDialogDownload.setMax(maxProgressValue);

			}
		});
	}

	@Override
	public void onDownloadSetProgress(final int progressValue) {

		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressDialogDownload.setProgress(progressValue);
				}
			});
		}
	}

	@Override
	public void onDownloadFinish(final JRIssue ji) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The bar is forced to full before the dialog closes, then the downloaded file
					// is opened.
					progressDialogDownload.setProgress(progressDialogDownload.getMax());
					progressDialogDownload.dismiss();
					startPDFIssue(ji);
				}
			});
		}
	}

	@Override
	public void onDownloadError(final String error) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// On error the dialog closes and the error text is shown. No PDF is opened.
					// Offline the error comes before any dialog.
					if (progressDialogDownload != null) {
						progressDialogDownload.dismiss();
					}
					Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * The encoded path is decoded so percent escapes become real characters before opening, e.g.
	 * "a%20b.pdf" becomes "a b.pdf".
	 */
	private MuPDFCore getMuPdfCore(String path) {
		MuPDFCore r = null;
		Uri uri = Uri.parse(path);
		if (r == null) {
			r = openFile(Uri.decode(uri.getEncodedPath()));
		}
		return r;
	}

	private void createUI() {
		if (core == null)
			return;

		docView = new DocumentReaderView(mContext) {

			// The child index is zero-based, so the first page is sent to handlerShowLable as "1".
			@Override
			public void onMoveToChild(View view, int i) {
				Log.d(TAG, "onMoveToChild id = " + String.valueOf(i));
				if (core == null)
					return;
				super.onMoveToChild(view, i);
				Message msg = new Message();
				msg.obj = String.valueOf(i + 1);
				handlerShowLable.sendMessage(msg);
			}

		};

		docView.setHorizontalScrollType(false);
		mDocViewAdapter = new MuPDFPageAdapter(mContext, core);
		docView.setAdapter(mDocViewAdapter);
		View layout = containerForPDF.findViewById(R.id.LayoutPageLable);
		// An alpha of 150 out of 255 leaves the label background partly see-through.
		layout.getBackground().setAlpha(150);
		SharedPreferences prefs = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE);
		int orientation = prefs.getInt("orientation", mOrientation);
		int page = 0;
		if (orientation == mOrientation)
			docView.setDisplayedViewIndex(page);
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			docView.setDisplayedViewIndex(0);
		else
			docView.setDisplayedViewIndex(page == 0 ? 0 : -1);
		RelativeLayout root = new RelativeLayout(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		root.setLayoutParams(params);
		root.addView(docView);
		root.setBackgroundResource(R.drawable.pdfreader_bg);
		containerForPDF.addView(root);
		// The reader root is added after the label, so the label is brought back to the front to
		// stay visible over the pages.
		layout.bringToFront();

	}

	/**
	 * Hands the core to the caller and clears the field, so a later onDestroy does not release the
	 * core that was handed over.
	 */
	public Object onRetainNonConfigurationInstance() {
		MuPDFCore mycore = core;
		core = null;
		return mycore;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving happens only once a document is shown; for fileName "/x/docs/abc.pdf" the page is
		// stored under "page/x/docs/abc.pdf".
		if (fileName != null && docView != null) {
			outState.putString("FileName", fileName);

			SharedPreferences prefs = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page" + fileName, docView.getDisplayedViewIndex());
			edit.putInt("orientation", mOrientation);
			edit.commit();
		}
	}

	/**
	 * Uses the same path rule as onActivityCreated; if the downloaded file is not there, nothing
	 * opens.
	 */
	private void startPDFIssue(JRIssue ji) {
		String pathToPDF = ji.getIssuePath() + "/" + ji.getUniqueid();
		File f = new File(pathToPDF + ".pdf");
		Log.v("startPDFIssue", ji.getIssuePath() + ".pdf");
		if (f.exists()) {
			run_pdf(f.getAbsolutePath());
		}
	}

	/**
	 * Sets fileName to the last segment, e.g. "/x/docs/abc.pdf" gives "abc.pdf", and stores the
	 * core in the field as well as returning it; any exception while opening yields null.
	 */
	private MuPDFCore openFile(String path) {
		int lastSlashPos = path.lastIndexOf('/');
		fileName = new String(lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1));
		Log.d(TAG, "Trying to open " + path);
		try {
			core = new MuPDFCore(path);
		} catch (Exception e) {
			Log.e(TAG, "get core failed", e);
			return null;
		}

		return core;
	}

	public void onDestroy() {
		if (downloadFactory != null) {
			// The listener is cleared first, so download callbacks that arrive later do not reach
			// this fragment.
			downloadFactory.setDownloadChenged(null);
		}
		if (progressDialogDownload != null && progressDialogDownload.isShowing()) {
			progressDialogDownload.dismiss();
		}
		if (core != null) {
			core.onDestroy();
		}
		core = null;
		super.onDestroy();
	}

}
