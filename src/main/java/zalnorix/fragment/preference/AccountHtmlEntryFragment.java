/*
 * Shows one HTML entry from the account section of the app configuration in a WebView and turns
 * link taps into native actions. onCreateView builds the WebView with JavaScript and DOM storage
 * enabled. onActivityCreated sets the title from the "keyEntry" argument and schedules
 * updateContent 500 ms later, which looks up the HTML by the same key and loads it.
 * DocumentWebViewClient intercepts every link: video:, tel: and mailto: links start intents, and
 * http(s) links are probed on a background thread for their Content-Type. A PDF then opens in the
 * reader activity and anything else opens in the web component activity.
 */
package zalnorix.fragment.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import direct.web.component.WebComponentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import pdfReader.activity.JReaderSimpleListActivity;

import zalnorix.asge.activity.R;
import zalnorix.bll.config.ConfigFactory;

public class AccountHtmlEntryFragment extends DetailsFragment {

      /**
       * Null until onCreateView runs with a non-null container, which is why onDestroyView checks
       * it before use.
       */
      WebView viewToLoad;
      LinearLayout contentView;
      
      @SuppressLint("SetJavaScriptEnabled")
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View retval=null;
            // Without a container no view is built and both fields stay null.
            if(container!=null){
            contentView = new LinearLayout(container.getContext());
            viewToLoad = new WebView(container.getContext());
            contentView.addView(viewToLoad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            contentView.setFocusableInTouchMode(true);
            contentView.requestFocus();
            viewToLoad.getSettings().setJavaScriptEnabled(true);
            viewToLoad.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            viewToLoad.getSettings().setBuiltInZoomControls(true);
            viewToLoad.getSettings().setLoadWithOverviewMode(true);
            viewToLoad.getSettings().setUseWideViewPort(false);
            viewToLoad.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            viewToLoad.setScrollbarFadingEnabled(true);
            // for enable html5 local sorage
            viewToLoad.getSettings().setDomStorageEnabled(true);
            // Routes every link tap through the client below instead of letting the WebView
            // navigate.
            viewToLoad.setWebViewClient(new DocumentWebViewClient());
            retval=contentView;
           
            }
            return retval;
      }
      
      @Override
      public void onDestroyView() {
              
    	  if (viewToLoad!=null)
    	  {
    		// Stops any load in progress, replaces the page with empty data, then with
    		// about:blank, and detaches the child views. contentView is set together with
    		// viewToLoad, so it is non-null here.
    		viewToLoad.stopLoading();
            viewToLoad.loadData("<html></html>", "text/plain", "UTF-8");
            viewToLoad.reload();
            viewToLoad.loadUrl("about:blank");
            viewToLoad.removeAllViews(); 
            contentView.removeAllViews();
    	  }    	  
            super.onDestroyView();
      }
      
      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            final Handler handler = new Handler();
            // The Handler is created on the main thread, so the delayed updateContent runs there.
            // updateContent uses viewToLoad and therefore assumes onCreateView built it.
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
            	  updateContent();
              }
            }, 500);
            // The arguments must be present and carry "keyEntry"; a null Bundle throws here.
            final String keyEntry = getArguments().getString("keyEntry");
            getActivity().setTitle(keyEntry);
            getActivity().getWindow().peekDecorView().requestFocus();
      }



      private void updateContent() {
            final String keyEntry = getArguments().getString("keyEntry");
            // The same key selects the HTML. If the key is absent, content is null and the WebView
            // gets no markup.
            String content = (String) ConfigFactory.getInstance(getActivity()).getAccoutHTMLSectionEntries().get(keyEntry);

            setFragmentTitle(keyEntry);
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            viewToLoad.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
      }
      
      
      
  	public void startEmailAction(Context context, String emailStrin) {
		// Drops the "mailto:" prefix and passes the remaining address in EXTRA_EMAIL. Any
		// exception while starting the chooser is reported in a dialog instead.
		final String emailStr = emailStrin;
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { emailStr.replace("mailto:", "") });
			getActivity().startActivity(
					Intent.createChooser(emailIntent, "Choose Email Client"));
		} catch (Exception ex) {
			showMessageWindow(context, "Error",
					"Your device does not support email sending");
		}
	}
	
	/**
	 * Shows a titled message with a single Close button; its null listener means a press only
	 * dismisses the dialog.
	 */
	public static void showMessageWindow(Context mContext,String title,String message )
	{

      final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
			mContext);
	alertBuilder.setMessage(message).setTitle(title);
	alertBuilder.setNegativeButton("Close", null);
	alertBuilder.show();	
	}
	
	/**
	 * Starts Activity for dialing phone number
	 * 
	 * @param context
	 *            context to start
	 * @param phoneNum
	 *            phone number
	 */
	public void startDialActivity(Context context, String phoneNum) {
		try {
			// The full tel: URL is parsed as the dial URI, so callers pass the link as it is and
			// not a bare number.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNum));
			getActivity().startActivity(
					Intent.createChooser(intent, "Phone call..."));
		} catch (Exception ex) {
			showMessageWindow(context, "Error",
					"Your device does not support phone calling");
		}
	}



private class DocumentWebViewClient extends WebViewClient
{
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
            Log.v("!!!!!!!!!!!!!!!!!!!shouldOverrideUrlLoading", url);
            
            if (url.startsWith("video:"))
            {
                Intent i  = new Intent(Intent.ACTION_VIEW);
            	i.setDataAndType(Uri.parse(url.replace("video:", "")), "video/*");
            	startActivity(Intent.createChooser(i, "Video view"));
            
            }
            
      	  // Only these four schemes get an action; any other URL is consumed without effect
      	  // because the method always returns true.
      	  if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("http:")|| url.startsWith("https:"))
      	  {	  
      		  if (url.startsWith("tel:"))
      		  {
      			  startDialActivity(view.getContext(), url);
      		  }
      		  else if (url.startsWith("mailto:"))
      		  {
      			  startEmailAction(view.getContext(), url);
      		  }
      		  else if (url.startsWith("http:") || url.startsWith("https:"))
      		  {
      			final String url_to_load = url;
      			 // The network probe runs off the main thread. Reading the header makes the
      			 // connection, and redirects are not followed, so a redirect response's own
      			 // Content-Type decides the branch.
      			 Thread thread = new Thread(new Runnable(){
	    			  
	    			    @Override
	    			    public void run() {
	    			        try {
	    			  			 HttpURLConnection connection = (HttpURLConnection)new URL(url_to_load).openConnection();
	    			  			connection.setInstanceFollowRedirects(false);
	    			    
	    			             final String contentType =connection.getHeaderField("Content-Type");
	    			             connection.disconnect();
	    			             final Activity activity = getActivity();
	    			             // The fragment may have been detached while the request ran, so
	    			             // the activity is checked here and again on the UI thread before
	    			             // use.
	    			             if (activity == null) {
	    			                 return;
	    			             }
	    				  			 activity.runOnUiThread(new Runnable() {
	    			  				  @Override
	    			  				  public void run() {
	    			  					  if (getActivity() == null) {
	    			  						  return;
	    			  					  }
	    							  			boolean is_pdf = false;
	    									if (contentType != null)
	    									{
	    										// A match needs the type to end exactly in "/pdf":
	    										// "application/pdf" gives true, while
	    										// "application/pdf; charset=x" gives false and opens
	    										// the web view.
	    										is_pdf = contentType.endsWith("/pdf");
	    									}
	    							  		if (is_pdf == true) {
	    							  		Intent myintent = new Intent(getActivity(), JReaderSimpleListActivity.class);
	    							  				myintent.putExtra("url", url_to_load.toString());
	    							  				myintent.putExtra("title", String.valueOf(getActivity().getTitle()));
	    							  				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    							  				getActivity().startActivity(myintent);
	    							  	}   
	    							  		else
	    					  				{
	    							  			Intent myintent = new Intent(getActivity(), WebComponentActivity.class);
	  							  				myintent.putExtra("urlToShow", url_to_load.toString());
	  							  				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  							  				getActivity().startActivity(myintent);
	  							  				 // override the standard animation
	  						        ((Activity)view.getContext()).overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
	    					  				}
		    							}
		    						  
	    						});	
	    			
	    					
	    				
    			    					} catch (MalformedURLException e) {
    										// Network failures are only printed, so nothing opens
    										// for that link.
    										e.printStackTrace();
    									} catch (IOException e) {
    										e.printStackTrace();
    										}
    							  	};
    			  			
    			  			  	 });
      			  	 			thread.start();
      		  }
      	  }
            
            // Unconditional, so the WebView itself never loads any tapped URL.
            return true;
            
      }
}

}
