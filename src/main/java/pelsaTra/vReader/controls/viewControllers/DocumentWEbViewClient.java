package pelsaTra.vReader.controls.viewControllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import direct.web.component.WebComponentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pdfReader.activity.JReaderSimpleListActivity;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.target.TargetFactory;

/**
 * This class is a WebView client, it used for inner navigation inside the 
 * html and to make a custom behaviors inside the web view.
 * In this web view client we override the behavior of web view to make dialCall, and open new screens.
 * The client handles the navigation inside the documents, and it open the document and redirect to the selected link inside the doc
 * 
 *
 */
public class DocumentWEbViewClient extends WebViewClient {
				
	/**  
	 * Base URL for web documents; links without a document ID are loaded
	 * with this prefix.
	 *  
	 */
	public static final String WEB_DOCUMENT_BASE_URL = "app:htmlPage24";
	
	
	/** The m context - the current context of the application*/
	private Context mContext;
	
	/** The flag of  performing the the link of a document previously */
	private boolean froseLinking;
	
	/** The title of the current displayed document, passed to the pdf list activity */
	private String title;

	/**
	 * Instantiates a new web view client.
	 * 
	 * @param context -
	 *            the activity context
	 * @param title -
	 *            the title of the displayed document
	 */
	public DocumentWEbViewClient(Context context, String title) {
		super();
		mContext = context;
		this.title = title;
	}

	/**
	 *  @Override onPageFinished -  run when page was finished loading
	 *   
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	 
	/**
	 * @Override should OverrideUrl Loading
	 * In this method override the behavior of web view to make dialCall, and open new screens.
	 * The client navigating inside the document, and it opens the document and redirect to the selected link 
	 * inside the doc 
	 * 
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		Log.v("!!!!!!!!!!!!!!!!!!!shouldOverrideUrlLoading", url);
		// Every "link:" in the URL is removed, not only a leading one, before the scheme checks.
		url = url.replace("link:", "");
		// Once froseLinking is set by a pdav start, the next URL, the same tap's repeat, is swallowed
		// and the flag is cleared.
		if (!froseLinking){
			// check if url is a video
			if (url.startsWith("video:")) {

				Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);

				
				videoIntent.setDataAndType(Uri.parse(url.replace("video:", "")),  "video/*");
		        
				mContext.startActivity(Intent.createChooser(videoIntent, "Video view")); 
				return true;
			}
		
			// check if url is a telephone.
			if (url.startsWith("tel:")) {
				startDialActivity(view.getContext(), url);
				return true;
			}
			
			// check if url is a mailto.
			if (url.startsWith("mailto:")) {
				startEmailAction(view.getContext(), url);
				return true;
			}
			if (url.startsWith("http:") || url.startsWith("https:")){
				final String url_to_load = url;
				// the content type decides between the pdf reader and the web component
				Thread downloadThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						URL url;
						try {
							url = new URL(url_to_load);
						
							final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
             
							// Redirects are not followed, so for a 3xx response it is the
							// redirect's own Content-Type that decides.
							connection.setInstanceFollowRedirects(false);
							final String contentType = connection.getHeaderField("Content-Type");
							connection.disconnect();
							((Activity)mContext).runOnUiThread(new Runnable() {			
								@Override
								public void run() {
									boolean is_pdf = false;
									if (contentType != null) {
										// For example, "application/pdf" opens the pdf reader. A
										// null type or "application/pdf; charset=x" opens the web
										// component.
										is_pdf = contentType.endsWith("/pdf");
									}
									if (is_pdf){
										Intent pdf_i = new Intent(mContext, JReaderSimpleListActivity.class);
										pdf_i.putExtra("url", (url_to_load).toString());
										pdf_i.putExtra("title", title);
										pdf_i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(pdf_i);
									} else {
										Intent pdfIntent = new Intent(mContext, WebComponentActivity.class);
										pdfIntent.putExtra("urlToShow", (url_to_load).toString());
										pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mContext.startActivity(pdfIntent);
										((Activity)view.getContext()).overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
									}
		
								}
							});
							
							
						} catch (MalformedURLException e) {
							// On failure nothing opens, yet the URL was already reported as
							// handled.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				});
				
				downloadThread.start();
				return true;
			}
			
			if (url.startsWith("pdav://")){
				// The pdav scheme is rewritten to http for the component factory. Its boolean
				// result becomes froseLinking.
				url = url.replace("pdav://", "http://");
				froseLinking = TargetFactory.getInstance().getComponentFactory().startComponentByUrl(mContext, url, (IndirectComponent)pelsaTra_2.getInstance().component);
				return true;
			}
		}else {
			froseLinking = false;
			return true;
		}
		
		try {

		// The remaining URLs take the form "<documentId>#<anchor>". For example, "42#sec3" opens
		// document 42 at sec3, and "#sec3" loads WEB_DOCUMENT_BASE_URL + "#sec3". A non-numeric id
		// throws, and the catch clears the component cache.
		if (url.split("#")[0].length() > 0){
			DocumentId id = new DocumentId( Integer.parseInt(url.split("#")[0]));
			String anchorId = "";
			if (url.split("#").length > 1)
				anchorId = new String(url.split("#")[1]);
			
			pelsaTra_2.getInstance().launchDocumentWithId(id, anchorId, NavigationStack.GetInstance().Current());
					
		}	
		else
			view.loadUrl(WEB_DOCUMENT_BASE_URL + url);

		}catch (Exception e){
			e.printStackTrace();
			if( pelsaTra_2.getInstance() != null )
				pelsaTra_2.getInstance().clearCache();
		}

		// Every path returns true, so the WebView never loads a URL by itself.
		return true;
	}
	
	/**
	 * Start email action.
	 * 
	 * @param context
	 *            the context
	 * @param mailTo
	 *            the mail to
	 */
	public static void startEmailAction(Context context, String mailTo) {
		Intent i;
		try {
			i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// The mailto: prefix is stripped, so EXTRA_EMAIL receives the bare address.
			String[] to = { mailTo.replace("mailto:", "") };
			i.putExtra(android.content.Intent.EXTRA_EMAIL, to);
			context.startActivity(Intent.createChooser(i, "Choose Email Client"));
		} catch (Exception e) {
			showMessageWindow(context, "Error",
					"Your device does not support email sending");
		}
	}

	/**
	 * Start dial activity.
	 * 
	 * @param context
	 *            the context
	 * @param diallNamber
	 *            the diall namber
	 */
	public static void startDialActivity(Context context, String diallNamber) {
		Intent dialIntent;
		try {
			dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(diallNamber));
			context.startActivity(Intent.createChooser(dialIntent,
					"Phone call..."));
		} catch (Exception e) {
			showMessageWindow(context, "Error",
					"Your device does not support phone calling");
		}
	}

	/**
	 * Show message window.
	 * 
	 * @param mContext
	 *            the m context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 */
	public static void showMessageWindow(Context mContext, String title,
			String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setMessage(message).setTitle(title);
		alertBuilder.setNegativeButton("Close", null);
		alertBuilder.show();
	}
}
