/*
 * Base WebViewClient that lets subclasses open PDF links in the app's reader activity instead of
 * the WebView. checkIsContentPdfAndStart requests the URL on a worker thread and reads its
 * Content-Type. It then posts back to the view's thread, either to start the reader or to call the
 * OnCehckWebContent callback.
 */
package zalnorix.bll;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pdfReader.activity.JReaderSimpleListActivity;

public abstract class ApplicationWebViewClient extends WebViewClient {

	/**
	 * Checks the Content-Type of the url in the background and opens the pdf reader
	 * for pdf content; otherwise tells the caller to use the default behavior.
	 * */
	protected void checkIsContentPdfAndStart(final WebView view,final String url,final String title,final OnCehckWebContent cehckWebContent)
	{
		// The request runs off the main thread because Android rejects network calls on the UI
		// thread.
		Thread thread=new Thread() {

			public void run() {
				try {

					boolean is_pdf = false;
					URL url_ = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) url_
							.openConnection();
					// Redirects are not followed, so for a 3xx reply the redirect response's own
					// Content-Type is checked, not the target's.
					conn.setInstanceFollowRedirects(false);
					// Reading a header makes the connection send its request, a GET by default.
					// Only the headers are used before disconnecting.
					String contenType = conn
							.getHeaderField("Content-Type");
					conn.disconnect();

					if (contenType == null)
						contenType = "";

					// "application/pdf" matches. A value with trailing parameters, such as
					// "application/pdf; charset=x", does not, since only the suffix is tested.
					if (contenType.endsWith("/pdf")) {
						is_pdf = true;
					}

					final boolean is_pdf_ = is_pdf;

					// view.post runs on the UI thread, where starting an activity and touching the
					// view must happen.
					view.post(new Runnable() {
						public void run() {
							if (is_pdf_) {
								Intent intent = new Intent(
										view.getContext(),
										JReaderSimpleListActivity.class);
								intent.setDataAndType(Uri.parse(url.toString()),
										"jreader/pdf");
								intent.putExtra("url", url.toString());
								intent.putExtra("title", title);
								// CLEAR_TOP reuses an existing reader activity in the task,
								// finishing the activities above it rather than stacking another
								// copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								view.getContext().startActivity(intent);
							}
							else
							{								
								cehckWebContent.webViewShuldUseDefaultBehavior();
							}
						}
					});
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// On a network failure the caller still gets the fallback callback, posted to
					// the UI thread like the normal path.
					view.post(new Runnable() {
						public void run() {
							cehckWebContent.webViewShuldUseDefaultBehavior();
						}
					});
				}

			}
		};
		thread.start();

	}

	/**
	 * Lets the subclass resume normal WebView loading when the content is not PDF or cannot be
	 * checked.
	 */
	public interface OnCehckWebContent
	{
		void webViewShuldUseDefaultBehavior();
	}
}
