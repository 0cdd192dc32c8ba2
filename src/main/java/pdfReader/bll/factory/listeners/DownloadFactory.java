/*
 * Runs one issue download at a time in the background and reports its course to a single listener.
 * startDownload asks the user first and shows the size; the yes button calls startDownloadShortly,
 * which checks connectivity, interrupts any running thread and starts a new DownloadThreadRunnable
 * with the listener and any auth token. The token must be set before starting, because it is
 * copied only into runnables created afterwards, while setDownloadChenged also reaches the
 * runnable already running. stopDownload interrupts the current thread and removes its partial
 * file.
 */
package pdfReader.bll.factory.listeners;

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

import pdfReader.controls.issue.JRIssue;

import zalnorix.asge.activity.R;

public class DownloadFactory
{

    /*
     * Download members
     */
    private DownloadThreadRunnable downloadRunnable;
    private Thread                 downloadThread;
    /**
     * Listener shared with the current runnable; it may be null, and then every callback is
     * skipped.
     */
    private OnDownloadChenged      mDownloadChenged;
    /**
     * An empty token means no auth header is sent; any non-empty value is handed to each new
     * runnable.
     */
    private String mAuthToken = "";

    public OnDownloadChenged getmDownloadChenged()
    {
        return mDownloadChenged;
    }

    public void setDownloadChenged(OnDownloadChenged mDownloadChenged)
    {
        this.mDownloadChenged = mDownloadChenged;
        // Keeps a download already in progress reporting to the new listener.
        if (downloadRunnable != null)
            downloadRunnable.setmDownloadChenged(mDownloadChenged);
    }

    public void startDownload(final Context context, final JRIssue issue)
    {
        float size = issue.getDownloadSize();

        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setTitle(context.getString(R.string.jreader_installation_req));
        dialog.setContentView(R.layout.lancher_exit_dialog);

        TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);
        tv.setGravity(Gravity.CENTER);
        // The size is divided by 1024 and shown with two decimals before "MB", so 3584 is shown as
        // 3.50 MB; an issue with no size entry shows 0.00.
        tv.setText(context.getString(R.string.jreader_installation_req_msg) + " " + String.format("%.2f", (size / 1024)) + " MB.");
        Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
        Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
        dialogButton_yes.setText(context.getString(R.string.jreader_dialog_install));
        dialogButton_no.setText(context.getString(R.string.jreader_dialog_donotinstall));
        dialogButton_yes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                startDownloadShortly(context, issue);
                dialog.dismiss();
            }
        });

        dialogButton_no.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Back or an outside touch closes the dialog without starting anything.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void startDownloadShortly(Context context, JRIssue issue)
    {

        if (isOnline(context))
        {
            if (downloadThread != null)
            { // prevent other thread
                // The old runnable checks the interrupt flag only when its progress crosses the
                // next one-percent step, so it may still write a little before it returns.
                downloadThread.interrupt();
            }
            // onDownloadStart runs here on the calling thread, before the download thread exists;
            // the progress, finish and error callbacks that follow come from the download thread.
            if (mDownloadChenged != null)
                mDownloadChenged.onDownloadStart(); // emit start download

            downloadRunnable = new DownloadThreadRunnable(context, issue, mDownloadChenged); // create new object for
                                                                                                                // downloading
            if (mAuthToken.length() > 0)
                downloadRunnable.setAuthToken(mAuthToken);
            
            downloadThread = new Thread(downloadRunnable, "DownloadThread"); // create new downLoad thread with runnable
            downloadThread.start(); // we start our thread
        }
        else if (mDownloadChenged != null)
        {
            // When offline and no listener is set, the call does nothing at all.
            mDownloadChenged.onDownloadError(context.getString(R.string.jreader_error_connection));
        }
    }

    public void stopDownload()
    {
        // Nothing happens when no download has started or the last one has already ended, so a
        // finished file is kept.
        if (downloadThread != null && downloadThread.isAlive())
        {
            Log.i(this.getClass().getSimpleName() + "stopDownload() ", "stopDownload");
            downloadThread.interrupt();
            // Deletes the download target, <issuePath>/<uniqueid>.pdf.
            downloadRunnable.getDownloadFile().delete();
        }
    }

    /* Check if device connected to network */
    private static boolean isOnline(Context context)
    {
        // A null active network means no connection, and a network that is still connecting
        // already counts as online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null)
            return false;
        else
            return ni.isConnectedOrConnecting();
    }
    
    public void setHeaderAuthToken(String authToken){
    	mAuthToken = authToken;
    }

    /* Inner interface to emit downloading status */
    public interface OnDownloadChenged
    {

        /**
         * Receives the content length reported by the server, which is -1 when the server does not
         * give it.
         */
        public void onDownloadSetMax(int max);

        /**
         * Receives the running count of downloaded bytes, not a percentage, sent about once per
         * percent of the content length.
         */
        public void onDownloadSetProgress(int persent);

        public void onDownloadStart();

        public void onDownloadError(String error_text);

        public void onDownloadFinish(JRIssue issue);
    }
}
