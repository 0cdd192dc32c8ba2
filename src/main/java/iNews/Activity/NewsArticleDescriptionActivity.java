/*
 * Shows one news article from the local article store in a WebView and lets the user move between
 * the articles of its section, save or unsave it, and share or print it. Each article lives in its
 * own folder that holds article.html, which is displayed, mailed or printed, and article.plist,
 * whose "url" entry supplies the link for sharing. updateCurrentArticle is the single point that
 * switches the shown article; it records telemetry, loads the HTML and refreshes the arrow
 * buttons, and the navigation, save, delete and list-click handlers all go through it. When the
 * layout contains the SectionAllCont container, a list of sections is also shown beside the
 * article. That list's adapter is rebuilt on a background task after each save or delete.
 */
package iNews.Activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import direct.web.component.WebBaseComponent;

import iNews.controls.NewsSectionListAdapter;
import iNews.model.IPArticle;
import iNews.model.IPSection;
import iNews.share.ShareFacebook;
import iNews.share.ShareTwitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;

import pdfReader.bll.Constants;

import zalnorix.activity.PrintDialogActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;

/**
 * Expects the launching intent to carry an int "sectionID" and a String "articleIdentifier" extra,
 * which are read in onCreate.
 */
public class NewsArticleDescriptionActivity extends PoppedActivity {
	/**
	 * Section whose articles are being browsed; a click in the side list can replace it with
	 * another section.
	 */
	private IPSection _section;
	/**
	 * Article currently loaded in the WebView; it is null until the first call to
	 * updateCurrentArticle in onCreate.
	 */
	private IPArticle _currentArticle;
	private ImageView share, save, delete;
	private Timer _timer;
	/**
	 * The most recent background rebuild of the list adapter, kept so that a newer rebuild or
	 * onStop can cancel it.
	 */
	private UpdateListAdapter updateListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In debug builds only, reads the system auto-rotate setting with a default of -1 and logs
		// any value other than 1, whether that is 0 or the setting being absent.
		if(getString(R.string.build_mode).equals("debug")){
			int locker_screen = android.provider.Settings.System.getInt(getApplication().getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, -1);  
			if(locker_screen!=1){
				Log.e("LockOrin", "rotation is Locked:"+locker_screen);
			}

		}
		if (ApplicationPDB.getInstance().isPohone()) {
			setContentView(R.layout.news_articlemainactivity);
		}else {
			setContentView(R.layout.news_articlemainactivity_tab);
		}
		Bundle bundle = getIntent().getExtras();
		int sectionID = bundle.getInt("sectionID");
		String identifier = bundle.getString("articleIdentifier");
		// Without the shared news model there is no section to show, so the activity backs out at
		// once and skips all of the setup below.
		if (iNews.model.INewsFactory.getInstance() == null) {
			onBackPressed();
		} else {
			_section = iNews.model.INewsFactory.getInstance().getSectionByID(sectionID);
			setTitle(_section.getName());
			// The home button finishes the grid activity held in a static field, clears that field
			// and destroys the shared model before closing this screen, so later screens have to
			// load the model again.
			findViewById(R.id.ImageButton01_NewsArticleMain).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (NewsSectionGridActivity.mContext != null) {
						((NewsSectionGridActivity) NewsSectionGridActivity.mContext).finish();
						NewsSectionGridActivity.mContext = null;
						iNews.model.INewsFactory.destroy();
					}
					NewsArticleDescriptionActivity.this.finish();
				}
			});
			findViewById(R.id.ImageButtonClose).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// The handler on button 02 calls prevArticle, which moves to the next higher index,
			// and button 03 calls nextArticle, which moves to the next lower one;
			// updateButtonState hides each button to match.
			findViewById(R.id.ImageButton02_NewsArticleMain).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					prevArticle();
					setSaveStateButtons();
				}
			});
			findViewById(R.id.ImageButton03_NewsArticleMain).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					nextArticle();
					setSaveStateButtons();
				}
			});
			share = (ImageView) findViewById(R.id.ImageButton_ShareArticle);
			share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showArticleShareDialog();
				}
			});
			save = (ImageView) findViewById(R.id.ImageButton_SaveArticle);
			delete = (ImageView) findViewById(R.id.ImageButton_DeleteArticle);
			save.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The save event is logged before saveArticle runs, so it is recorded even if
					// saving does nothing.
					DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
							"article_saved", 
							NewsSectionGridActivity.componentName, 
							"id", 
							_currentArticle.getIdentifier());
					saveArticle();
					setSaveStateButtons();
				}
			});
			delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					deleteArticle();
					setSaveStateButtons();
				}
			});
			// This must run before setSaveStateButtons, because that method reads _currentArticle,
			// which is still null before this call.
			updateCurrentArticle(_section.getArticleByIdentifier(identifier));
			setSaveStateButtons();
			// Only the layout with the SectionAllCont container has the side list, so it is built
			// only when that view exists.
			if (findViewById(R.id.SectionAllCont) != null) {
				MakeSectionView(_section.getArticleByIdentifier(identifier));
			}
		}
	}

	/**
	 * The dialog is pinned to the top right corner with a transparent background and sized to its
	 * content. The title, link and image file are captured once when the dialog opens, so they
	 * belong to the article that was shown at that moment.
	 */
	private void showArticleShareDialog() {

		final String name = _currentArticle.getTitle();
		final String link = getArticleLink();
		final File fileArticleImage = NewsSectionListAdapter.getFileForArticleImage(this._section, this._currentArticle);

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.news_article_sharedialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button share_email_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_email);
		Button share_copylink_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_copylink);
		Button share_facebook_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_facebook);
		Button share_twitter_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_twitter);
		Button share_message_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_message);
		Button share_print_btn = (Button) dialog.findViewById(R.id.news_sharedialog_btn_print);

		// Without a usable link, only the email and print buttons stay visible, since those two do
		// not depend on the link.
		if (link == null || link.length() == 0) {
			share_copylink_btn.setVisibility(View.GONE);
			share_facebook_btn.setVisibility(View.GONE);
			share_twitter_btn.setVisibility(View.GONE);
			share_message_btn.setVisibility(View.GONE);
		}

		share_copylink_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The button is hidden when the link is empty, so this else branch is reached only
				// if the button is somehow pressed anyway.
				if (link.length() > 0) {
					DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
							"article_shared_copy_link", 
							NewsSectionGridActivity.componentName, 
							"id", 
							_currentArticle.getIdentifier());

					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(link);
					showToast(getResources().getString(R.string.link_copy_ok));
				}
				else {
					showToast(getResources().getString(R.string.link_copy_error));
				}
			}
		});
		share_email_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
						"article_shared_email", 
						NewsSectionGridActivity.componentName, 
						"id", 
						_currentArticle.getIdentifier());
				startEmailAction();
				
				dialog.dismiss();
			}
		});
		share_message_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
						"article_shared_sms", 
						NewsSectionGridActivity.componentName, 
						"id", 
						_currentArticle.getIdentifier());
				startSmsAction(name + ((link.length() > 0) ? ("\n\n" + link) : ""));	
				
				dialog.dismiss();
			}
		});
		share_facebook_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
						"article_shared_facebook", 
						NewsSectionGridActivity.componentName, 
						"id", 
						_currentArticle.getIdentifier());

				facebookShare();
				dialog.dismiss();
			}

		});
		share_twitter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
						"article_shared_twitter", 
						NewsSectionGridActivity.componentName, 
						"id", 
						_currentArticle.getIdentifier());

				ShareTwitter share = new ShareTwitter(NewsArticleDescriptionActivity.this);
				// Twitter gets the plain-text description with the validated link appended and the
				// article image file.
				share.tryShare(getDescriptionText(true), fileArticleImage);
				dialog.dismiss();
			}
		});

		share_print_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DataStorageFactory.getInstance(v.getContext()).addTelemetryEntry(
						"article_shared_print", 
						NewsSectionGridActivity.componentName, 
						"id", 
						_currentArticle.getIdentifier());

				// On API 19 and later the already loaded WebView is printed through PrintManager.
				// Older systems instead hand the article.html file URI to PrintDialogActivity.
				if (Build.VERSION.SDK_INT >= 19) {
					WebView w= (WebView) findViewById(R.id.WebView01_NewsArticleMain);
					createWebPrintJob(w);
				}
				else {
					Uri docUri = 
							Uri.fromFile((new File(iNews.model.INewsFactory.getInstance().getFileHelper().getFileArticle(_currentArticle)+ "/article.html")));

					Intent intent = new Intent(NewsArticleDescriptionActivity.this, PrintDialogActivity.class);
					intent.setDataAndType(docUri, "text/html");
					intent.putExtra("title", _currentArticle.getTitle());
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Created on the first Facebook share and then reused for every later share from this
	 * activity.
	 */
	ShareFacebook sharefacebook;

	/**
	 * The print job is named after the article title and uses default print attributes; the
	 * adapter renders whatever page the WebView currently shows.
	 */
	@TargetApi(19)
	private void createWebPrintJob(WebView webView) {

		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Create a print job with name and adapter instance
		String jobName = _currentArticle.getTitle();
		printManager.print(jobName, printAdapter, 
				new PrintAttributes.Builder().build());

		
	}
	/**
	 * Opens an SMS composer through a chooser with the text in the "sms_body" extra; it uses
	 * request code 0, which onActivityResult ignores.
	 */
	protected void startSmsAction(String string) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", string); 
		startActivityForResult(Intent.createChooser(sendIntent, "Choose Message Client"), 0);  

	}
	/**
	 * Reads the article's HTML file, converts it to styled text with Html.fromHtml and sends it as
	 * the body, with the title as the subject. Any failure, such as a missing file, is only
	 * printed, and no mail app is opened.
	 */
	protected void startEmailAction() {

		try {
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    /* Fill it with Data */
		    emailIntent.setType("text/html");
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, _currentArticle.getTitle());
		    File targetFile = new File(iNews.model.INewsFactory.getInstance()
					.getFileHelper().getFileArticle(_currentArticle),"article.html");
		    FileInputStream fisTargetFile = new FileInputStream(targetFile);
		    String ss;
		    try {
		        ss = readStringFromInputStream(fisTargetFile);
		    } finally {
		        fisTargetFile.close();
		    }
		    
		    Spanned sp = Html.fromHtml(ss);
		    
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sp);

		    startActivity(emailIntent);
		} 
		catch(Exception ee) {
			ee.printStackTrace();
		}
	}
	/**
	 * Reads in chunks sized by available() until it returns 0, decoding each chunk as UTF-8. I/O
	 * errors are printed, and whatever was read so far is returned.
	 */
	public String readStringFromInputStream(FileInputStream fileInputStream) {

	    StringBuffer s = new StringBuffer();
	    try {
	        while(fileInputStream.available() > 0) {
	            byte[] buffer = new byte[fileInputStream.available()];
	            fileInputStream.read(buffer);
	            s.append(new String(buffer, "UTF-8"));
	        }
	    }
	    catch (FileNotFoundException e) { e.printStackTrace();}
	    catch (IOException e) { e.printStackTrace();}

	    return s.toString();
	}
	/**
	 * Releases the side list's adapter through its destroy method before the normal back handling
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.ListView01_NewsSection) != null) {
			ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
			if (listView.getAdapter() != null) {
				((NewsSectionListAdapter)listView.getAdapter()).destroy();
			}
		}
		super.onBackPressed();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResalt:","requestCode:"+resultCode+"requestCode:"+ requestCode);
		switch (requestCode) {
		// Only results that carry the session library's authorize request code are forwarded to
		// the active session, which completes a Facebook login started by sharing.
		case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:{
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			break;
		}
		default:
			break;
		}
	}
	/**
	 * The image file is worked out again from the current section and article on each call, so it
	 * always matches the article being shown.
	 */
	protected void facebookShare() {

		final File fileArticleImage = NewsSectionListAdapter.getFileForArticleImage(this._section, this._currentArticle);

		if(sharefacebook==null)
			sharefacebook=new ShareFacebook(this);
		sharefacebook.tryShare(_currentArticle.getTitle(),getArticleLink(),fileArticleImage,getDescriptionText(false));

	}
	/**
	 * The list rows are sections, so this scrolls the list to the position of _section in the
	 * shared model and updates the title to match.
	 */
	public void showSelectedArticle() {
		ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		int sectionInRow = iNews.model.INewsFactory.getInstance().getSectionPosition(_section);
		setTitle(_section.getName());
		listView.setSelection(sectionInRow);
	}
	/**
	 * Starts from a built-in default link and replaces it with the plist "url" entry when that
	 * entry exists. If the resulting string does not parse as a java.net.URL, the method returns
	 * "", which callers treat as having no link.
	 */
	private String getArticleLink() {
		String f = "http://www.newsportal.example";
		File file = new File(iNews.model.INewsFactory.getInstance().getFileHelper().getFileArticle(_currentArticle), "article.plist");
		if (file.exists()) {
			PList articleData = Constants.loadComponentProperty(file.getAbsolutePath());
			if (articleData!=null && articleData.getRootElement()!=null) {
				Dict rootDict = (Dict) articleData.getRootElement();
				if (rootDict.getConfiguration("url")!=null) {
					f = rootDict.getConfiguration("url").getValue();
					Log.i("shareing url:","f:"+f);
				}
			}
		}
		// Only the syntax is checked here; no network connection is made.
		try {
			new URL(f);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		f = "";
		}
		return f;
	}

	/**
	 * Builds an HTML block with a bold heading, the section name and the title, and adds an anchor
	 * only when the plist provides a URL that parses. Unlike getArticleLink there is no default
	 * link, so with no plist the block has no anchor.
	 */
	private String getDescriptionHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<b>News</b><br/>");
		sb.append(_section.getName());
		sb.append("<br/>");
		sb.append(_currentArticle.getTitle());
		sb.append("<br/>");
		String f = "";
		File file = new File(iNews.model.INewsFactory.getInstance().getFileHelper().getFileArticle(_currentArticle), "article.plist");
		if (file.exists()) {
			PList articleData = Constants.loadComponentProperty(file.getAbsolutePath());
			if (articleData!=null && articleData.getRootElement()!=null) {
				Dict rootDict = (Dict) articleData.getRootElement();
				if (rootDict.getConfiguration("url")!=null) {
					f = rootDict.getConfiguration("url").getValue();
					Log.i("shareing url:","f:"+f);
				}
			}
		}
		try {
			new URL(f);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		f = "";
		}
		if (f.length()>0)
		{
			sb.append("<a href='");
			sb.append(f);
			sb.append("'>");
			sb.append(f);
			sb.append("</a>");

		}
		return sb.toString();
	}

	/**
	 * Plain-text form of the share description. The plist URL is appended only when needFileLink
	 * is true and it parses, and it is added directly after the title line with no separator.
	 * Facebook passes false because it receives the link separately.
	 */
	private String getDescriptionText(boolean needFileLink) {
		StringBuilder sb = new StringBuilder();
		sb.append("News\n");
		sb.append(_section.getName());
		sb.append("\n");
		sb.append(_currentArticle.getTitle());
		sb.append("\n");
		String f = "";
		File file = new File(iNews.model.INewsFactory.getInstance().getFileHelper().getFileArticle(_currentArticle), "article.plist");
		if (file.exists()) {
			PList articleData = Constants.loadComponentProperty(file.getAbsolutePath());
			if (articleData!=null && articleData.getRootElement()!=null) {
				Dict rootDict = (Dict) articleData.getRootElement();
				if (rootDict.getConfiguration("url")!=null) {
					f = rootDict.getConfiguration("url").getValue();
					Log.i("shareing url:","f:"+f);
				}
			}
		}
		if (needFileLink) {
			try {
				new URL(f);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			f = "";
			}

			if (f.length()>0) {
				sb.append(f);
			}
		}

		return sb.toString();
	}
	private String getSabject() {
		String sabject="News "+ApplicationPDB.getInstance().getApplicationName();
		return sabject;
	}
	/**
	 * Sets up the side list's look and its snap-on-idle scrolling, then attaches a new adapter and
	 * highlights the given article.
	 */
	private void MakeSectionView(IPArticle article) {
		final ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		
		listView.setOnScrollListener(new OnScrollListener() {
			
		    @Override
		    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		    }
		    @Override
		    public void onScrollStateChanged(final AbsListView view, int scrollState) {
		        // When scrolling stops, the first visible row is measured. If less than half of
		        // its height is on screen, the list snaps to the next row; otherwise it snaps back
		        // to that row. For example, with a 200px row and 80px visible, 80 < 100, so the
		        // selection becomes the first visible position + 1.
		        if (scrollState == SCROLL_STATE_IDLE) {
		            final View v = listView.getChildAt(0);
		            if (v != null) {
				        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
				        double total_h = v.getHeight() * 1.0;
				        // This call narrows r to the part of the row that is actually visible in
				        // the list.
				        listView.getChildVisibleRect(v, r, null);
				        // Snap to the row that is mostly visible
		                if (Math.abs(r.height()) < total_h/2.0) {
		                    final int new_pos = view.getFirstVisiblePosition() + 1;
		        	        // The selection change is posted, so it runs on a later pass of the UI
		        	        // thread rather than inside the scroll-state callback.
		        	        listView.post(new Runnable(){
		        	        	@Override
		        	        	public void run() {
		        	                listView.setSelection(new_pos);
		        	        	}
		        	        });
		                }
		                else {
		                    final int new_pos = view.getFirstVisiblePosition() ;
		            		listView.post(new Runnable(){
		            			@Override
		            			public void run() {
		            				listView.setSelection(new_pos);
		            			}
		            		});
		                }
		            }
		        }
		    }
		});
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setBackgroundColor(getResources().getColor(R.color.listViewBackground));
		listView.setCacheColorHint(getResources().getColor(R.color.listViewBackground));
		listView.setDividerHeight(1);
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.lancherTitleColor));
		listView.setDivider(sage);
		listView.bringToFront();

		NewsSectionListAdapter adapter = getListGridAdapter();
		setListAdapterAndShowSelected(article, adapter);
	}
	/**
	 * Cancels any rebuild that is still running before it starts a new one, so that only the
	 * latest adapter is applied.
	 */
	private void updateGridSectedAdapter(){
		if(updateListAdapter!=null){
			updateListAdapter.cancel(true);
		}
		
		updateListAdapter=new UpdateListAdapter();
		updateListAdapter.execute();
	}
	/**
	 * The list adapter for the Articles in the Grid
	 */
	private NewsSectionListAdapter getListGridAdapter() {

		// Each row's tag is expected to be an Object[] that holds the section and then the
		// article. The index check discards articles that are not found in that section, which
		// yields -1, before the shown section and article are switched.
		OnClickListener articleClickListener = new OnClickListener() {
			@Override public void onClick(View v) {
				Object[] objectValues = (Object[])v.getTag();
				IPSection clickedSection = (IPSection)objectValues[0];
				IPArticle clickedArticle = (IPArticle)objectValues[1];
				ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
				((NewsSectionListAdapter)listView.getAdapter()).updateEnableStateArticles(clickedSection, clickedArticle);
				int posci=clickedSection.getIndexOfArticle(clickedArticle);
				if (posci>=0 && posci<clickedSection.getTotalArticleCount()) {
					_section = clickedSection;
					showSelectedArticle();	
					updateCurrentArticle(clickedSection.getArticleAtIndex(posci));
					setSaveStateButtons();
				}
			}
		};
		
		NewsSectionListAdapter adapter = new NewsSectionListAdapter(this, articleClickListener);
		return adapter;
	}


	/**
	 * Set the list adapter and set the section to display
	 * @param adapter
	 */
	private void setListAdapterAndShowSelected(IPArticle article, NewsSectionListAdapter adapter) {
		// Scrolling to the section happens before the article is highlighted. The highlight is
		// skipped when the article is null, which happens when the launch identifier was not
		// found.
		ListView listView = (ListView)findViewById(R.id.ListView01_NewsSection);
		listView.setAdapter(adapter);
		showSelectedArticle();
			
		if (article != null) {
			adapter.updateEnableStateArticles(_section, article);
		}
	}

	/**
	 * A saved article always offers delete. An unsaved article offers save, except in the section
	 * with id -1, where delete stays visible.
	 */
	private void setSaveStateButtons() {
		if (_currentArticle.isSaved(this))
		{
			save.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		}
		else
		{
			if (_section.getId() != -1) {
				save.setVisibility(View.VISIBLE);
				delete.setVisibility(View.GONE);
			}
			else
			{
				save.setVisibility(View.GONE);
				delete.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Steps to the previous index (for example 3 to 2) and does nothing at index 0 or when the
	 * article is not found, since -1 - 1 is negative.
	 */
	private void nextArticle() {
		int articleIndex = _section.getIndexOfArticle(_currentArticle);
		--articleIndex;
		if (articleIndex >= 0) {
			updateCurrentArticle(_section.getArticleAtIndex(articleIndex));
		}
	}

	/**
	 * Steps to the following index and stops at the last one; for example, with 5 articles, index
	 * 4 stays put because 5 is not less than 5.
	 */
	private void prevArticle() {
		int articleIndex = _section.getIndexOfArticle(_currentArticle);
		++articleIndex;
		if (articleIndex < _section.getTotalArticleCount()) {
			updateCurrentArticle(_section.getArticleAtIndex(articleIndex));
		}
	}


	/**
	 * After saving, the side list is rebuilt in the background, so its rows reflect the new saved
	 * state.
	 */
	private void saveArticle() {
		_currentArticle.setIsSaved(this, true);
		showToast(getString(R.string.news_article_saved));
		if (findViewById(R.id.SectionAllCont) != null) {
			updateGridSectedAdapter();
		}
	}

	private void deleteArticle() {
		// The index is taken before the saved flag is cleared, so that afterRemove can compare it
		// with the article count afterwards.
		int currentIndex = _section.getIndexOfArticle(_currentArticle);
		_currentArticle.setIsSaved(this, false);
		// Only in the section with id -1 does removal go further: the article's folder is deleted
		// from disk when the article has expired, and then another article is shown. In other
		// sections the article is only unsaved, and a toast explains what happens next.
		if (_section.getId() == -1) {
			if (_currentArticle.isExpire()) {
				removeDir(iNews.model.INewsFactory.getInstance().getFileHelper().getFileArticle(_currentArticle).getPath());
			} else {
				showToast(getString(R.string.news_article_no_saved));
			}
			afterRemove(currentIndex);
			updateButtonState();
		} else {
			showToast(getString(R.string.news_article_nosaved_expire_normally));
		}

		if (findViewById(R.id.SectionAllCont) != null) {
			updateGridSectedAdapter();
		}

	}

	private void showToast(String msg) {
		
		Toast tos=Toast.makeText(this, msg, Toast.LENGTH_LONG);
		tos.setGravity(Gravity.CENTER, 0, 0);
		tos.show();
	}

	/**
	 * Deletes depth first, removing the contents before the directory itself, because File.delete
	 * fails on a directory that is not empty.
	 */
	private void removeDir(String path) {
		File file = new File(path);
		if (file.isDirectory()) {
			for (String f : file.list()) {
				removeDir(path + "/" + f);
			}
		}
		file.delete();
	}

	/**
	 * When the section is empty the screen is popped. Otherwise the same index is shown again,
	 * moved back by one if it now lies past the end. For example, deleting index 2 of 3 leaves 2
	 * articles, so index 1 is shown.
	 */
	private void afterRemove(int currentIndex) {
		if (_section.getTotalArticleCount() == 0) {
			popSomeActivity(1);
		} else {
			if (currentIndex >= _section.getTotalArticleCount()) {
				currentIndex = currentIndex - 1;
			}
			updateCurrentArticle(_section.getArticleAtIndex(currentIndex));
		}
	}

	public void updateCurrentArticle(IPArticle article) {
		// The article must not be null. Asking for the article already shown does nothing, which
		// also avoids logging a close and an open for the same article.
		if (article.equals(_currentArticle)) {
			return;
		}
		
		// The previous article's close event is logged before _currentArticle is replaced; on the
		// first call there is no previous article, so nothing is logged.
		if (_currentArticle != null) {
			DataStorageFactory.getInstance(this).addTelemetryEntry(
					"article_closed", 
					NewsSectionGridActivity.componentName, 
					"id", 
					_currentArticle.getIdentifier());
		}
		
		File targetFile = new File(iNews.model.INewsFactory.getInstance()
				.getFileHelper().getFileArticle(article),"article.html");
		_currentArticle = article;

		DataStorageFactory.getInstance(this).addTelemetryEntry(
				"article_opened", 
				NewsSectionGridActivity.componentName, 
				"id", 
				_currentArticle.getIdentifier());

		// _currentArticle changes even when the HTML file is missing, but in that case the WebView
		// and the arrow buttons are left as they were.
		if (targetFile.exists()) {
	        final WebView wb = (WebView) findViewById(R.id.WebView01_NewsArticleMain);
	        wb.setWebViewClient(new DocumentWebViewClient());
	        wb.loadUrl("file://"+targetFile.getAbsolutePath());
			Log.v("file://",targetFile.getAbsolutePath());
			updateButtonState();
			
		}
	}
	/**
	 * Returning true for every URL keeps all link clicks out of the article WebView. tel: links
	 * open the dialer, mailto: links open an email composer, and every other link goes to the
	 * separate web view component.
	 */
	private class DocumentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("shouldOverrideUrlLoading",url);
			if (url.startsWith("tel:")) {
				startDialActivity(view.getContext(), url);
			}
			else if (url.startsWith("mailto:")) {
				startEmailAction(view.getContext(), url);
			}
			else {
				startExternalWebView(view.getContext(), url);
			}
			return true;
        }
	}
	/**
	 * Strips the "mailto:" prefix and uses the rest as the single recipient. Any failure to start
	 * the chooser is shown in an alert.
	 */
	protected void startEmailAction(Context context, String url) {
		try {
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    /* Fill it with Data */
		    emailIntent.setType("text/plain");
			// Only the first "mailto:" is meant to be present, but replace removes every
			// occurrence in the string.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
		    /* Send it off to the Activity-Chooser */
		    startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
		} 
		catch(Exception ee) {
			NewsArticleDescriptionActivity.showMessageWindow(context, "Error", "Your device does not support email sending");
		}
	}
	
	/**
	 * Any exception from opening the link is shown in an alert with the same text as the email
	 * failure.
	 */
	protected void startExternalWebView(Context context, String url) {
		try {
			WebBaseComponent.startInternalWebView(context, url);
		} 
		catch(Exception ee) {
			NewsArticleDescriptionActivity.showMessageWindow(context, "Error", "Your device does not support email sending");
		}
	}
	
	/**
	 * The whole tel: URI is passed to ACTION_DIAL, which fills in the number without placing the
	 * call.
	 */
	protected void startDialActivity(Context context, String diallNamber) {
		try {
		    startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, Uri.parse(diallNamber)), "Phone call..."));
		} 
		catch(Exception ee) {
			NewsArticleDescriptionActivity.showMessageWindow(context, "Error", "Your device does not support phone calling");
		}
	}
	
	/**
	 * Returns true when at least one activity matches the bare action with the default category;
	 * it returns false on an empty result.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list =
			packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * The Close button has a null listener, so pressing it only dismisses the alert.
	 */
	public static void showMessageWindow(Context mContext, String title, String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
		alertBuilder.setMessage(message)
		.setTitle(title);
		alertBuilder.setNegativeButton("Close", null);
		alertBuilder.show();
	}
	
	/**
	 * The arrow buttons are refreshed only in the layout without the side list. Button 02 is
	 * visible below the last index and button 03 above index 0; for example, with 5 articles at
	 * index 4, button 02 is hidden and button 03 is shown.
	 */
	public void updateButtonState() {
		if (findViewById(R.id.SectionAllCont) == null) {
			findViewById(R.id.ImageButton02_NewsArticleMain).setVisibility(_section.getIndexOfArticle(_currentArticle) < _section.getTotalArticleCount()-1 ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.ImageButton03_NewsArticleMain).setVisibility(_section.getIndexOfArticle(_currentArticle) > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Cancels and purges _timer only when one exists; the field is kept afterwards.
	 */
	private void resetTimer(){
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
		}
	}

	/**
	 * A pending list rebuild is cancelled when the activity stops, so its result is not applied to
	 * a screen that is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		resetTimer();
		if(updateListAdapter!=null){
			updateListAdapter.cancel(true);
		}
	}
	/**
	 * Builds a new list adapter off the UI thread and then installs it on the UI thread,
	 * highlighting whatever article is current at the moment it finishes.
	 */
	class UpdateListAdapter extends AsyncTask<Void, Void, NewsSectionListAdapter>{

		@Override
		protected NewsSectionListAdapter doInBackground(Void... params) {
			return getListGridAdapter();
		}
		@Override
		protected void onPostExecute(NewsSectionListAdapter result) {
			super.onPostExecute(result);
			// A cancelled task delivers no result, so this check guards against applying an
			// adapter after a newer rebuild or onStop has cancelled the task.
			if(!isCancelled())
				setListAdapterAndShowSelected(_currentArticle, result);
		}
	}
}
