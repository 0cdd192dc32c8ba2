/*
 * Shows the library's covers in a Gallery and opens JReaderCoverList for the cover the user taps.
 * Library settings arrive as intent extras and are copied into a Constants object. A background
 * thread creates the JRManager singleton from them and loads its content before the UI thread
 * fills the gallery. The gallery's tag is shared state: it holds the selected cover's tag for the
 * click check, and briefly a position saved across a configuration change. The download callbacks
 * mirror JReaderCoverList and open a PDF once its file exists; the back and close actions destroy
 * JRManager.
 */
package pdfReader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolin.jreader.activity.PdfReaderActivity;

import java.io.File;

import pdfReader.bll.Constants;
import pdfReader.bll.CoversGalleryComponent;
import pdfReader.bll.GalleryAdapter;
import pdfReader.bll.factory.listeners.DownloadFactory;
import pdfReader.controls.issue.JRIssue;
import pdfReader.controls.issue.JRManager;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class JReaderCoversActivity extends PoppedActivity implements DownloadFactory.OnDownloadChenged {
	private boolean finishOnView = false;
	/**
	 * Written only on the UI thread after loading finishes; initGallaryViewData does nothing while
	 * it is false.
	 */
	private boolean contentLoaded = false;
	private RelativeLayout theGalleryLayout;
	private Gallery theGallery;
	private ProgressDialog dialogWait;
	private  ProgressDialog progressDialogDownload;
	private DownloadFactory downloadFactory;
	/**
	 * Built from extras in onCreate and handed to JRManager.createJRManager by the loader thread.
	 */
	private Constants constants;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super .onCreate(savedInstanceState);
		setContentView(R.layout.pdfreader_cover_layout);	
		ApplicationPDB.configActivity(this);
		getLayoutControls();
		   Bundle bandel = getIntent().getExtras();
		   constants=new Constants();
		   // Bundle.getString gives null and getInt gives 0 for a missing key; the title comes
		   // from the "title" extra, not from a "constants." key.
		   constants.BASE_URL_TO_DOWNLOAD =bandel.getString("constants.BASE_URL_TO_DOWNLOAD");
		   constants.componentPath=bandel.getString("constants.componentPath");
		   constants.libType=bandel.getInt("constants.libType");
		   constants.uniqID=bandel.getString("constants.uniqID");
		   constants.libTitle=bandel.getString("title");
		   setTitle(constants.libTitle);
		   
		   // Shows the wait dialog that initGallaryViewData later hides, and registers this
		   // activity with a new DownloadFactory.
		   initDilog();
		   
		   // Content loads off the UI thread, and createJRManager must run before
		   // getInstance().iniContent(). The flag is set before initGallaryViewData, which would
		   // otherwise return without filling the gallery.
		   new Thread(new Runnable() {
		        public void run() {
					JRManager.createJRManager(JReaderCoversActivity.this,JReaderCoversActivity.this.constants);
					JRManager.getInstance().iniContent();
					runOnUiThread(new Runnable() {
						public  void run() {
							contentLoaded = true;
							initGallaryViewData();
						}  
					});
				}
		    }).start();
		   findViewById(R.id.ImageButton01_jReaderLib).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Leaves the component, then drops the JRManager singleton.
					exitComponent();
					JRManager.destroy();
				}
			});
	   
	}
	
	private void initDilog() {
		dialogWait =  new ProgressDialog(this);
		CharSequence msg= getString(R.string.jreader_dialog_wait);
		dialogWait.setMessage(msg);
		dialogWait.show();
		downloadFactory=new DownloadFactory();
		downloadFactory.setDownloadChenged(this);
	}
	
	@Override
	protected void onStart()
	{
		// The adapter was destroyed before leaving for the cover list or the reader, so on return
		// a fresh one replaces it. The zoom set on the tapped cover is then removed.
		super.onStart();
		System .gc();
		if(theGallery!=null &&theGallery.getAdapter()!=null)
		{
			if (((GalleryAdapter)theGallery.getAdapter()).isDestroyed())
				this.theGallery.setAdapter(new GalleryAdapter(JReaderCoversActivity.this));
			((GalleryAdapter)theGallery.getAdapter()).dismisZoomForCover();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// dialogWait is null only if onCreate stopped before initDilog.
		if (dialogWait != null)
			dialogWait.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Saves the selection and drops the adapter, then rebuilds the adapter at the saved
		// position.
		super.onConfigurationChanged(newConfig);
		Display display = getWindowManager().getDefaultDisplay();
		initLayoutControls(display);
		initGallaryViewData();
	}
	
	@SuppressWarnings("deprecation")
	private void getLayoutControls()
	{
		theGallery = ( Gallery) findViewById( R.id.theGallery);
		theGallery.setVisibility( View.VISIBLE);
		theGalleryLayout = ( RelativeLayout) findViewById( R.id.theGalleryLayout);
		theGalleryLayout.setVisibility( View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void initLayoutControls( Display display)
	{	
		
		// Before the content loads there is no adapter, so nothing is saved and the later fill
		// starts at position 0.
		if (theGallery!=null && theGallery.getAdapter()!=null)
		{
			// remember the selected cover so it can be restored after relayout
			theGallery.setTag(theGallery.getSelectedItemPosition());
			// Dropping the adapter clears the gallery; the cast below needs the layout's
			// theGallery view to be a CoversGalleryComponent.
			theGallery.setAdapter(null);
			((CoversGalleryComponent)theGallery).requestLayout();
		}			
	}
	
	private void initGallaryViewData()
	{
	
		// Not ready until the loader thread has loaded the content; that thread fills the gallery
		// itself when done.
		if(contentLoaded && JRManager.getInstance()!=null){
			dialogWait.hide();
			int selected=0;
			if (theGallery.getTag()!=null){
				// The tag is read through toString; for example, Integer 3 gives "3" and selection
				// 3. It is reset to 0 until onItemSelected stores the selected cover's tag again.
				selected=Integer.parseInt(theGallery.getTag().toString());
				theGallery.setTag(0);
			}
			theGallery.setAdapter( new GalleryAdapter(JReaderCoversActivity.this));
			theGallery.setSelection(selected);
			theGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected( AdapterView<?> parent, View v, int position, long id){
					// Stores the selected cover's view tag; the click handler compares taps
					// against it.
					theGallery.setTag( v.getTag());
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	    	
			theGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick( AdapterView<?> parent, View v,
						int position, long id){
					// only the currently selected cover opens its list
					if ( !v.getTag().equals( theGallery.getTag()))
						return;
					((GalleryAdapter)theGallery.getAdapter()).setZoomForCover(v.getTag().toString());
					// Zooms the tapped cover before leaving; when the user returns, onStart undoes
					// this with dismisZoomForCover.
					startCoverListActivity(v.getTag().toString());
				}
			});
		}
    }
	@Override
	public void onDownloadStart() {
			
			runOnUiThread(new Runnable() {
				public  void run() {
					// Same dialog as in JReaderCoverList, but the count text is left in its
					// default format.
					progressDialogDownload = new ProgressDialog(JReaderCoversActivity.this);
					progressDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					CharSequence msg=getString(R.string.jreader_dialog_downloading);
					progressDialogDownload.setMessage(msg);
					progressDialogDownload.setCancelable(false);
					progressDialogDownload.setIndeterminate(true);
					progressDialogDownload.show();
				}  
			});
			
		}

		@Override
		public void onDownloadSetMax(final int maxProgressValue) {
			 runOnUiThread(new Runnable() {
					public  void run() {
						// Switches to determinate so progress is measured against this maximum.
						progressDialogDownload.setIndeterminate(false);
						progressDialogDownload.setMax(maxProgressValue);
					}  
				});
			
		}


		@Override
		public void onDownloadSetProgress(final int progressValue) {
			runOnUiThread(new Runnable() {
				public  void run() {
					progressDialogDownload.setProgress(progressValue);
				}  
			});
				
		}

		@Override
		public void onDownloadFinish(final JRIssue issue) {
				
			runOnUiThread(new Runnable() {
				public  void run() {
					dialogWait.hide();
					// Fills the bar, dismisses it and retries startPDFIssue, which now finds the
					// file.
					progressDialogDownload.setProgress(progressDialogDownload.getMax());
					progressDialogDownload.dismiss();
					startPDFIssue(issue);
				}  
			});
			
		}

		@Override
		public void onDownloadError(final String text) {
			
			runOnUiThread(new Runnable() {
				public  void run() {
					// Offline the error comes before any download dialog.
					if (progressDialogDownload!=null)
						progressDialogDownload.dismiss();
					// A one-button error dialog with the callback text, closed by its button.
					final Dialog dialog = new Dialog(JReaderCoversActivity.this,R.style.DialogStyle);
					dialog.setTitle(getString( R.string.dialog_title_error));
			    	dialog.setContentView(R.layout.lancher_one_btn_dialog);
					TextView txtDialogContent=((TextView)dialog.findViewById(R.id.dialog_error_msg));
			    	txtDialogContent.setText(text);
			    	Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
			    	dialogButton.setOnClickListener(new View.OnClickListener() {
			    	    @Override
			    	    public void onClick(View v) {
			    	        dialog.cancel();
			    	    }
			    	});
			    	dialog.show();
				}  
			});
		}


		/**
		 * Destroys the gallery adapter and hints a collection before starting the reader; onStart
		 * makes a new adapter on return. The extras carry the title, the property path and
		 * isLandscapeTwoPage set to false.
		 */
		private void startPadfView(final JRIssue issue, final File pdf) {
			
			dialogWait.hide();
			((GalleryAdapter)theGallery.getAdapter()).destroy();
			System .gc();    		     
		   	Uri uri = Uri.parse(pdf.getAbsolutePath()); 
		   	Intent intent2 = new Intent(JReaderCoversActivity.this, PdfReaderActivity.class);
		   	intent2.putExtra("name", issue.getTitle());
		   	intent2.putExtra("pageNodesPath", issue.getPathToProperty());
		    intent2.putExtra("isLandscapeTwoPage", false);
		   	intent2.setAction(android.content.Intent.ACTION_VIEW);
		   	intent2.setData(uri);
		   	startActivity(intent2);
		    if (finishOnView)
		     		finish();
		}
		
		private void startPDFIssue(final JRIssue issue) {
	    	// Looks for issuePath + "/" + uniqueid + ".pdf", for example "/sd/lib/42.pdf". A
	    	// missing file goes to DownloadFactory.startDownload, whose finish callback calls back
	    	// in here.
	    	String pathToPDF= (issue.getIssuePath()+"/"+issue.getUniqueid());
		
			File pdf = new File(pathToPDF+".pdf");
			
			
			if(pdf.exists()){
				
				startPadfView(issue,pdf);
				
			}
			else
			{
				
				downloadFactory.startDownload(this,issue);
			}
	    }
		
		/**
		 * Frees the gallery adapter, then starts JReaderCoverList with request code 1, passing the
		 * cover tag as "cover" and the current title as "componentName".
		 */
		private void startCoverListActivity(String cover) {
			
			dialogWait.hide();
			((GalleryAdapter)theGallery.getAdapter()).destroy();
			System .gc();    		     
		   	Intent intent = new Intent(JReaderCoversActivity.this, JReaderCoverList.class);
     		intent.putExtra("cover", cover);
			intent.putExtra("componentName",getTitle());
			startActivityForResult(intent,1);
     		
		}
		protected void onActivityResult(final int requestCode, int resultCode, Intent data) { 
			 super.onActivityResult(requestCode, resultCode, data);
			// Code 100 is what JReaderCoverList returns when JRManager has no instance.
			if(resultCode==100){
				finish();
			}
			}
		
		public void onBackPressed() {
	        
		    super.onBackPressed();
		    // The default handling finishes the activity first; the singleton is destroyed after
		    // it.
		    JRManager.destroy();
		  
			
		}	
}
