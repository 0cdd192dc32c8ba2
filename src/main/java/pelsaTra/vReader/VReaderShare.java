/*
 * Shows a dialog pinned to the bottom of the screen that offers to share a reader document by
 * email or to print it. Email hands the file to any ACTION_SEND app through a chooser. Printing
 * needs a network connection: on Android 4.4 and later images go through the support PrintHelper,
 * and every other case goes through PringHelper. Titles combine the current book name from
 * pelsaTra_2 with the document name.
 */
package pelsaTra.vReader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.print.PrintHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.net.ClientServerFactory;

public class VReaderShare {

	/**
	 * file is attached to emails and printed directly for images on 4.4 and later. webview and
	 * file are both passed on to PringHelper.
	 */
	public static void showDocumentShareDialog(final Context mContext, final String name, final String message, final WebView webview, final File file, final boolean isImageDocument) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.vreader_document_sharedialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width and content height, pinned to the bottom edge like a sheet.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Button share_email_btn = (Button) dialog.findViewById(R.id.sharedialog_btn_email);
		Button share_print_btn = (Button) dialog.findViewById(R.id.sharedialog_btn_print);
		Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		share_email_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!isImageDocument) {
					// Text documents always get ", " plus the name in the subject, even when the
					// name is empty. Image documents fall back to the bare book name.
					sendFeedBackText(v.getContext(), pelsaTra_2.getInstance().bookName_ + ", " + name, message, file);
				} else {
					sendFeedBackImage(v.getContext(), (name.length() > 0) ? pelsaTra_2.getInstance().bookName_ + ", " + name : pelsaTra_2.getInstance().bookName_, message, file);
				}
			}
		});


		share_print_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Offline, nothing is printed and an error window is shown instead.
				if (ClientServerFactory.isOnline(v.getContext())) {
					if (isImageDocument) {
						String title = (name.length() > 0) ? pelsaTra_2.getInstance().bookName_ + ", " + name : pelsaTra_2.getInstance().bookName_;
						// Android 4.4+
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							PrintHelper photoPrinter = new PrintHelper(mContext);
							photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
							Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							// Decodes the whole image file at once and scales it to fit the page.
							photoPrinter.printBitmap(title, bitmap);

						} else {	// Android 4.1-4.3
							new PringHelper().printHTML(mContext, webview, title, file, "image/png");
						}

					} else {
						// HTML documents use the raw name as the print title, without the book
						// name.
						new PringHelper().printHTML(mContext, webview, name, file, "text/html");
					}
					dialog.dismiss();
				} else {
					DialogHelper.showErrorWindow(v.getContext(), v.getContext().getString(R.string.print_intenret_error), v.getContext().getString(R.string.dialog_button_close));
				}
			}
		});
		dialog.show();
	}

	private static void sendFeedBackText(Context mContext, String title, String msg, File file) {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
			mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.device_choose_email_client)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void sendFeedBackImage(Context mContext, String title, String msg, File file) {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("application/image");
			// NEW_TASK lets the chooser start from a context that is not an activity.
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + file));
			Log.v("file path", file.getAbsolutePath());
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
			mContext.startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.device_choose_email_client)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
