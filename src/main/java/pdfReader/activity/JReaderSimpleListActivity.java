/*
 * Shows a PDF reader entry point in one of two modes chosen in onCreate. With a "url" extra it
 * opens that one issue from a cache folder or downloads it first, then closes once the reader
 * starts. Without one it loads the library on a worker thread, and handlerFirstLoad fills the list
 * on the main thread so clicks can open or download issues. DownloadFactory reports progress
 * through the OnDownloadChenged callbacks, each of which moves its work onto the UI thread, and
 * onDownloadFinish reopens the issue through startPDFIssue once the file exists.
 */
package pdfReader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolin.jreader.activity.PdfReaderActivity;

import java.io.File;

import pdfReader.bll.Constants;
import pdfReader.bll.JRListAdapter;
import pdfReader.bll.factory.listeners.DownloadFactory;
import pdfReader.controls.issue.JRIssue;
import pdfReader.controls.issue.JRManager;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

/**
 * Lists the issues of a library, or opens a single issue given by url,
 * downloading the PDF when it is not cached yet.
 *
 * @see Constants
 * @see DownloadFactory
 * @see JRListAdapter
 */
public class JReaderSimpleListActivity extends PoppedActivity implements
        DownloadFactory.OnDownloadChenged {
    /**
     * Set only in single-issue mode, so the activity finishes after handing the PDF to the reader
     * instead of staying on the list.
     */
    private boolean finishOnView = false;
    /**
     * Defaults to true and is passed unchanged to the reader; the intent extra overrides it only
     * when present.
     */
    private boolean isLandscapeTwoPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfreader_listview_layout);
        ApplicationPDB.configActivity(this);
        Bundle bandel = getIntent().getExtras();
        final Constants constants = new Constants();
        downloadFactory = new DownloadFactory();
        downloadFactory.setDownloadChenged(this);
        dialogWait = new ProgressDialog(this);
        dialogWait.setMessage(getString(R.string.jreader_dialog_wait));
        if (bandel.containsKey("isLandscapeTwoPage")) {
            isLandscapeTwoPage = bandel.getBoolean("isLandscapeTwoPage");
        }
        if (bandel.containsKey("url")) {
            // start an issue
            finishOnView = true;
            final String url = bandel.getString("url");
            final String title = bandel.getString("title");
            // Single-issue mode has no library bundle, so these values are set here, with the
            // component path pointing at a "jreaer_cache" folder that is created on demand.
            constants.uniqID = "";
            constants.libType = 1;
            File cacheDir = new File(ApplicationPDB.getInstance(this)
                    .getCacheSDStorageAbsolutePath(), "jreaer_cache");
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            constants.componentPath = cacheDir.getAbsolutePath();
            File rootFolder = constants.getRootFolder(this);
            File folder = null;
            // Prefers the regular root folder and falls back to the preinstalled one; if neither
            // exists, folder stays null and nothing is opened or downloaded.
            if (rootFolder.exists()) {
                folder = constants.getDocumentsFolder(this);
            } else if (constants.getRootPreInstalledFolder().exists())
                folder = constants.getDocumentsFolderPreinstall();
            if (null != folder) {
                folder.mkdirs();
                JRIssue issue = new JRIssue(url, folder.getAbsolutePath(), title);
                // The cached file is issuePath/uniqueid.pdf, the same rule startPDFIssue uses, so
                // a finished download is found there.
                String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();
                File pdf = new File(pathToPDF + ".pdf");
                if (pdf.exists()) {
                    startPadfView(issue, pdf);
                } else downloadFactory.startDownloadShortly(this, issue);
            }
        } else {
            // Stays visible until handlerFirstLoad hides it after the worker thread has built the
            // issue list.
            dialogWait.show();
            // The bundle keys carry a literal "constants." prefix and must match what the caller
            // put in.
            constants.BASE_URL_TO_DOWNLOAD = bandel.getString("constants.BASE_URL_TO_DOWNLOAD");
            constants.componentPath = bandel.getString("constants.componentPath");
            constants.libType = bandel.getInt("constants.libType");
            constants.uniqID = bandel.getString("constants.uniqID");
            new Thread(new Runnable() {
                public void run() {

                    // createJRManager must run before getInstance().iniContent(), and the handler
                    // message is sent only afterwards, because the handler reads
                    // getInstance().getIssuesList().
                    JRManager.createJRManager(JReaderSimpleListActivity.this, constants);
                    JRManager.getInstance().iniContent();
                    handlerFirstLoad.sendEmptyMessage(0);

                }
            }).start();
        }
        // Runs in both modes; the title comes from the same "title" extra that single-issue mode
        // uses for the issue.
        constants.libTitle = bandel.getString("title");
        setTitle(constants.libTitle);
        findViewById(R.id.ImageButton01_jReaderLib)
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        exitComponent();
                    }
                });
        // Assigned after the worker thread starts, which still works because the handler message
        // is processed on the main thread only after onCreate returns.
        list = (ListView) findViewById(R.id.list);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private ProgressDialog dialogWait;
    private DownloadFactory downloadFactory;
    private ListView list;

    private void startPadfView(JRIssue issue, File pdf) {
        dialogWait.hide();
        // The data Uri is the raw absolute path parsed as is, with no file scheme added.
        Uri uri = Uri.parse(pdf.getAbsolutePath());

        Intent intent = new Intent(this, PdfReaderActivity.class);
        intent.putExtra("name", issue.getTitle());
        intent.putExtra("pageNodesPath", issue.getPathToProperty());
        intent.putExtra("isLandscapeTwoPage", isLandscapeTwoPage);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
        if (finishOnView) finish();
    }

    public void initInterfaceData() {
    }

    public void onBackPressed() {
        Intent data = new Intent();
        // Returns result code 10 with an empty intent to the caller.
        setResult(10, data);
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Clears the listener registered in onCreate, and dismisses the wait dialog so it does not
        // outlive the activity window.
        if (downloadFactory != null)
            downloadFactory.setDownloadChenged(null);
        if (dialogWait != null)
            dialogWait.dismiss();
        super.onDestroy();
    }

    /**
     * start issue, download it if not download already. And start a view for
     * reading the issue
     *
     * @param issue
     * @see JRIssue
     */
    private void startPDFIssue(JRIssue issue) {
        // Called from list clicks and from onDownloadFinish; after a finished download the file
        // exists, so this second call opens the viewer.
        String pathToPDF = issue.getIssuePath() + "/" + issue.getUniqueid();
        File pdf = new File(pathToPDF + ".pdf");
        if (pdf.exists())
            startPadfView(issue, pdf);
        else {
            downloadFactory.startDownload(this, issue);

        }
    }

    @SuppressLint("NewApi")
    public void onDownloadStart() {
        runOnUiThread(new Runnable() {

            public void run() {
                // A new dialog per download; it stays indeterminate until onDownloadSetMax
                // supplies a maximum.
                progressDialogDownload = new ProgressDialog(
                        JReaderSimpleListActivity.this);
                progressDialogDownload
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (downloadFactory != null)
                                    downloadFactory.stopDownload();
                            }
                        });
                progressDialogDownload.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Swallows the first Search key press so it does not disturb the download
                        // dialog; all other keys pass through.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH
                                && event.getRepeatCount() == 0) {
                            return true; // Pretend we processed it
                        }
                        return false; // Any other keys are still processed as
                        // normal
                    }
                });
                progressDialogDownload
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialogDownload
                        .setMessage(getString(R.string.jreader_dialog_downloading));
                // Back cannot dismiss the dialog, so the cancel listener that stops the download
                // only runs if the dialog is cancelled from code.
                progressDialogDownload.setCancelable(false);
                progressDialogDownload.setIndeterminate(true);
                progressDialogDownload.show();
                // An empty format hides the "current/max" counter text under the bar.
                progressDialogDownload.setProgressNumberFormat("");
            }
        });
    }

    private ProgressDialog progressDialogDownload;

    public void onDownloadSetMax(final int maxProgressValue) {
        runOnUiThread(new Runnable() {

            public void run() {
                progressDialogDownload.setIndeterminate(false);
                progressDialogDownload.setMax(maxProgressValue);
            }
        });

    }

    public void onDownloadSetProgress(final int progressValue) {
        runOnUiThread(new Runnable() {

            public void run() {

                progressDialogDownload.setProgress(progressValue);

            }
        });

    }

    /**
     * Built during construction on the main thread, so messages sent from the worker thread are
     * handled there and may touch views.
     */
    public Handler handlerFirstLoad = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            list.setAdapter(new JRListAdapter(JRManager.getInstance()
                    .getIssuesList(), JReaderSimpleListActivity.this));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Relies on each row view carrying its JRIssue as the tag.
                    JRIssue issue = (JRIssue) arg1.getTag();
                    startPDFIssue(issue);
                }
            });
            dialogWait.hide();
            return false;
        }
    });

    public void onDownloadFinish(final JRIssue issue) {
        runOnUiThread(new Runnable() {

            public void run() {
                dialogWait.hide();
                // Fills the bar to its maximum before dismissing, then reopens the issue, which
                // now finds the downloaded file.
                progressDialogDownload.setProgress(progressDialogDownload
                        .getMax());

                progressDialogDownload.dismiss();

                startPDFIssue(issue);

            }
        });

    }

    public void onDownloadError(final String text) {
        runOnUiThread(new Runnable() {

            public void run() {
                // Offline the error comes before any download dialog.
                if (progressDialogDownload != null)
                    progressDialogDownload.dismiss();
                // Redraws the list rows so they reflect the failed download before the error
                // dialog appears.
                list.invalidateViews();
                final Dialog dialog = new Dialog(JReaderSimpleListActivity.this, R.style.DialogStyle);
                dialog.setTitle(JReaderSimpleListActivity.this.getString(R.string.dialog_title_error));
                dialog.setContentView(R.layout.lancher_one_btn_dialog);

                TextView textView = (TextView) dialog.findViewById(R.id.dialog_error_msg);
                textView.setText(text);

                Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.show();

            }
        });

    }

}
