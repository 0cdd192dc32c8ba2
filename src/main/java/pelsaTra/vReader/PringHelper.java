package pelsaTra.vReader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import java.io.File;

import zalnorix.activity.PrintDialogActivity;

/**
 * Picks the print path by API level.
 */
public class PringHelper {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void createWebPrintJob(Context mContext, String title, WebView webView) {

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		printManager.print(title + ".pdf", printAdapter, new PrintAttributes.Builder().build());

	}

	/**
	 *
	 * @param mContext - is application contents
	 * @param webViewSource - is a web view instance with Load HTML (NEED for Android API 19 )
	 * @param title
	 * @param fileToHTML
	 * @param mimetype = text/html image/png
	 */

	public void printHTML(Context mContext, WebView webViewSource, String title, File fileToHTML, String mimetype) {

		// From KitKat on, the loaded WebView content goes to the system print service, and the
		// file and mimetype are unused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			createWebPrintJob(mContext, title, webViewSource);
		} else {
			// Before KitKat the WebView is ignored, and PrintDialogActivity gets the file URI,
			// mimetype and title.
			Uri docUri = Uri.fromFile(fileToHTML);
			Intent printIntent = new Intent(mContext, PrintDialogActivity.class);
			printIntent.setDataAndType(docUri, mimetype);
			printIntent.putExtra("title", title);
			mContext.startActivity(printIntent);
		}
	}

}
