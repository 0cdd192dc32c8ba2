/*
 * Phone screen that shows one list entry, chosen by the "title" extra, in a WebView. A type 0
 * entry renders its stored HTML, and a type 1 entry loads its href when online or shows a
 * connection error otherwise. Links clicked in the page are caught by MyWebViewClient and sent to
 * the dialer, an email chooser, a PDF activity or a separate web activity, so the WebView itself
 * never follows a link. An OK result from the PDF activity is passed up and closes this screen,
 * and back returns result code 10.
 */
package web_list.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import direct.web.component.WebComponentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

import web_list.bll.Web_list_Manager;

public class Web_Html_View extends PoppedActivity
{

	/**
	 * Matched in onActivityResult to recognise a return from PdfViewActivity.
	 */
	private static final int PDF_REQUEST_CODE = 12344;

	private WebView webview_;

	private String url,html_text,title_text;
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_list_html_layout);
		Bundle extra = getIntent().getExtras();

		if(extra!=null && extra.containsKey("title")){
			
			title_text = extra.getString("title");
		}
		Log.v("title_text", title_text);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lancher_titlebar);
		this.setTitle(title_text);
		webview_ = (WebView)findViewById(R.id.webView_phone);
		webview_.getSettings().setJavaScriptEnabled(true);
		webview_.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview_.getSettings().setBuiltInZoomControls(true);
		webview_.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		findViewById(R.id.ImageButtonLibrary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSomeActivity(2);
			}
		});
		webview_.setWebViewClient(new MyWebViewClient());
		// The whole web JSON is only checked for null here; the entry itself is fetched by title
		// below.
		JSONObject web =   Web_list_Manager.getInstance(Web_Html_View.this).getWebJson();	
		try {
			if(web!=null){
				// The entry is found depth-first, so one inside a section shows too; with duplicate
				// titles the first one is shown.
				JSONArray arr = new JSONArray().put(Web_list_Manager.getInstance(Web_Html_View.this).getJsonObjetByTitle(title_text));

				// The array holds the single looked-up entry, so the loop runs once; the title
				// check guards that it matches.
				for(int j=0;j<arr.length();j++){
					if(arr.getJSONObject(j).getString("title").equals(title_text)){
						// HTML
						if(arr.getJSONObject(j).getInt("type") == 0){
							html_text = arr.getJSONObject(j).getString("html");
							webview_.loadDataWithBaseURL(null, html_text,"text/html", "utf-8", null);
						}else if(arr.getJSONObject(j).getInt("type") == 1){
							url =arr.getJSONObject(j).getString("href");
							// Being online is checked only for href entries, so stored HTML also
							// shows offline.
							if(Web_list_Manager.getInstance(Web_Html_View.this).isOnline()){
								webview_.loadUrl(url);
							}else{
								DialogHelper.showMessageError(Web_Html_View.this, getString(R.string.dialog_title_error),  
										getString(R.string.error_connection));
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//sent from PDF activity
		if(requestCode == PDF_REQUEST_CODE){
			if (resultCode == RESULT_OK) {
				// An OK result from the PDF screen becomes this screen's result and closes it; any
				// other result is only logged.
				setResult(RESULT_OK, data);
				finish();
			}
			else{
				Log.v("retruned", "else");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back always ends with result code 10 and an empty intent.
		setResult(10, intent);
		super.onBackPressed();
		finish();
	}
	
	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{

			Log.v("shouldOverrideUrlLoading", url);

			// URLs with other schemes are dropped; since true is always returned, the WebView
			// never loads a clicked link itself.
			if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:"))
			{
				if (url.startsWith("tel:"))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(Intent.createChooser(intent, "Phone call..."));
					}
					catch (Exception e)
					{
						DialogHelper.showMessageError(Web_Html_View.this, getResources().getString(R.string.dialog_title_error), getResources().getString(R.string.dialog_error_tel));
					}
				}
				else if (url.startsWith("mailto:"))
				{
					try
					{
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						// The prefix is stripped, so "mailto:name@host" becomes "name@host" as the
						// single recipient.
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url.replace("mailto:", "") });
						startActivity(Intent.createChooser(emailIntent, getString(R.string.device_choose_email_client)));
					}
					catch (Exception e)
					{
						DialogHelper.showMessageError(Web_Html_View.this, getResources().getString(R.string.dialog_title_error), getResources().getString(R.string.dialog_error_email));
					}
				}
				else if (url.startsWith("http:") || url.startsWith("https:"))
				{
					// Only a URL that ends in ".pdf" goes to PdfViewActivity; one with a query or
					// fragment after ".pdf" opens in WebComponentActivity instead.
					if(url.endsWith(".pdf")){
						Intent pdfClient = new Intent(Web_Html_View.this, PdfViewActivity.class);
						pdfClient.putExtra("url",url.toString());
						pdfClient.putExtra("title", title_text);
						// CLEAR_TOP reuses an existing PdfViewActivity in the task and drops any
						// activities above it.
						pdfClient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivityForResult(pdfClient, PDF_REQUEST_CODE);
					}else{
						Intent health = new Intent(Web_Html_View.this, WebComponentActivity.class);
						health.putExtra("urlToShow", url);
						startActivity(health);
					}
				}
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

		}

	}
	
}
