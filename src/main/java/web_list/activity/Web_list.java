/*
 * Shows a list of entries described by a JSON document and opens the entry a user taps. onCreate
 * fetches the JSON from the URL held by Web_list_Manager when online, checks its minAppVersion and
 * caches it, falling back to the cached file on request errors or when offline. Every path reports
 * to the json_exist handler, which either shows an error and closes the screen (what -3) or builds
 * the list from data stored in the Web_list_Manager singleton. Taps go through
 * differentiate_content, which opens an HTML view, a PDF viewer or a web page; RESULT_OK from the
 * HTML or PDF screen finishes this one too. fetchImage and downloadImage load bitmaps on a
 * two-thread pool through a file cache.
 */
package web_list.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import direct.web.component.WebComponentActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

import web_list.bll.Web_list_Manager;
import web_list.controll.MyAdapter;
import web_list.controll.RowItem;

public class Web_list extends PoppedActivity {
	
	private ListView list;
	/**
	 * Read from the "UniqueID" intent extra when present; stays null otherwise.
	 */
	private String UniqueID;
	/**
	 * Created in onCreate; json_exist dismisses it on every message, so no message may arrive
	 * before onCreate has run.
	 */
	private ProgressDialog dialogprogress = null;
	/**
	 * The "appimages" cache folder under the manager's component path, set in onCreate;
	 * downloadImage needs it non-null.
	 */
	File folderToSave;
	/**
	 * Two core threads, so a third image request queues until a download finishes.
	 */
	private ExecutorService executorActive = Executors.newScheduledThreadPool(2);
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * when network callbacks send from elsewhere. Any what other than -3 (0 from the loaders, 1
	 * from onStart) builds the list.
	 */
	private Handler json_exist = new Handler(){
		public void handleMessage(final Message msg) {
			dialogprogress.dismiss();
			// Closing the error window finishes the activity, so a list for a newer app version is
			// never shown.
			if(msg.what == -3) DialogHelper.showErrorWindow(getString(R.string.dialog_title_error), Web_list.this.getString(R.string.error_msg_downgrade), Web_list.this, new Handler() {
	   					@Override
	   					public void handleMessage(Message msg) {
	   						Web_list.this.finish();
	   					}
	   				});			
			else {
				// Rows come from the manager, so setWeblist or the cached file must be in place
				// before a non -3 message is sent.
				final ArrayList<RowItem> butts = Web_list_Manager.getInstance(Web_list.this).getAllArrayTitlesIcon();
				// list divider for the aoa brand
				if(ApplicationPDB.getInstance().getBrandName().equals("aoa") && Web_list_Manager.getInstance(Web_list.this).getListMode()!=1){
					
				    // A transparent 15 px divider and 15 px left, top and right margins apply only
				    // for the "aoa" brand outside list mode 1.
				    list.setDivider(new ColorDrawable(0));  
				    list.setDividerHeight(15);
				    RelativeLayout.LayoutParams lp =  
				      (RelativeLayout.LayoutParams)list.getLayoutParams();  
				        
				    lp.setMargins(15, 15, 15, 0);  
				}
				 
				list.setAdapter(new MyAdapter(Web_list.this, butts,""));
	
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
					{
						//check if the item is goup or not.
						
						if(!butts.get(position).getType().equals("3"))
						{
							// The title comes from the row view's tag, while the parent is looked
							// up by position; a null parent means a top-level entry.
							RowItem item = (RowItem) view.getTag();
							RowItem parentItem = Web_list_Manager.getInstance(view.getContext()).getParentForItem(position);
							differentiate_content(item.getTitle(), parentItem);
						}
					}
				});
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 allowCastomTitle = false;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_list_main);
		ApplicationPDB.configActivity(this);
		// Extras may be null when the activity is started without any.
		if(getIntent().getExtras()!=null){
		if(getIntent().getExtras().containsKey("UniqueID")) 
			UniqueID = getIntent().getExtras().getString("UniqueID");
		}
		Web_list_Manager.getInstance(this);
		Web_list_Manager.getInstance(Web_list.this).setConfigs(Web_list.this);
		folderToSave = new File(Web_list_Manager.getInstance(this).getComponentPath() , "appimages");
		list = (ListView) findViewById(R.id.web_list_container);
		dialogprogress = new ProgressDialog(Web_list.this);
		// Not cancelable, so only json_exist or dismissProgress closes it.
		dialogprogress.setCancelable(false);
		// the search key is consumed while the dialog is shown
		dialogprogress.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
		            return true; // Pretend we processed it
		        }

		        return false; // Any other keys are still processed as normal
		    }
		});

		findViewById(R.id.ImageButtonLibrary).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Web_list.this.finish();
				
			}
		});
		// With a "title_contents" extra nothing is fetched here; onStart builds the list from JSON
		// the manager already holds.
		if(getIntent().getExtras()==null || !getIntent().getExtras().containsKey("title_contents"))
		{
			
			HttpUriRequest request = new HttpGet(Web_list_Manager.getInstance(this).getUrl());
			if(isOnline(Web_list.this)){
				dialogprogress.show();
				dialogprogress.setMessage(getString(R.string.dialog_loading));
				ClientServerFactory clientServerFactory = new ClientServerFactory();
				clientServerFactory.sendRequest(request, new ResponseListener() {
					
					@Override
				public void onResponseReceivedSuccess(InputStream response) {
					
						// If reading fails, result stays "" and new JSONObject("") throws, so
						// weblist stays null and the cached-file fallback runs.
						String result = "";
						try {
							result = ClientServerFactory.getJsonFromInputStream(response);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
		                Log.i("result:weblist", result);
		                JSONObject weblist = null;
		                try {
		                	weblist = new JSONObject(result);
		                } catch (JSONException e){
		                e.printStackTrace();
		                }
		                if (weblist == null){
		                	// Called directly, so the fallback runs on the same thread as this
		                	// callback.
		                	onResponseReceivedError("Bad requast");
		                	
		                }
		                else {
			                try {
			                	if (weblist.has("splitViewButtonTitle"))
			                	{
			                		Web_list_Manager.getInstance(Web_list.this).setSplitViewButtonTitle(weblist.getString("splitViewButtonTitle"));
			                	}
			                	// A list for a newer app is neither kept nor shown: message -3, as on the
			                	// fallback path.
			                	boolean isVersionValid = Web_list_Manager.getInstance(Web_list.this).isVersionValid(Web_list.this, weblist.getString("minAppVersion"));
								if (isVersionValid)
	                            Web_list_Manager.getInstance(Web_list.this).rewriteJsonFile(result);
								else {
									json_exist.sendEmptyMessage(-3);
									return;
								}
												

							} catch (Exception e) {
								// An exception here, such as a missing "minAppVersion" key, is
								// only logged; the code then falls through to setWeblist and
								// message 0 without rewriting the cached file.
								e.printStackTrace();
							}
						
			                 // Stored in the manager so the handler can build rows from it.
			                 Web_list_Manager.getInstance(Web_list.this).setWeblist(weblist);
		                     json_exist.sendEmptyMessage(0);
		                    }
				}
				
				@Override
				public void onResponseReceivedError(String errorMessage) {
					// Offline fallback: message -3 if the cached file's minAppVersion fails the
					// check, 0 otherwise. With no cached file only the progress dialog is dismissed.
					JSONObject weblist = Web_list_Manager.getInstance(Web_list.this).readJsonfromFile();
					if (weblist == null) dismissProgress();
	        		if(weblist !=null)  {
	        			try {
	                    	if (weblist.has("splitViewButtonTitle"))
	                    	{
	                    		Web_list_Manager.getInstance(Web_list.this).setSplitViewButtonTitle(weblist.getString("splitViewButtonTitle"));
	                    	}
	                    	boolean isVersionValid = Web_list_Manager.getInstance(Web_list.this).isVersionValid(Web_list.this, weblist.getString("minAppVersion"));
							if (isVersionValid)
	                    		json_exist.sendEmptyMessage(0);
	                    	else
	                    		json_exist.sendEmptyMessage(-3);
	                    
	                    } catch (Exception e) {
							e.printStackTrace();
							// A cached file without "minAppVersion" only closes the dialog; no
							// list is built.
							dismissProgress();
						}
	        			
	        		}
						
				}
            });
			} else {
				// Offline, the dialog was never shown in this branch; the guard covers a dialog
				// left showing.
				if (dialogprogress != null && dialogprogress.isShowing())
					dialogprogress.hide();

				// With no cached file no message is sent, so the list stays empty and no error
				// appears.
				JSONObject weblist = Web_list_Manager.getInstance(this).readJsonfromFile();
		        if(weblist !=null)
		            json_exist.sendEmptyMessage(0);
			}
		} 
	}
	
	@Override
    protected void onStart() {
        super.onStart();

        // onStart also runs each time the activity returns to the foreground, so with
        // "title_contents" present the list is rebuilt on every start while the manager holds
        // JSON.
        if (Web_list_Manager.getInstance(this).getWebJson() != null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("title_contents")) {
            Message message = new Message();
            message.what = 1;
            message.obj = getIntent().getExtras().getString("title_contents");
            json_exist.sendMessage(message);
        }
	}
	
	private void dismissProgress() {
		// Posted to the handler so the dialog is dismissed on the UI thread when called from a
		// network callback.
		json_exist.post(new Runnable() {
			@Override
			public void run() {
				dialogprogress.dismiss();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the manager's configuration for the new device configuration.
		Web_list_Manager.getInstance(Web_list.this).setConfigs(this);

	}

	// check what does this content type.
	private void differentiate_content(String title_text, RowItem parentItem) {
		// For a child row the parent's object is found by title first, then the child is looked up
		// by title inside it.
		JSONObject jsonObject = null;
		if (null!=parentItem)
			jsonObject = Web_list_Manager.getInstance(this).getJsonObjetByTitle(Web_list_Manager.getInstance(this).getJsonObjetByTitle(parentItem.getTitle()) , title_text);
		else
			jsonObject = Web_list_Manager.getInstance(this).getJsonObjetByTitle(title_text);
		// An unknown title opens nothing.
		if (jsonObject==null)
			return;
		try {
			// Type 0 opens the HTML view; request code 5555 is matched in onActivityResult.
			if (jsonObject.getInt("type") == 0) {

				Intent intent = new Intent(this, Web_Html_View.class);
				intent.putExtra("title", title_text);
				Log.v("title", title_text + "");
				startActivityForResult(intent, 5555);
			} else if (jsonObject.getInt("type") == 1) {
				String url = jsonObject.getString("href");
				// Uses the manager's own connectivity check, not the static isOnline below.
				if (Web_list_Manager.getInstance(this).isOnline()) {
					// The suffix test is case-sensitive: "guide.pdf" opens the PDF viewer,
					// "guide.PDF" opens the web component.
					if (url.endsWith(".pdf")) {
						Intent pdfClient = new Intent(this,
								PdfViewActivity.class);
						pdfClient.setDataAndType(Uri.parse(url.toString()),
								"jreader/pdf");
						pdfClient.putExtra("url", url.toString());
						pdfClient.putExtra("title", title_text);
						pdfClient.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						pdfClient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Request code 1234566 is matched in onActivityResult.
						startActivityForResult(pdfClient, 1234566);
					} else {
						Intent health = new Intent(this,
								WebComponentActivity.class);
						health.putExtra("urlToShow", url);
						Log.v("URL", url);
						startActivity(health);
					}
				} else {
					// Offline, a type 1 entry shows an error and opens nothing.
					DialogHelper.showMessageError(this,
							getString(R.string.dialog_title_error),
							getString(R.string.error_connection));
				}
			} else {
				// Types other than 0 and 1 open nothing.
				jsonObject.getInt("type");
			}

		} catch (Exception e) {
			// A missing "type" or "href" key throws JSONException, which is logged; nothing opens.
			e.printStackTrace();
		}
	}
	/**
	 * True only when an active network exists and reports connected.
	 */
	public static boolean isOnline(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            Log.v("status", "ONLINE");
            return true;
        } else {
            Log.v("status", "OFFLINE");
            return false;
        }
    }
	    /**
	     * Returns a bitmap from the file cache or the network, or null when decoding, the URL or
	     * memory fails.
	     */
	    public Bitmap downloadImage(String URL){
	    	Bitmap bmImg = null;
			URL myUrl = null;
			HttpURLConnection connection = null;
			BufferedInputStream buf = null;
			
				try {
					
					if(!folderToSave.exists()) 
						folderToSave.mkdir(); 
					
					// The cache file name is the decimal String.hashCode of the URL and may be
					// negative, e.g. "-12345".
					String fileName = String.valueOf(URL.hashCode()); 
					File imageFile = new File(folderToSave , fileName);
					
					//first is image exists in our host memory?
					boolean isFileExists = imageFile.exists();
					// A cache hit decodes from disk and opens no connection.
					if (isFileExists){
						
						Log.e("EXIST", "file in sc memory");
						
						try {
							bmImg = BitmapFactory.decodeFile(imageFile.getAbsolutePath() , null);
						} catch (OutOfMemoryError e) {
							// On this path buf and connection are still null, so these checks do
							// nothing.
							if(null != buf) {
								try {
									buf.close();
								} catch (IOException e1) {}
							}
			        		if(null != connection) {
			        			connection.disconnect();
			        		}

							Log.w("IMAGE", "Out of memory!!!");
						}
						// Null if the cached file cannot be decoded or memory runs out.
						return bmImg;
					} else{
					
						myUrl = new URL(URL);
						connection = (HttpURLConnection) myUrl.openConnection();
						connection.setDoInput(true);
						connection.setRequestProperty("Connection", "Keep-Alive");
						connection.connect();
						
						buf = new BufferedInputStream(connection.getInputStream(),8192);
						try {
							bmImg = BitmapFactory.decodeStream(buf);
							// A stream that does not decode saves nothing, so the next call
							// downloads again.
							if (bmImg != null) {
							// out file for saving.
							OutputStream output = new FileOutputStream(imageFile);
							try {
							// PNG is lossless, so the quality argument 90 has no effect.
							bmImg.compress(Bitmap.CompressFormat.PNG, 90, output);
							Log.e("Download", "file was downloaded");
							output.flush();
							} finally {
        					output.close();
							}
							}
							buf.close();
							connection.disconnect();
							
						} catch (OutOfMemoryError e) {
							if(null != buf) {
								try {
									buf.close();
								} catch (IOException e1) {}
							}
			        		if(null != connection) {
			        			connection.disconnect();
			        		}

							Log.w("IMAGE", "Out of memory!!!");
							return null;
						}
						return bmImg;
					}
				} catch (MalformedURLException e) {
					Log.e("IMAGE", "Url parsing was failed: " + URL);
				} catch (IOException e) {
					Log.d("IMAGE", URL+" does not exists");
				} catch (OutOfMemoryError e) {
					Log.w("IMAGE", "Out of memory!!!");
					return null;
				} finally {
					// Runs on every exit, including the early returns above.
					if(null != buf) {
						try {
							buf.close();
						} catch (IOException ignored) {}
					}
	        		if(null != connection) {
	        			connection.disconnect();
	        		}

				}
			return bmImg;
		}
	    /**
	     * Loads the image off the UI thread and sets it on imageView when a bitmap arrives.
	     */
	    public void fetchImage(final String imageUrl, final ImageView imageView)
	    {
	    		if (imageUrl == null || imageView == null) { return; }
					
				// Bound to the calling thread's Looper, so fetchImage must be called from a thread
				// that has one, such as the UI thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						Bitmap image = (Bitmap) message.obj;
						imageView.setImageBitmap(image);
					}
				};
	
				// thread for run loading
				executorActive.execute(new Runnable() {
	
					@Override
					public void run() {
						// download data
						Bitmap image = downloadImage(imageUrl);
						// A failed download leaves imageView unchanged.
						if (image != null) {
							Message message = handler.obtainMessage(1, image);
							handler.sendMessage(message);
						}
					}
	
				});
						
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// RESULT_OK from the PDF viewer or the HTML view finishes this list as well; any other
	    	// result keeps it open.
	    	if(requestCode == 1234566)
     			if(resultCode == Activity.RESULT_OK)
     			{
     				this.finish();
     			}
	            
	    	if(requestCode == 5555)
     			if(resultCode == Activity.RESULT_OK)
     			{
     				this.finish();
     			}
	    }
}
