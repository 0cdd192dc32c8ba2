/*
 * Shows one rich-text document as a single HTML page in a WebView. When the view is created, it
 * takes the document entry from the shared NavigationStack, builds a RichtextDocument, wires the
 * toolbar's share, note and favorite buttons, picks the sections to show and loads HTML generated
 * from them after a short delay. For algorithm-end documents it walks back through the stack
 * adding up step scores, and keeps only sections whose min/max range holds that total. Section
 * jumps and pinch font sizing are sent to the loaded page as JavaScript calls, and the title
 * button opens linked calculator documents.
 */
package pelsaTra.vReader.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import pelsaTra.iface.vReader.DocumentId;
import pelsaTra.iface.vReader.DocumentNavigationEntry;
import pelsaTra.iface.vReader.NavigationEntry;
import pelsaTra.iface.vReader.NavigationStack;
import pelsaTra.iface.vReader.NoteDatabase;
import pelsaTra.iface.vReader.PersistentState;
import pelsaTra.iface.vReader.RichtextDocument;
import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import pelsaTra.vReader.controls.HtmlDocumentGenerator;
import pelsaTra.vReader.controls.viewControllers.BaseTopBar;
import pelsaTra.vReader.controls.viewControllers.DocumentWEbViewClient;
import pelsaTra.vReader.controls.viewControllers.ToolBar;
import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;

public class DocumentMegaHTMLFragment extends BaseFragment{
	private WebView webview_;
	private RichtextDocument document_;
	/**
	 * Indexes of the sections to render, in display order; it is only ever appended to, so
	 * onDestroyView clears it to stop a rebuilt view from listing sections twice.
	 */
	private Vector<Integer> canonicalSectionList_=new Vector<Integer>();
	/**
	 * Section name to jump to once the page finishes loading; empty means no jump, and
	 * onPageFinished resets it after one use.
	 */
	private String mCurrentSectionToScroll="";
	private View mInflateView;
	private FragmentActivity mContext;
	/**
	 * Sum of the algorithm scores along the current path, computed only for dtAlgorithmEnd
	 * documents.
	 */
	private int score_;
	private ToolBar bottombar;

	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Font size handed to setFontSize, multiplied by each pinch factor and clamped to
	 * MIN_ZOOM..30; from its start of 1.0, the first pinch, e.g. 1.0*1.1=1.1, is clamped up to 8.
	 */
	double mCurrentScaleFactor=1.0;
	private static final float MIN_ZOOM = 8.0f;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the view is rebuilt, the view from the previous pass is detached from its old
		// parent, if it still has one, before a new one is inflated.
		if (mInflateView != null && mInflateView.getParent() != null) {
			((ViewGroup) mInflateView.getParent()).removeView(mInflateView);
	    }
		 
		mInflateView = LayoutInflater.from(getActivity()).inflate(R.layout.vreader_documentactivity, null, false);
		mContext=getActivity();
		
		// initUI must run first: setDocumentContent uses bottombar, and its touch listener feeds
		// scaleGestureDetector.
		initUI();
		setDocumentContent();
		mInflateView.setFocusableInTouchMode(true);
		mInflateView.requestFocus();
		return mInflateView;
	}
	
	private void initUI() {
		
		 // The cast requires the host activity to be a vReaderLauncherActivity.
		 bottombar= ((vReaderLauncherActivity)mContext).getLayoutController().getToolBar();
		 bottombar.mAllView.setFocusableInTouchMode(true);
		 mInflateView.requestFocus();
		 
		 scaleGestureDetector=new ScaleGestureDetector(mContext, new simpleOnScaleGestureListener());
		 initTopBotomButtons();
		
	}
	
	@Override
	public void initTopBotomButtons(){
		super.initTopBotomButtons();
		 bottombar.hideDocumentsButtons();
		 if(vReaderLauncherActivity.isOnlyVreaderApplication){
			 if (bottombar.libButton != null){
				 bottombar.libButton.setVisibility(View.GONE);	
			 }
			if (bottombar.indexButton != null){
					 bottombar.indexButton.setVisibility(View.VISIBLE);	
				 }
		 }else{
			 if (bottombar.libButton != null) {
					bottombar.libButton.setVisibility(View.VISIBLE);
				 }
		 }
		 
		 bottombar.setUpIndexButton();
		((vReaderLauncherActivity) mContext).setRightFrameTitle(getFragmentTitle());
		
		
			if (bottombar.favoriteButton != null) {
				if(!pelsaTra_2.getInstance().isDisableFavorites()){
					bottombar.favoriteButton.setVisibility(View.VISIBLE);
				}
				
				bottombar.noteButton.setVisibility(View.VISIBLE);
				bottombar.sharebtn.setVisibility(View.VISIBLE);
			}
			if (pelsaTra_2.getInstance().isHideNotesButton()) {
				bottombar.noteButton.setVisibility(View.GONE);
			} else {
				bottombar.noteButton.setVisibility(View.VISIBLE);
			}
			// the title button opens the calculator again after a pane has set it to About
			if (document_ != null && document_.calcRefCount() > 0)
				setUpAboutBtnListener();
	}
	
	/**
	 * Logs page console output and drives the shared progress dialog: shown on any progress below
	 * 100, hidden at 100 only once the view has a URL.
	 */
	WebChromeClient webChromeClient=new WebChromeClient() {
	    public boolean onConsoleMessage(android.webkit.ConsoleMessage cm)
	    {
	        Log.v("ChromeClient", cm.message() + " -- From line "
	             + cm.lineNumber() + " of "
	            + cm.sourceId() );
	        return true;
	    }
	    
	    @Override
        public void onProgressChanged(WebView view, int progress) {
            if(progress==100) {
            	if(view.getUrl()!=null) {
            		((vReaderLauncherActivity)mContext).getLayoutController().hideProgressDlg();
            	}
            }else{
            	((vReaderLauncherActivity)mContext).getLayoutController().showProgressDlg();
            }
         }
	};
	

	@SuppressLint("NewApi")
	private void setDocumentContent() {
		webview_ = (WebView)mInflateView.findViewById(R.id.Webview01_Document);
		webview_.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_.setWebViewClient(new DocumentWEbViewClient(mContext,getFragmentTitle()) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// a link to a section of this document scrolls to it once the page has loaded
				if (mCurrentSectionToScroll.length() > 0) {
					changeSection(mCurrentSectionToScroll);
					mCurrentSectionToScroll = "";
				}
			}
		});
		WebSettings webSettings = webview_.getSettings();
		// JavaScript is required because section jumps and font sizing are done through
		// javascript: URLs calling GoToAnc and setFontSize.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		
		// These file-URL access settings are only set from API 16 up.
		if (Build.VERSION.SDK_INT >= 16){
			webSettings.setAllowUniversalAccessFromFileURLs(true); 
			webSettings.setAllowFileAccessFromFileURLs(true);
		}
		
		// consume long clicks so no context menu appears
		webview_.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		webview_.setWebChromeClient(webChromeClient);
		
		webview_.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				
				scaleGestureDetector.onTouchEvent(ev);
				// Returning false lets the WebView still scroll and handle taps after the pinch
				// detector has seen the event.
				return false;
			}
		});
		
	
		NavigationStack navStack = NavigationStack.GetInstance();
		DocumentNavigationEntry entry=null;
		// Uses the current entry if it is a document entry, otherwise the last non-left-frame
		// entry; if that is null, nothing below runs and no page is loaded.
		if(navStack.Current() instanceof DocumentNavigationEntry ){
			entry=(DocumentNavigationEntry) navStack.Current();
		}else{
			entry=(DocumentNavigationEntry) navStack.getLastNonLeftFameEntry();
		}
		if(entry!=null){
		 ((vReaderLauncherActivity) mContext).getLayoutController().getToolBar().setFavoritesBtn(entry.document_id_);
		 
		 LinkedHashMap<String, String> linkedHashMap=new LinkedHashMap<String, String>();
		 linkedHashMap.put("bookCreatorId", String.valueOf(pelsaTra_2.getInstance().getBookCreatorID()));
		 linkedHashMap.put("documentId", String.valueOf(entry.document_id_.packedId));
		 
		 
		document_ = new RichtextDocument(entry.document_id_);
		
		
		bottombar.setShareClicklistener(document_);
		bottombar.setNoteClicklistener(document_);
		// The note icon shows as full when a non-empty note is stored for this document.
		bottombar.noteButton.setImageResource(NoteDatabase.getNote(document_.documentId()).equals("") ? R.drawable.notes : R.drawable.notes_full);
		
		((vReaderLauncherActivity)mContext).setRightFrameTitle(document_.title());
		setFragmentTitle(document_.title());
		// An invalid document clears a PersistentState entry and logs failure telemetry, but the
		// code below still runs with it.
		if(!document_.isValid()){
			PersistentState.Clear(7146274);	
			pelsaTra_2.getInstance().addComponentTelemetryEntry("failed to open a richtext document", linkedHashMap);
		}else{
			pelsaTra_2.getInstance().addComponentTelemetryEntry("successfully opened a richtext document", linkedHashMap);
		}
		
		if(document_.calcRefCount() > 0)
           setUpAboutBtnListener();
		
		
		int numSections = document_.numSections();
		// Three ways to pick sections: algorithm end filters by score, algorithm step shows only
		// section 0, and any other type shows all sections.
		if(document_.documentId().GetType() == DocumentId.DocumentType.dtAlgorithmEnd)
		{

			//calculate the questionnaires score
			int realCurrent=navStack.GetCurrent();
			NavigationEntry ne = entry;
			int current = realCurrent;

			score_=0;

			// Walks from the current index toward 0, moving the stack's current pointer to read
			// each entry, adding scores of step and end entries and stopping at the first
			// dtAlgorithmStart; e.g. start, step 2, step 3, end 1 gives 6. The pointer is put back
			// afterwards so navigation is not left on the start entry.
			while(current>=0)
			{
				navStack.SetCurrent(current);

				ne = (NavigationEntry)navStack.Current();
				if(ne != null && ne.getType() == NavigationEntry.EntryType.etDocument)
				{
					DocumentNavigationEntry dne = (DocumentNavigationEntry) ne;

					DocumentId.DocumentType doctype = dne.document_id_.GetType();

					if(doctype == DocumentId.DocumentType.dtAlgorithmStep||doctype == DocumentId.DocumentType.dtAlgorithmEnd)
						score_ += ((DocumentNavigationEntry.AlgorithmDocumentNavigationEntry) dne).score_;
					else if(doctype == DocumentId.DocumentType.dtAlgorithmStart)
						break;
				} // document entry

				--current;
			}


			// restore back the navstack current
			navStack.SetCurrent(realCurrent);

			// A section is kept only if it has at least one valid bound and the score is inside
			// it: with score 6, min 5/max 10 is kept, min 7 is dropped, and a section with no
			// valid bound is dropped too.
			for(int section=0; section<numSections; ++section)
			{
				RichtextDocument.SectionMinMaxData smmd = document_.minMaxForSection(section);

				boolean good_section = true;

				if(smmd.min_valid)
					good_section = (score_ >= smmd.min);

				if(smmd.max_valid)
					good_section = good_section && (score_ <= smmd.max);

				if(good_section && (smmd.min_valid || smmd.max_valid))
					canonicalSectionList_.add(section);
			}
		}
		else if(document_.documentId().GetType()!=DocumentId.DocumentType.dtAlgorithmStep){
			for(int section=0; section<numSections; ++section){
				canonicalSectionList_.add(section);
			}
			// Assumes the entry for these types is a RichtextDocumentNavigationEntry; its section
			// name becomes the jump target once the page has loaded.
			DocumentNavigationEntry.RichtextDocumentNavigationEntry rde = (DocumentNavigationEntry.RichtextDocumentNavigationEntry) entry;
			mCurrentSectionToScroll=rde.section_name_;
		}else{
			canonicalSectionList_.add(0);
		}
		
		
		// From here on numSections is the number of chosen sections, and that count is what
		// buildAllHtml receives.
		numSections = canonicalSectionList_.size();
		if (numSections > 1) {
			// The hamburger hint is shown once: the preference is set to "true" only when the
			// dialog's handler receives a message.
			String isAlertAlreadyShown=ApplicationPDB.getSharedPreferensesStringByKey(mContext, "isHamburgerAlertShown");
			if(needToShowAlertOfUsingHamburgerBtn()){
				if(!isAlertAlreadyShown.equals("true")){
					DialogHelper.showHamburgerAlertWindow(mContext, new Handler(){
					    @Override
					    public void handleMessage(Message msg) {
					    	ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey("isHamburgerAlertShown","true");
					    }
					});	
				}
			}
			
			
			
		BaseTopBar.getDocumentSectionsButton(mContext).setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(getString(R.string.vreader_title_sections));
		// Section titles in display order; a tap passes the title itself to changeSection, so the
		// page's anchors are looked up by title.
		final String[] texts_ = new String[canonicalSectionList_.size()];
		for (int i = 0; i < texts_.length; ++i) {
		     texts_[i] = document_.titleForSection(canonicalSectionList_.get(i).intValue());
		}
		builder.setItems(texts_, new DialogInterface.OnClickListener() {


		    public void onClick(DialogInterface dialog, int item) {

		    	changeSection(texts_[item]);
		    }
		});
		// The dialog is built once and shown again on each tap of the sections button.
		final AlertDialog SectionDialog = builder.create();
		BaseTopBar.getDocumentSectionsButton(mContext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SectionDialog.show();
				
			}
		});
		}else{
			// With one section or none there is nothing to choose from, so the sections button is
			// hidden.
			BaseTopBar.getDocumentSectionsButton(mContext).setVisibility(View.GONE);
		}
		

		final String AR_buildAllData = HtmlDocumentGenerator.buildAllHtml(mContext,document_,canonicalSectionList_,numSections);
			 
		  // The HTML is built now but loaded 500 ms later on the current thread's looper, with a
		  // fixed base URL.
		  new Handler().postDelayed(new Runnable() {

            @Override

            public void run() {

            	webview_.loadDataWithBaseURL("app:htmlPage24", AR_buildAllData, "text/html", "utf-8", null);

            }

        }, 500 );
		}
	}

	private boolean needToShowAlertOfUsingHamburgerBtn() {
		return pelsaTra_2.getInstance().isShowHamburgerAlertIfNeeded();
	}

	/**
	 * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled
	 * again: O'Neil becomes GoToAnc('O\'Neil'); a null title becomes the text null.
	 */
	private void changeSection(String texts_) {
		
			// escape the title so it stays inside the JS string literal
			String escaped = texts_ == null ? null : texts_.replace("\\", "\\\\").replace("'", "\\'");
			String strJSCode="javascript:GoToAnc('"+escaped+"');";
			webview_.loadUrl(strJSCode);
			
		
	}
	
	/**
	 * Shows the title button; if the calculator icon id's top byte marks an image, bits 6-19 give
	 * the directory and the low 6 bits the file, e.g. low bits 0x1C5 give dir 7 and file 5, path
	 * /images/00007/05.
	 */
	private void setUpAboutBtnListener() {
		final ImageView button = BaseTopBar.getTitleButton(R.drawable.info_button, mContext);
		
		button.setVisibility(View.VISIBLE);
		if (((document_.getCalcrefIconId() >> 24) == DocumentId.DocumentType.dtImage.i)) {
			final int dir = (document_.getCalcrefIconId() & 0xfffc0) >> 6;
			final int file = (document_.getCalcrefIconId() & 0x3f);
			final String path = pelsaTra_2.getInstance().component.componentPath+String.format("/images/%05x/%02x", dir, file);
			final InputStream iconStream = pelsaTra_2.getInstance().component.getInputStreamForComponentFile(path);
			final Bitmap myBitmap;
			// The stream is closed in finally even if decoding throws; a null bitmap leaves the
			// button's default drawable in place.
			try {
				myBitmap = BitmapFactory.decodeStream(iconStream);
			} finally {
				if (iconStream != null) {
					try {
						iconStream.close();
					} catch (IOException e) {
						Log.w("DocumentMegaHTMLFragment", "closing icon stream failed", e);
					}
				}
			}
			if(myBitmap != null) {
				button.setImageBitmap(myBitmap);
		        button.setPadding(5, 5, 5, 5);
			}
		}

		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = document_.calcRefCount();
				// Exactly one calculator reference opens at once; any other count shows a chooser
				// whose item index selects the reference, launched with the current navigation
				// entry as origin.
				if (count != 1) {
				final Vector<String> titles = document_.calcRefTitles();
			
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setTitle(getString(R.string.vreader_choose_docref));

				final String[] items = new String[titles.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = new String(titles.get(i));
				}
				builder.setItems(items, new DialogInterface.OnClickListener() {
				
				    public void onClick(DialogInterface dialog, int item) {
				        dialog.dismiss();
				        DocumentId docId = document_.documentIdForCalcRef(item);
						pelsaTra_2.getInstance().launchDocumentWithId(docId, "", NavigationStack.GetInstance().Current());
				    }
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				} else {
					DocumentId docId = document_.documentIdForCalcRef(0);
					pelsaTra_2.getInstance().launchDocumentWithId(docId, "", NavigationStack.GetInstance().Current());
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (webview_ != null) {
			// Timers are resumed here, but onPause only pauses the WebView itself.
			webview_.resumeTimers();
			webview_.onResume();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webview_ != null) {
			webview_.onPause();
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BaseTopBar.getDocumentSectionsButton(mContext).setVisibility(View.GONE);
		canonicalSectionList_.clear();
		if (webview_ != null) {
			webview_.stopLoading();
			webview_.removeAllViews();
			webview_.destroy();
		}

	}
	
	 /**
	  * Pinch gestures change the page's font size rather than the WebView zoom.
	  */
	 public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mCurrentScaleFactor *= detector.getScaleFactor();
			mCurrentScaleFactor  = Math.min(getMaxZoom(), Math.max(mCurrentScaleFactor, MIN_ZOOM));
				String strJSCode="javascript:setFontSize("+(int) mCurrentScaleFactor+")";
				webview_.loadUrl(strJSCode);
				Log.i("FontSize",strJSCode);
			return true;
		}
		 private double getMaxZoom() {
		        return (double)30.0f;
		    }
		 
	 }
}
