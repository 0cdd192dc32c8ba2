/*
 * Lists the issues of one cover in sections and opens a tapped issue in PdfReaderActivity when its
 * PDF is already on disk; otherwise it asks DownloadFactory to fetch the file. The "cover" extra
 * picks which issues JRManager.getIssuesList returns, and onStart rebuilds the adapter every time
 * the screen comes back. Download callbacks may arrive off the UI thread, so each one posts its
 * dialog work through runOnUiThread. onDownloadFinish runs startPDFIssue again, which now finds
 * the file. Without a JRManager instance the screen returns result 100 and finishes, and
 * JReaderCoversActivity then finishes too.
 */
package pdfReader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolin.jreader.activity.PdfReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import pdfReader.bll.ABGroupedAdapter;
import pdfReader.bll.JRListAdapter;
import pdfReader.bll.factory.listeners.DownloadFactory;
import pdfReader.controls.issue.JRIssue;
import pdfReader.controls.issue.JRManager;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class JReaderCoverList extends PoppedActivity implements DownloadFactory.OnDownloadChenged {
	/**
	 * Set in onCreate; closeApp and onDestroy clear it.
	 */
	public static JReaderCoverList mContext;
	private ListView list;
	private boolean finishOnView = false;
	/**
	 * Passed to getIssuesList; it stays null when the intent carries no "cover" extra.
	 */
	String cover = null;
	/**
	 * Shown in onCreate and hidden, not dismissed, when the list is built or a PDF opens, so it
	 * can be shown again; only onDestroy dismisses it.
	 */
	private ProgressDialog dialogWait;
	private DownloadFactory downloadFactory;
	/**
	 * Created anew by every onDownloadStart and null before the first one, which is why
	 * onDownloadError checks it.
	 */
	private  ProgressDialog progressDialog;

	@Override
	public void onCreate(final   Bundle savedInstanceState)
	{
		
	super .onCreate(savedInstanceState);

	setContentView(R.layout.pdfreader_listview_layout);	
	ApplicationPDB.configActivity(this);
		mContext=this;
		  Bundle bandel = getIntent().getExtras();
		    // This key is written by JReaderCoversActivity.startCoverListActivity.
		    if(bandel.containsKey("cover"))
		    	cover =bandel.getString("cover");
			
			list=(ListView)findViewById(R.id.list);
			dialogWait =  new ProgressDialog(this);
			  CharSequence msg= getString(R.string.jreader_dialog_wait);
			  dialogWait.setMessage(msg);
			  dialogWait.show();
			
			if(JRManager.getInstance()==null)
			{
				// Code 100 makes JReaderCoversActivity.onActivityResult finish the covers screen
				// as well.
				setResult(100);
				finish();
			}
			else{
				setTitle(JRManager.getInstance().getConstants().libTitle);
			
			downloadFactory=new DownloadFactory();
		    // Registers this activity for download callbacks; onDestroy unregisters it.
		    downloadFactory.setDownloadChenged(this);
			View btnCloseApp=findViewById( R.id.ImageButton01_jReaderLib);
			btnCloseApp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeApp();
				}
			});
		}	
	}


	/**
	 * Leaves the component, then drops the shared JRManager singleton; mContext is cleared last so
	 * the static no longer holds this activity.
	 */
	public void closeApp()
	{
		this.exitComponent();
		JRManager.destroy();
		mContext = null;
	}
	@Override
	protected void onStart()
	{
		// Runs on every start, so returning from the reader builds a new adapter from JRManager's
		// current issue lists.
		initList(cover);
		super.onStart();
	}
	
	private void startPadfView(final JRIssue issue, final File pdf) {
		dialogWait.hide();
		System.gc();    		     
		Intent intent1 = new Intent(this, PdfReaderActivity.class);
		// Uri.parse on a bare absolute path such as "/sd/lib/42.pdf" gives a URI with that path
		// and no scheme.
		Uri uri = Uri.parse(pdf.getAbsolutePath()); 
		intent1.putExtra("name", issue.getTitle());
		intent1.putExtra("pageNodesPath", issue.getPathToProperty());
   		
		intent1.setAction(android.content.Intent.ACTION_VIEW);
	   	intent1.setData(uri);
	   	startActivity(intent1);
     	if (finishOnView)
     		finish();
	}
	/**
	 * Each key of the LinkedHashMap becomes one section, in the map's insertion order, with a
	 * JRListAdapter over that key's issues; the method always returns false.
	 */
	public boolean initList(String cover) {

		ABGroupedAdapter ga = new ABGroupedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				RelativeLayout headerView;
				TextView caseView;
				View result = convertView;
				
				LayoutInflater listInflater = LayoutInflater.from(JReaderCoverList.this);
				// Inflates only when the list offers no recycled header view; otherwise it reuses
				// that view and looks up the same two children.
				if (convertView == null) { 
					result = listInflater.inflate(R.layout.pdfreader_list_header_letter, null, false);
					headerView = (RelativeLayout) result.findViewById(R.id.RelativeLayoutListItemView);
					headerView.setPadding(0, 0, 0, 0);
					caseView = (TextView) result.findViewById(R.id.TextViewHeaderTitle);
				}
				else {
					caseView = (TextView) result.findViewById(R.id.TextViewHeaderTitle);
					headerView = (RelativeLayout) result.findViewById(R.id.RelativeLayoutListItemView);
				}
		    	// An empty key such as "" yields a section with no visible caption: the title view
		    	// is GONE and all padding is zeroed.
		    	if (caption.length() == 0)
		       {
		    		result.setPadding(0, 0, 0, 0);
		    		headerView.setPadding(0, 0, 0, 0); 
		    		caseView.setVisibility(View.GONE);
		       }
		       else
		       {
		           caseView.setText(caption);
		           headerView.setPadding(0, 0, 0, 0);  
		           caseView.setVisibility(View.VISIBLE);  
		       }
		       return result;
			}
		}; 
		
		LinkedHashMap<String, ArrayList<JRIssue>> issuesList=JRManager.getInstance().getIssuesList(cover);
		for (String item : issuesList.keySet())
			ga.addSection(item, new JRListAdapter(issuesList.get(item), this));
			
    		list.setAdapter(ga);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, 	View view, int position, long id) 
				{
	
					// Uses the row view's tag rather than the position, so it depends on the item
					// adapter tagging each row with its JRIssue.
					JRIssue issue=(JRIssue)view.getTag();    					
					startPDFIssue(issue);
				}
	        });
			// Hides the wait dialog shown in onCreate once the adapter is in place.
			dialogWait.hide();
		return false;
	}
	
	@Override
	public void onBackPressed() {
        
	    super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering keeps later download callbacks from touching this destroyed activity's
		// dialogs.
		if (downloadFactory!=null)
			downloadFactory.setDownloadChenged(null);
		dialogWait.dismiss();
		// Clears the static only if it still points here, so a newer instance set by its own
		// onCreate keeps its reference.
		if (mContext == this)
			mContext = null;
		super.onDestroy();
	}
	
	/**
	 * The file is issuePath + "/" + uniqueid + ".pdf"; for example, "/sd/lib" and "42" give
	 * "/sd/lib/42.pdf". If it is absent, startDownloadShortly is asked to fetch it, and the finish
	 * callback comes back here.
	 */
	private void startPDFIssue(final JRIssue issue) {
    	String pathToPDF= (issue.getIssuePath()+"/"+issue.getUniqueid());
	
		File pdf = new File(pathToPDF+".pdf");
		
		if(pdf.exists()){
			startPadfView(issue,pdf);
		}
		else
		{
			downloadFactory.startDownloadShortly(this,issue);
		}
    }
		 
	public void onDownloadStart() {
		 	
			runOnUiThread(new Runnable() {
				@SuppressLint("NewApi")
				public  void run() {
					progressDialog = new ProgressDialog(JReaderCoverList.this);
					// Starts indeterminate because the total is unknown until onDownloadSetMax;
					// setProgressNumberFormat("") hides the count text, a call that needs API 11,
					// hence the NewApi suppression.
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					CharSequence msg=getString(R.string.jreader_dialog_downloading);
					progressDialog.setMessage(msg);
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);						
					progressDialog.show();
					progressDialog.setProgressNumberFormat("");
				}  
			});
			
		}

		@Override
		public void onDownloadSetMax(final int maxProgressValue) {
			 runOnUiThread(new Runnable() {
					public  void run() {
						// Switches the bar to determinate so later progress values are drawn
						// against this maximum.
						progressDialog.setIndeterminate(false);
						progressDialog.setMax(maxProgressValue);
					}  
				});
			
		}


		@Override
		public void onDownloadSetProgress(final int progressValue) {
			runOnUiThread(new Runnable() {
				public  void run() {
					progressDialog.setProgress(progressValue);
				}  
			});
				
		}

		@Override
		public void onDownloadFinish(final JRIssue issue) {
				
			runOnUiThread(new Runnable() {
				public  void run() {
					dialogWait.hide();
					// Fills the bar before dismissing it; startPDFIssue then finds the downloaded
					// file and opens the reader.
					progressDialog.setProgress(progressDialog.getMax());
					progressDialog.dismiss();
					startPDFIssue(issue);
				}  
			});
			
		}

		@Override
		public void onDownloadError(final String text) {
			
			runOnUiThread(new Runnable() {
				public  void run() {
					// Null when the error arrives before onDownloadStart has created the dialog.
					if (progressDialog!=null)
						progressDialog.dismiss();
					// Rebinds every visible row from the adapter.
					list.invalidateViews();
					// A one-button error dialog showing the callback's text; its button cancels
					// it.
					final Dialog dialog = new Dialog(JReaderCoverList.this,R.style.DialogStyle);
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
}
