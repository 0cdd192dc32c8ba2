/*
 * Shows the news sections and their articles in a list, or forwards straight to one article when
 * the intent names it. onCreate reads the intent extras, stores the component id in the static
 * componentName, keeps this activity in the static mContext and initializes INewsFactory with it
 * as listener. onStart registers for data changes and calls setListAdapter, which builds a
 * NewsSectionListAdapter on a worker thread and posts it to the ListView through handler. Factory
 * callbacks show the progress dialog, rebuild the list, report errors or refresh one section's or
 * article's image. onStop and onDestroy unregister the listener, while the Up button and back
 * clear mContext and destroy the factory.
 */
package iNews.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import iNews.controls.NewsSectionListAdapter;
import iNews.controls.OnDataCahngedListener;
import iNews.model.INewsFactory;
import iNews.model.IPArticle;
import iNews.model.IPSection;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

/**
 * Displays the list of articles ordered per category
 *
 */
public class NewsSectionGridActivity extends PoppedActivity implements OnDataCahngedListener 
{
	/**
	 * Context of activity
	 */
	public static Context mContext;
	/**
	 * Indentifier of component which will be used 
	 * to create instance of factory object
	 */
	public static String componentName ="iNewsComponent"; 
	/**
	 * Progress dialog
	 */
	private ProgressDialog progressDialog;
	/**
	 * Helper to perform synch opersation with UI thread
	 */
	public Handler handler = new Handler();
	/**
	 * Thread which performs UI list intialization
	 */
	private Thread listAdapterThread;
	/**
	 *Indentify article identifier displayed in the case of 
	 *viewing single article     
	 */
	private String articleIndetify;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_section_layout);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait_msg));
		progressDialog.setCancelable(false);
		// Default component identifier, used when the intent has no "UniqueID" extra.
		String UniqueID = "8565B666-2928-4CB0-9C43-65828A98BC54";
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			if (b.containsKey("UniqueID"))
			{
				 UniqueID = b.getString("UniqueID");
			}
			if (b.containsKey("title"))
			{
				setTitle(b.getString("title"));
			}
			if (b.containsKey("article"))
			{
				/* if article was chosen we open NewsArticleDescriptionActivity*/
				articleIndetify  = b.getString("article");
			}
		}
		componentName = UniqueID;
		// Set before the factory is initialized because setListAdapter and InetAlert read the
		// static field rather than this.
		mContext = this;
		INewsFactory.initFactory(this,UniqueID,this);
		// Up button: finishes this activity with RESULT_OK through popSomeActivity(1), then clears
		// the shared context and tears down the factory.
		findViewById(R.id.ImageButton01_NewsArticleMain).setOnClickListener(new View.OnClickListener()
		{
	
			/**
			 * Handler of Up button
			 */
			public void onClick(View v) {
				popSomeActivity(1);
				NewsSectionGridActivity.mContext = null;
				INewsFactory.destroy();
			}
		});
		ListView listView =  (ListView)findViewById(R.id.ListView01_NewsSection);
		
		listView.setScrollbarFadingEnabled(true);
		listView.setBackgroundColor(getResources().getColor(R.color.listViewBackground));
		// Using the background colour as the cache colour hint keeps the list from drawing a dark
		// fill while it scrolls.
		listView.setCacheColorHint(getResources().getColor(R.color.listViewBackground));
		listView.setDividerHeight(1);
		
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.lancherTitleColor));
		listView.setDivider(sage);
	}
	
	/**
	 * Returns initizlized context
	 * @return
	 */
	public static Context getContext()
	{
		// Returns null after the Up button or back has cleared it, or before any onCreate has run.
		return  NewsSectionGridActivity.mContext;
	}
	
	/**
	 * Display alert message if inews unavailable
	 */
	void InetAlert()
	{
		// Builds on the static mContext; because the dialog is cancelable, both OK and back
		// dismiss it, and any dismissal finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String msg = getString(R.string.iNews_broken);
		builder.setMessage(msg)
	    		.setCancelable(true)
	    		.setNegativeButton("OK", new DialogInterface.OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int id) 
	    			{
	    				dialog.cancel();
	    			}
	    		});
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog) 
			{
				finish();
			}
		});	
		alert.show();
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		mContext = this;
		// Re-registers here because onStop unregisters; the list is rebuilt without clearing or
		// showing the progress dialog.
		INewsFactory.getInstance().setOnDataCahngedListener(this);
		setListAdapter(false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds with cleanBeforSet true, so the list is emptied and the progress dialog shown
		// until the new adapter arrives.
		setListAdapter(true);
	}
	
	/**
	 * Starts thread which initialize sections list view
	 * @param cleanBeforSet
	 */
	private void setListAdapter(boolean cleanBeforSet)
	{
		// Does nothing while the factory has no sections; showNewsList or updateNewsList call this
		// again once data is there.
		if (INewsFactory.getInstance().getSections()!=null &&
			INewsFactory.getInstance().getSections().size()>0)
		{
			// Single-article mode: the section the factory returns for that identifier supplies
			// "sectionID", and this activity finishes so it never shows the list.
			if (articleIndetify!=null)
			{
				Intent intent = new Intent(getContext(), NewsArticleDescriptionActivity.class);
		        intent.putExtra("sectionID", INewsFactory.getInstance().getSection(articleIndetify).getId());
		        intent.putExtra("articleIdentifier", articleIndetify);
		        startActivity(intent);
		        finish();
			}
			else
			{
				// interrupt only sets the old thread's flag; that thread checks it after building
				// its adapter and then skips installing it.
				if (listAdapterThread!=null)
				{
					listAdapterThread.interrupt();
					listAdapterThread = null;
				}
				if (listAdapterThread==null)
				{
					// Both posts go to the same handler in order, so the list is emptied before
					// the dialog shows, and the worker's own post, queued later, installs the new
					// adapter and dismisses the dialog.
					if (cleanBeforSet)
					{
						setListViewAdapter(null);
						handler.post(new Runnable()
						{
							public void run()
							{
								showProgressDialog();
							}
						});
					}
					listAdapterThread =new Thread()
					{ 
						public void run()
						{
							// Built off the UI thread; each clicked view's tag must be a
							// two-element array of section then article, used to update enable
							// states and open the article.
							NewsSectionListAdapter adapter = new NewsSectionListAdapter(NewsSectionGridActivity.this,
																						new View.OnClickListener()
							{
								public void onClick(View v) 
								{
									ListView listView =  (ListView)findViewById(R.id.ListView01_NewsSection);
									Object[] objArr = (Object[])v.getTag();
						    		IPSection section = (IPSection)objArr[0];
						    		IPArticle article = (IPArticle)objArr[1];
						    		((NewsSectionListAdapter)listView.getAdapter()).updateEnableStateArticles(section,article);
									Intent intent = new Intent(v.getContext(), NewsArticleDescriptionActivity.class);
									intent.putExtra("sectionID", section.getId());
									intent.putExtra("articleIdentifier",article.getIdentifier());
									((Activity)v.getContext()).startActivity(intent);
								}
							});
							if (!currentThread().isInterrupted())
							{
								setListViewAdapter(adapter);
								// Clears the field only if no newer thread has replaced this one.
								if (listAdapterThread == this)
								{
									listAdapterThread = null;
								}
							}
						}
					};
					listAdapterThread.start();
				}
			}
		}
	}
	
	/**
	 * Show progress dialog window
	 *
	 */
	public void showProgressDialog()
	{
		// The field is null after setListViewAdapter or onDetachedFromWindow dropped it, so a
		// dialog with the same settings is created again.
		if (progressDialog==null)
		{
			progressDialog  = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait_msg));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		else
		{
			progressDialog.show();
		}
		
	}
	
	/**
	 * Setting of adapter 
	 * @param adapter
	 */
	public void setListViewAdapter(final NewsSectionListAdapter adapter)
	{
		final ListView listView =  (ListView)findViewById(R.id.ListView01_NewsSection);
		// Callable from any thread: the adapter swap and dialog dismissal run on the UI thread,
		// and the field is nulled so the next showProgressDialog makes a new dialog.
		handler.post(new Runnable()
    	{
            public void run() 
            {
            	listView.setAdapter(adapter);
            	if (progressDialog!=null && progressDialog.isShowing())
        		{
        			progressDialog.dismiss();
        			progressDialog = null;
        		}           	            	
            }
     	});
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Runs after the default back handling finishes the activity, like the Up button path.
		NewsSectionGridActivity.mContext = null;
		INewsFactory.destroy();
	}
	
	@Override
	protected void onDestroy() 
	{
		// The factory may already have been destroyed by the Up button or back.
		if (INewsFactory.getInstance()!=null)
		{
			INewsFactory.getInstance().setOnDataCahngedListener(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() 
	{
		if (INewsFactory.getInstance()!=null)
		{
			INewsFactory.getInstance().setOnDataCahngedListener(null);
		}
		ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		// Releases the adapter and detaches it; onStart builds a fresh one.
		if (listView.getAdapter()!=null)
		{
			((NewsSectionListAdapter)listView.getAdapter()).destroy();
			listView.setAdapter(null);
		}
		super.onStop();
	}

	public void startInitData() 
	{
		// Factory callback: data loading has begun.
		showProgressDialog();
	}
	
	public void showNewsList() 
	{
		// Factory callback: builds the list without clearing it first.
		setListAdapter(false);
	}
	
	public void updateNewsList() 
	{
		// Factory callback: clears the list and shows the progress dialog while rebuilding.
		setListAdapter(true);
	}
	
    /**
     * Displays an error message to a user when an error occurs
     */
    public void onErorr(String msg)
    {
    	// The dialog is dismissed but its reference kept, so it can be shown again later.
    	if (progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
    	// The literal text "null" means the service is unavailable: a generic message is shown and
    	// the activity finishes once DialogHelper sends this handler a message; any other text is
    	// shown as is and the activity stays open.
    	if (msg.equals("null"))
    	{
    	       Handler handler = new Handler()
    	        {
    	        	public void handleMessage(Message msg) 
    	        	{
    	        		super.handleMessage(msg);
    	        		finish();
    	        	}
    	        };
    		DialogHelper.showErrorWindow(null,getString(R.string.inews_unavaiable),this,handler );
    	}
    	else
    	{
	        Handler handler = new Handler()
    	    {
    	       	public void handleMessage(Message msg) 
    	       	{
    	       		super.handleMessage(msg);
    	       	}
    	    };
	       	DialogHelper.showErrorWindow(null,msg,this,handler);
    	}
    }

	/**
	 * Updates data in Section view
	 */
	public void updateNewsList(final IPSection section) 
	{
		final ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		// Runs on the UI thread and does nothing when no adapter is set, for example after onStop.
		handler.post(new Runnable()
    	{
            public void run() 
            {
            	if (listView.getAdapter()!=null)
        		{
            		((NewsSectionListAdapter)listView.getAdapter()).updateSectionImage(section);
        		}         	            	
            }
     	});	
	}

	/**
	 * Updates data in Articel view
	 */
	public void updateNewsList(final IPArticle article) 
	{
		final ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		handler.post(new Runnable()
    	{
            public void run() 
            {
            	if (listView.getAdapter()!=null)
        		{
            		((NewsSectionListAdapter)listView.getAdapter()).updateArticleImage(article);
        		}         	            	
            }
     	});	
	}
	
	@Override
	public void onDetachedFromWindow() 
	{
		// Drops the dialog reference so a later showProgressDialog creates a new one.
		progressDialog = null;
		super.onDetachedFromWindow();
	}
	

}
