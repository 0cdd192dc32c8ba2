/*
 * Shows the page named by the launching intent's urlToShow extra in a WebView, with back, forward,
 * refresh and close controls and a spinner that takes the refresh button's place while a page
 * loads. Each http or https navigation offered to shouldOverrideUrlLoading is taken from the web
 * view. A background thread reads that link's Content-Type header and posts it to webViewHandler,
 * which then either opens the PDF reader and finishes or loads the link. Full-screen views offered
 * by the chrome client replace the web view's parent until back is pressed, and redrow syncs the
 * arrows with the history after navigation.
 */
package direct.web.component;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;

import pdfReader.activity.JReaderSimpleListActivity;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseAppletActivity;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
public class WebComponentActivity extends BaseAppletActivity {
	
	protected static boolean DilogCanClose = false;
	private WebView customWebView;
	private ProgressBar progrssBar;
	private ImageView refresh;
	private View backArrow;
	private View nextArrow;
	private FrameLayout frameLayoutWeb;
	// Together these hold the full-screen view given to onShowCustomView and its callback; a
	// non-null mCustomView means the web view's parent is hidden and back dismisses this view
	// before anything else.
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private View mCustomView;
	// Cleared in onStart and set in onDestroy; while it is true, showLoadingProgress and
	// hideLoadingProgress leave the spinner and refresh button as they are.
	private boolean isStoped;
	
	// Created as a field, so it is bound to the thread that constructs the activity, the main
	// thread, and receives the link-lookup thread's messages there: data carries "url" and
	// "contentType", and obj carries the WebView to load into.
	@SuppressLint("HandlerLeak")
	Handler webViewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			String url = data.getString("url");
			String contentType = data.getString("contentType");
			// A null content type, for example when the server sends no Content-Type header, falls
			// through to loading the URL in the view.
			WebView view = (WebView) msg.obj;

			// PDF links are handed to the reader, everything else stays in the web view
			if (contentType != null && contentType.endsWith("/pdf")  ) {
				// The reader gets the link as data with the type "jreader/pdf", plus the URL and
				// this activity's title as extras.
				Intent pdfClient;
				pdfClient = new Intent(
						WebComponentActivity.this, JReaderSimpleListActivity.class);
				pdfClient
				.setDataAndType(
						Uri.parse(url.toString()),
						"jreader/pdf");
				pdfClient.putExtra("url", url.toString());
				pdfClient.putExtra("title",
						String.valueOf(getTitle()));
				pdfClient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(pdfClient,
						1234);
				// Finishing right after starting the reader removes this page from the back stack,
				// so backing out of the reader does not return here.
				finish();
			} else
				view.loadUrl(url);
		}

	};
	
	// The launching intent must carry extras with "urlToShow". The spinner and refresh views must
	// be found before initWebView runs, because it shows the spinner at once.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_component_layout);
		ApplicationPDB.configActivity(this);
		Intent data= getIntent();
		String loadUrl = data.getExtras().getString("urlToShow");
		customWebView = (WebView) findViewById(R.id.WebView_Component);
		progrssBar = (ProgressBar) findViewById(R.id.progressBarLoading);
		refresh = (ImageView) findViewById(R.id.ImageButtonWeb_refresh);

		initWebView(loadUrl);

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customWebView.reload();
				// The history may not change until the new page loads; onProgressChanged calls
				// redrow again at 100%.
				redrow();
			}
		});
		findViewById(R.id.ImageButtonWeb_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close goes through back handling, so an open full-screen view is dismissed first
				// instead of leaving the activity.
				onBackPressed();
			}
		});
		backArrow = findViewById(R.id.ImageButtonWeb_back); 
		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customWebView.goBack();
				redrow();
			}
		});
		nextArrow = findViewById(R.id.ImageButtonWeb_next);  
		nextArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customWebView.goForward();
				redrow();
			}
		});
		frameLayoutWeb = (FrameLayout)findViewById(R.id.Frame_layout_web);
		// Sets the starting arrow state; both arrows stay disabled until the view has history in
		// that direction.
		redrow(); 
	}
	@Override
	protected void onStart() {
		isStoped = false;
		super.onStart();
	}

	// Enables each arrow only when the web view can move in that direction, and does nothing
	// before customWebView is assigned.
	public void redrow(){
		if(customWebView != null){ 
			if (customWebView.canGoBack()) {	
				backArrow.setEnabled(true);
			}else{
				backArrow.setEnabled(false);
			}
			if (customWebView.canGoForward()) {
				nextArrow.setEnabled(true);	
			}
			else {
				nextArrow.setEnabled(false);
			}
		}
	}

	// Acts only while the spinner is GONE, so repeated progress callbacks during one load do not
	// toggle the views again.
	public void showLoadingProgress() {
		if(!(this.isStoped)){
			if(progrssBar.getVisibility()==View.GONE){
				progrssBar.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
			}
		}
	}
	// Refresh comes back one second later only if the spinner is still GONE then; if a new page
	// starts loading within that second, the spinner is VISIBLE again and refresh stays hidden.
	public void hideLoadingProgress() {
		if(!(this.isStoped)){
			progrssBar.setVisibility(View.GONE);
			progrssBar.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(progrssBar.getVisibility()==View.GONE)
						refresh.setVisibility(View.VISIBLE);

				}
			},1000);
		}
	}
	
	// The URL must be non-null. An empty URL attaches no chrome client and loads nothing; it only
	// hides the spinner.
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public void initWebView(String url) {
		showLoadingProgress();
		// URLs containing this host get a 50% initial scale with a wide viewport; all others get
		// overview mode, a normal viewport and DOM storage.
		if(url.contains("www.sample-clinic.example")){
			customWebView.setInitialScale(50);
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			customWebView.getSettings().setUseWideViewPort(true);
		}else{
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			customWebView.getSettings().setLoadWithOverviewMode(true);
			customWebView.getSettings().setUseWideViewPort(false);
			customWebView.getSettings().setDomStorageEnabled(true);
		}
		customWebView.setWebViewClient(new HelloWebViewClient());
		if(url.length() > 0){
			customWebView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// At 100% the spinner is hidden only once the view reports a URL, and the
					// arrows are refreshed because the history is settled; any lower value shows
					// the spinner again.
					if(newProgress == 100){
						if(view.getUrl() != null)
							hideLoadingProgress();
						redrow();
					}else{
						showLoadingProgress();
					}
				}
				// A second show request while a view is already displayed is refused by calling
				// its callback back at once.
				public void onShowCustomView(View view,CustomViewCallback callback) {
					if (mCustomView != null) { 
						callback.onCustomViewHidden();    
					} else { 
						// Keeps the view and callback so onHideCustomView or back can undo this,
						// then hides the web view's parent so the custom view, added full size to
						// frameLayoutWeb, is what shows.
						mCustomView = view; 
						mCustomViewCallback = callback;
						((ViewGroup)customWebView.getParent()).setVisibility(View.GONE);
						frameLayoutWeb.addView(view, new FrameLayout.LayoutParams(
				                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					}
				};
				// Reverses onShowCustomView: removes the view, tells the web view it is hidden,
				// clears mCustomView and shows the web view's parent again.
				public void onHideCustomView() {
				
					if (mCustomView != null) { 
						frameLayoutWeb.removeView(mCustomView);
						mCustomViewCallback.onCustomViewHidden();
						mCustomView = null;
						((ViewGroup)customWebView.getParent()).setVisibility(View.VISIBLE);
					} 
				};

			});
			customWebView.loadUrl(url);
		}else{
			hideLoadingProgress();
		}
	}
	
	public boolean isCustomViewShow(){
		if(mCustomView != null)
			return true;
		return false;
	}
	
	@SuppressLint("NewApi")
	public void hideCustomViewShow(){
		if(mCustomView != null){
			frameLayoutWeb.removeView(mCustomView);
			mCustomViewCallback.onCustomViewHidden();
			mCustomView = null;
			((ViewGroup)customWebView.getParent()).setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		if (isCustomViewShow()){
			hideCustomViewShow();
		}else{
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.top_to_bottom,R.anim.hold);
			// Passing true also removes the cache files on disk, not only the in-memory cache.
			customWebView.clearCache(true);
			customWebView.clearHistory();
			customWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
	}

	@Override
	protected void onDestroy() {
		this.isStoped = true;
		super.onDestroy();
	}

	// Decides how each link opens: non-http(s) schemes are handled here, and http(s) links go
	// through the content type lookup.
	private class HelloWebViewClient extends WebViewClient {
			
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// pages with an invalid certificate are not loaded
			handler.cancel();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v("Error",description+"");
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Log.v("inner link",url+"");
			// Any scheme other than http or https returns true, so the web view never loads it.
			// Only mailto does anything: it opens a chooser for a send intent built from the
			// parsed recipient, subject, cc and body.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
					i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					i.putExtra(Intent.EXTRA_CC, mt.getCc());
					i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
					startActivity(Intent.createChooser(i, getString(R.string.device_choose_email_client)));
					view.reload();
				}
				return true;
			}
			// look up the content type off the UI thread, the handler decides how to open the link
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						connection = (HttpURLConnection) new URL(url).openConnection();
						// Redirects are not followed, so a redirecting link reports the
						// Content-Type of the redirect response itself, not of its target.
						connection.setInstanceFollowRedirects(false);
						String contentType = connection.getHeaderField("Content-Type");
						Bundle bundle = new Bundle();
						bundle.putString("contentType", contentType);
						bundle.putString("url", url);
						Message msg = new Message();
						msg.obj = view;
						msg.setData(bundle);
						webViewHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (connection != null)
							connection.disconnect();
					}
				}
			});
			thread.start();
			// Returning true at once stops the web view from loading the link itself; the handler
			// message decides later.
			return true;
		}
	}
}
