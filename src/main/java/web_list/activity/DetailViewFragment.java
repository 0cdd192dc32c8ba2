/*
 * Shows one list entry in an embedded WebView, either as inline HTML or as a remote page taken
 * from JSON looked up by the entry's title. The refresh, back and forward buttons are kept in step
 * by redrow. newInstance puts the arguments in place, and onActivityCreated reads them after
 * onCreateView has built the WebView and the title view. Taps on http(s) links go through a
 * background Content-Type check to webViewHandler, which hands PDFs to the hosting
 * WebMasterListActivity and loads everything else. Horizontal swipes on the WebView call the
 * host's OnMoveSidesListener, and full-screen video replaces the web layout inside frameLayoutWeb.
 */
package web_list.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

import web_list.bll.Web_list_Manager;
import web_list.controll.RowItem;

public class DetailViewFragment extends Fragment {

	private Context mContext;
	/**
	 * Inline HTML of the current entry, or empty when the entry is a link. When it is non-empty,
	 * refresh and back re-render it instead of relying on WebView history.
	 */
	private String html_text = "";
	Button btn;
	private View backArrow,nextArrow;
	private Web_list_Web_VIew webview_;
	private String url;
	/**
	 * Non-null only while the WebChromeClient is showing a full-screen view. The callback below is
	 * kept so the player can be told when that view is removed.
	 */
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private FrameLayout frameLayoutWeb;
	private OnMoveSidesListener listener;
	View.OnClickListener onClickListenerButtonACM;
	private TextView textViewTitle;
    View.OnTouchListener onTouchListener;
    private ProgressDialog progressDialog;
    /**
     * Create a new instance of DetailViewFragment, initialized to show the item at
     * 'index'.
     */
    public static DetailViewFragment newInstance(Context context, int index,String title,String url, View.OnClickListener onClickListenerButtonACM) {
    	DetailViewFragment f = new DetailViewFragment();
    	// The click listener goes on the instance field. Index, title and url go into the
    	// arguments Bundle, which getShownIndex and onActivityCreated read.
    	f.onClickListenerButtonACM = onClickListenerButtonACM;
        // Supply index, title and url as arguments.
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("title", title);
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }

    public int getShownIndex() {
        // Falls back to 0 when no index was supplied.
        return getArguments().getInt("index", 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mContext = this.getActivity();
    	
        // Inflate the layout for this fragment

    	View view = inflater.inflate(R.layout.web_list_detail_view_content, container, false);
		btn = (Button) view.findViewById(R.id.button_social);
		
		btn.setText(Web_list_Manager.getInstance(getActivity()).getSplitViewButtonTitle());
		btn.setOnClickListener(onClickListenerButtonACM);

		// Hidden only when the view is created in a non-portrait orientation. INVISIBLE keeps the
		// button's space, while onConfigurationChanged later switches between GONE and VISIBLE.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			btn.setVisibility(View.INVISIBLE);
		
		/*for fullscreen video player*/
		frameLayoutWeb = (FrameLayout)view.findViewById(R.id.Frame_layout_web);
		/*for navigation left/right  between list and web view*/
		listener = (OnMoveSidesListener)getActivity();

		// The WebView is built in code with weight 1 so it fills the container. clearWEbHistory
		// repeats these steps when it swaps in a fresh instance.
		webview_ = new Web_list_Web_VIew(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		           LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		webview_.setLayoutParams(lp);
		
		LinearLayout ln = (LinearLayout)view.findViewById(R.id.Lin_layout_web);
		ln.addView(webview_);
		
		initWebView();
		
		//textview for title 
		textViewTitle = (TextView)view.findViewById(R.id.TextViewTitle);
		textViewTitle.setGravity(Gravity.CENTER);

		//button for refresh
		view.findViewById(R.id.ImageButtonWeb_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no back history and an inline-HTML entry, the stored HTML is rendered
				// again. Otherwise the current page is reloaded.
				if(webview_.canGoBack()== false && !html_text.equals(""))
					webview_.loadDataWithBaseURL(null, html_text, "text/html", "utf-8", null);
				else
					webview_.reload();
				redrow();
			}
		});
		//button for go back
		backArrow = view.findViewById(R.id.ImageButtonWeb_back);
		backArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The history index is read before goBack. At index 0 or 1 the step lands on the
				// start entry, so the inline HTML is re-rendered. Example: HTML at 0, link at 1,
				// index 1 gives toStart true.
				boolean toStart = webview_.copyBackForwardList().getCurrentIndex() <= 1;
				webview_.goBack();
				if(toStart && !html_text.equals(""))
					webview_.loadDataWithBaseURL(null, html_text, "text/html", "utf-8", null);
				redrow();
			}
		});

		nextArrow = view.findViewById(R.id.ImageButtonWeb_next);
		nextArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview_.goForward();
				redrow();
			}
		});
		
        // A freshly created WebView has no history, so both arrows start disabled.
        redrow();
        return view;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
       // Orientation is decided from the display size: for example, 1280x800 hides the button and
       // 800x1280 shows it.
       if (display.getWidth() > display.getHeight()) {
    	   btn.setVisibility(View.GONE);
       } else {
    	   btn.setVisibility(View.VISIBLE);
      
      } 
	}
    /*button enable/disable */
    public void redrow(){
    	// Returns early before onCreateView creates the WebView and after onDestroyView has
    	// cleared it, because progress callbacks can still arrive.
    	if(webview_==null)
    		return;
    	
		if(webview_.canGoBack()== true){
			backArrow.setEnabled(true);
		}
		else{
			backArrow.setEnabled(false);
		}
		if(webview_.canGoForward()== true){
			nextArrow.setEnabled(true);
		}
		else{
			nextArrow.setEnabled(false);
		}
    }
    
	public boolean isCustomViewShow() {
		return (mCustomView!=null);
	}
	
	public void hideCustomViewShow() {
		// Performs the same teardown as onHideCustomView. The callback is notified and the
		// LinearLayout holding the WebView is shown again.
		if (mCustomView != null) {
			frameLayoutWeb.removeView(mCustomView);
			mCustomViewCallback.onCustomViewHidden();
			mCustomView = null;
			((ViewGroup)webview_.getParent()).setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView(){
		// Called again by onActivityCreated and clearWEbHistory, so each call replaces both
		// clients on the current WebView.
		webview_.getSettings().setJavaScriptEnabled(true);
		webview_.getSettings().setDomStorageEnabled(true);
		webview_.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview_.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				// if a view already exists then immediately terminate the new one
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// Stores the view and its callback, hides the WebView's parent layout, and adds
				// the video at the frame's current width.
				mCustomView = view;
				mCustomViewCallback = callback;
				((ViewGroup)webview_.getParent()).setVisibility(View.GONE);
				frameLayoutWeb.addView(view, new FrameLayout.LayoutParams(frameLayoutWeb.getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));

			}

			@Override
			public void onHideCustomView() {
				if (mCustomView != null) {
					frameLayoutWeb.removeView(mCustomView);
					mCustomViewCallback.onCustomViewHidden();
					mCustomView = null;
					((ViewGroup)webview_.getParent()).setVisibility(View.VISIBLE);
				}
			}
			
			//progress bar
            @Override
            public void onProgressChanged(WebView view, int progress) {
            	// At 100% the dialog is dismissed only when the WebView has a URL, and the arrows
            	// are updated for the new history. Below 100% a dialog is opened if none is
            	// showing.
            	if (progress == 100) {
        			if (view.getUrl() != null) {
        				hideLoadingProgress();
        			}
        			redrow();
        		}else{
        			if(progressDialog==null || !progressDialog.isShowing()){
        				showLoadingProgress();
        			}
        		}
           }
        });
		webview_.getSettings().setLoadWithOverviewMode(true);
		webview_.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview_.setScrollbarFadingEnabled(true);
		webview_.setWebViewClient(new MyWebViewClient());
		
		webview_.getSettings().setSupportZoom(true);
		webview_.getSettings().setBuiltInZoomControls(true);
	}
	
    public interface OnMoveSidesListener {
        public void onLeftMovement();
        public void onRightMovement();
    }
    
    public class MyWebViewClient extends WebViewClient {
    	
	     @Override
	     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	          // Any SSL error cancels the load, so a page with a certificate error is not
	          // displayed.
	          handler.cancel();
	      }
	     
	     // checks the content type in the background; PDFs are handed to the activity
	     @Override
	     public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
	    	 Log.v("URL",url);
	    	 // Other schemes, such as mailto: or tel:, are reported as handled, so nothing loads
	    	 // them.
	    	 if(!(url.startsWith("http:") || url.startsWith("https:"))) {
	             return true;
	         }
	    	 // The WebView never loads an http(s) link itself. A background thread reads only the
	    	 // Content-Type, then hands it to webViewHandler. Redirects are not followed, so the
	    	 // type is that of the first response. If the request throws, the URL is loaded directly.
	    	 Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						 URL aURL = new URL(url);
						   HttpURLConnection urlConnection = (HttpURLConnection) aURL.openConnection(); 
						   urlConnection.setInstanceFollowRedirects(false);        
						   String contentType = urlConnection.getHeaderField("Content-Type");
						   urlConnection.disconnect();
						   Bundle bundle = new Bundle();
						   bundle.putString("contentType", contentType);
						   bundle.putString("url", url);
						   // The WebView travels in obj so the handler can drop results meant for
						   // a WebView that has since been replaced or destroyed.
						   Message msg = new Message();
						   msg.obj = view;
						   msg.setData(bundle);
						   webViewHandler.sendMessage(msg);
						   
						} catch (Exception e) {
							e.printStackTrace();
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							Message msg = new Message();
							msg.obj = view;
							msg.setData(bundle);
							webViewHandler.sendMessage(msg);
						}
				}
			});
	    	 thread.start();
	         
	         // Loading is deferred to webViewHandler, so the WebView must not start this
	         // navigation itself.
	         return true;
	     }
	}


    /**
     * WebView subclass that turns quick horizontal strokes into OnMoveSidesListener calls,
     * alongside normal scrolling.
     */
    public class Web_list_Web_VIew extends WebView {
    	private boolean hasMoved = false;
        private float lastTouchX,lastTouchY;
        float downXValue;
        long downTime;
        public Web_list_Web_VIew(Context context) {
			super(context);
		}
        
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
    	// The event goes to WebView first so scrolling and zoom keep working. Returning true while
    	// clickable keeps the later MOVE and UP events coming.
    	boolean consumed = super.onTouchEvent(evt);
        if( isClickable() ){
        	switch(evt.getAction()){
        	case MotionEvent.ACTION_DOWN:
                lastTouchX = evt.getX();
                lastTouchY = evt.getY();
                 // The down position and time are the reference for measuring the swipe on
                 // ACTION_UP.
                 downXValue = evt.getX();
                downTime=evt.getEventTime(); 
                hasMoved = false;
                break;
        	case MotionEvent.ACTION_MOVE:
                // Once moved reports true, hasMoved stays true until the next ACTION_DOWN, because
                // moved ORs in the old value.
                hasMoved = moved(evt);
                break;
        	case MotionEvent.ACTION_UP:
                float currentX = evt.getX();
                //get time when the finger was lifted up 
                long currentTime=evt.getEventTime();

                // find magnitude of swipe
                float mag = Math.abs(downXValue - currentX);
                //  find duration of swipe
                long duration =  currentTime-downTime; 

                // left-to-right swipe longer than 100px within 220ms
                if ( (downXValue < currentX)&&(duration<220) &&(mag > 100)){
                    // Example: down at x=50, up at x=200 after 150 ms gives mag 150 and duration
                    // 150, so this branch runs. It acts only when the page is not scrolled
                    // horizontally.
                    Log.i("Touch Event:", "left" );
                    if(getScrollX() == 0){
                    	listener.onLeftMovement();
                    	setVerticalScrollBarEnabled(false);
                    	setHorizontalScrollBarEnabled(false);
                    }

                }
                else if ( (downXValue > currentX)&&(duration<220) &&(mag > 100)){
                    // A fast right-to-left stroke re-enables the scrollbars hidden by a left
                    // swipe.
                    Log.i("Touch Event:", "right" );
                	setVerticalScrollBarEnabled(true);
                	setHorizontalScrollBarEnabled(true);
                	listener.onRightMovement();
                }
                else if(!moved(evt)){
                	setVerticalScrollBarEnabled(true);
                	setHorizontalScrollBarEnabled(true);
                	listener.onRightMovement();
                }
                else
                	listener.onRightMovement();
        		break;
        	}
        }
        return consumed || isClickable();

    }
    
    private boolean moved(MotionEvent evt) {
        // Movement counts once the finger strays more than 10 px on either axis from the down
        // position.
        return hasMoved || Math.abs(evt.getX() - lastTouchX) > 10.0 ||
                Math.abs(evt.getY() - lastTouchY) > 10.0 ;
    }
 }
    /**
     * Created with no Looper argument, this Handler binds to the thread that constructs the
     * fragment, so handleMessage runs there and can touch the WebView.
     */
    Handler webViewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String url = data.getString("url");
			String contentType = data.getString("contentType");
		    WebView view = (WebView)msg.obj;
		    // Drops the result once the fragment is detached, or when the WebView that asked has
		    // been replaced or nulled by onDestroyView.
		    if(getActivity() == null || view != webview_)
		    	return;
		    // A Content-Type such as application/pdf passes this check. A missing type, as sent by
		    // the exception path, falls through to loadUrl.
		    if(contentType !=null && contentType.endsWith("pdf")){
			    // The host must be a WebMasterListActivity. The title's hashCode serves as the id
			    // passed to showDatails.
			    String title = getArguments().getString("title");
			    ((WebMasterListActivity)getActivity()).showDatails(true, title.hashCode(), title, url.toString());
		    }
		    else
		    	view.loadUrl(url);
		}    	
    };
	
    @Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView together with the fragment.
		if(webview_!=null)
			webview_.onPause();
	}
    
   	@Override
	public void onResume() {
		// Returning to the fragment reloads the current page.
		if(webview_!=null){
			webview_.onResume();
			webview_.reload();
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The dialog is dismissed while the fragment can still do so. Nulling webview_ makes
		// redrow and webViewHandler ignore later events.
		hideLoadingProgress();
		if(webview_!=null){
			webview_.destroy();
			webview_=null;
		}
		super.onDestroyView();
	}
   	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/** Shows the progress dialog */
	public void showLoadingProgress() {
		try {
			// Any dialog already showing is dismissed first, so at most one is kept in
			// progressDialog. Failures while showing are logged and ignored.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(getString(R.string.dialog_msg_load));
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Removes progress dialog */
	public void hideLoadingProgress() {
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         // Runs after onCreateView, so textViewTitle and webview_ already exist. Each call resets
         // html_text, leaves full-screen mode, clears history and reinstalls the clients before
         // loading.
         if (getArguments() != null) {
        	 if(getArguments().containsKey("title")){
		         String title = getArguments().getString("title");
		         int index = getArguments().getInt("index");
		         textViewTitle.setText(title);
				 this.html_text = "";
		         
		         if(webview_!=null){

		        	 if(isCustomViewShow())
		        		 hideCustomViewShow();
		        	 
		        	 webview_.clearHistory();
		        	 webview_.invalidate();
		        	 initWebView();

					 // A child entry is found by its title inside its parent's JSON, and a
					 // top-level entry by its title alone.
					 RowItem parentItem = Web_list_Manager.getInstance(mContext).getParentForItem(index);
					 JSONObject jsonObject;
				 	 if(parentItem != null){
						 jsonObject = Web_list_Manager.getInstance(mContext).getJsonObjetByTitle(Web_list_Manager.getInstance(mContext).getJsonObjetByTitle(parentItem.getTitle()),title);
				 	 }
					 else
					 {
						 jsonObject = Web_list_Manager.getInstance(mContext).getJsonObjetByTitle(title);
					 }

					 if(jsonObject != null)
					 {
						 try {
		        		 
		        			 // Type 0 keeps the HTML for refresh and back. Type 1 loads href, or
		        			 // hands a URL ending in .pdf to the activity. Other types load
		        			 // nothing, and JSON errors are logged.
		        			 if (jsonObject.getInt("type") == 0) 
		        			 {
		        				 this.html_text = jsonObject.getString("html");
		        				 webview_.loadDataWithBaseURL(null, html_text, "text/html", "utf-8", null);
		        				 Log.v("plain text", "yes");
							}
		        			 else if(jsonObject.getInt("type") == 1){
		        			
		        				 this.url = jsonObject.getString("href");
		        				 Log.v("url", url);
		        				 if (Web_list_Manager.getInstance(mContext).isOnline()) {
		        					boolean is_pdf = url.endsWith(".pdf");
		        					if(is_pdf)
		        					((WebMasterListActivity)this.getActivity()).showDatails(true, title.hashCode(), title, url.toString());
		        					else
		        						webview_.loadUrl(this.url);
		        				 }else{
		        					 // While offline, a link entry shows an error dialog instead
		        					 // of loading.
		        					 DialogHelper.showMessageError(mContext, getString(R.string.dialog_title_error), getString(R.string.error_connection));
		        				 }
		        			 }

						 }catch (Exception e) {
							 e.printStackTrace();
						}

					 }
		         }
        	 }
         }
    }


	/*
	 * Clear web history and create newwebview and added in old position in the
	 * container
	 */
	public void clearWEbHistory() {
		
		// webViewHandler ignores messages from the destroyed instance, because the identity check
		// no longer matches. The replacement is appended to the same parent and gets fresh
		// settings and clients from initWebView.
		webview_.clearHistory();
		ViewGroup parent = (ViewGroup) webview_.getParent();

		parent.removeView(webview_);
		webview_.destroy();
		
		webview_ = new Web_list_Web_VIew(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		webview_.setLayoutParams(lp);

		parent.addView(webview_);
		redrow();
		initWebView();
	}
}
