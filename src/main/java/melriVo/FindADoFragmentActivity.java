/*
 * Hosts the practitioner search screen and the dialogs its fragments use. onCreate stores the
 * activity and its cache directory in static fields, points RequestBuilder.serviceHost at the
 * active server URL from the configuration, and adds a FindADoSearchFragment only on a fresh
 * start. Static getContext and closeScreen give other code access to the most recently created
 * instance. Pick-list dialogs are built from JSON objects and report the user's choice by setting
 * a JSONObject with "selectedKey" and "selectedVal" as the tag of the target view. The isDestroyed
 * flag, set in onDestroy, keeps InetAlert and the five-argument showDialogList from showing a
 * dialog after destruction.
 */
package melriVo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import melriVo.controls.FinAdo_Manager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;

public class FindADoFragmentActivity extends BaseAppletFragmentActivity {

	static final int PROGRESS_DLG_ID = 101;
	/**
	 * Holds the last instance that ran onCreate; closeScreen casts it back to this activity type
	 * to finish it.
	 */
	static Context mContext;
	public static File CacheDir = null;
	/**
	 * Callback for the six-argument showDialogList; it receives the literal name "selectedKey" and
	 * the JSON key of the chosen entry.
	 */
	public interface OnChengedSettings{

		void stateChenged(String key, String selectedVal);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.findado_fragment_layout);
		
		// Cleared on every creation so dialogs can be shown again until onDestroy sets it.
		isDestroyed = false;
		
		mContext = this;
		CacheDir = getCacheDir();
		// Set before the first fragment is added, so the static host is already in place when the
		// search screen starts.
		RequestBuilder.serviceHost = ConfigFactory.getInstance(mContext).getWebServerVectorByName("findapractitioner").getActiveServer().getUrl();
		// With saved state, the fragment manager restores the existing fragment, and adding
		// another would stack a second one in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mainFragmentContainer, new FindADoSearchFragment()).commit();
		}
	}
	static public Context getContext(){
		return mContext;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets re-apply the screen configuration and background after rotation or another
		// configuration change.
		if (isTablet()) {
		FinAdo_Manager.getInstance(mContext).setConfigAccordingScreen(this);
		findViewById(R.id.mainFragmentContainer).setBackgroundDrawable(getResources().getDrawable(R.drawable.findado_background_aoa));
	}
	
	}
	/**
	 * Ignores its argument and hides the keyboard for whichever view currently has focus; does
	 * nothing when no view has focus.
	 */
	public void hideVirtualKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		View v = getCurrentFocus();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Shows the given text as the message. A finishActivity of 1 finishes the activity on dismiss;
	 * any other value leaves it open. The dismiss listener runs for the OK button and also for
	 * back or outside touches, since the dialog is cancelable.
	 */
	public void InetAlert(Context mContext, String url, final int finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext );
		builder.setMessage(url)
		       .setCancelable(true)
		       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                
		           }
		       });
		AlertDialog alert = builder.create();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (finishActivity == 1) {
					FindADoFragmentActivity.this.finish();
					
				}
				
			}
		});
		// A dialog cannot be attached to the window of an activity that has already been
		// destroyed.
		if(!isDestroyed) alert.show();
	}
	
	
	boolean isDestroyed;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}
	
	/**
	 * Created lazily on the first showProgress and reused by later calls.
	 */
	private ProgressDialog progress;
	
	public void showProgress(){

		if(progress == null){
			progress = new ProgressDialog(this);
			progress.setMessage("Loading...");
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		}
		progress.show();
	}
	public void hideProgress(){
		// hide keeps the dialog object for reuse, whereas dismiss would release it.
		if(progress !=null) progress.hide();
	
	}
	
	/**
	 * The JSON maps keys to display names. Names are sorted for display, reverse-mapped to their
	 * keys, and defVal is placed first, mapped to defKey. Example:
	 * {"CA":"California","AL":"Alabama"} with defVal "Select" gives items Select, Alabama,
	 * California. Choosing Alabama sets the text to "Alabama" and the tag to
	 * {"selectedKey":"AL","selectedVal":"Alabama"}.
	 */
	public void showDialogList(final View editText, JSONObject json, String titleMSG,String defVal, String defKey) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		HashMap<String, String> statesM = new HashMap<String, String>();
		java.util.List<String> list = new ArrayList<String>();
		
		if (json != null) {
			try {
				JSONArray states_name = json.names();

				if (states_name != null) {
					for (int i = 0; i < states_name.length(); i++) {
						String string = json.getString(states_name.getString(i));
						// Keyed by display name, so when two keys share a name the later key
						// overwrites the earlier one and only one entry is listed.
						statesM.put(string, states_name.getString(i));
						
						// Only writes log lines for entries at positions 168 and 173; the list is
						// not changed.
						if(i==168||i==173)
						{
							Log.i("Country:"+i, string);
							try {
								Log.i("Country:d"+i, URLDecoder.decode(string, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							try {
								Log.i("Country:e"+i, URLEncoder.encode(string, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
						}
						
						
						
					}

				}
				// Not reached if a JSONException is thrown earlier, so the list stays empty and
				// only the default item is offered.
				list = new ArrayList<String>(statesM.keySet());
				// A Collator gives locale-aware ordering instead of raw character-code order.
				Collator collator = Collator.getInstance(Locale.US);
				Collections.sort(list, collator);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The default item is always at index 0, even when json is null.
		list.add(0, defVal);
		// If defVal equals one of the JSON names, its key is replaced by defKey and that name
		// appears twice in the list.
		statesM.put(defVal, defKey);

		final String[] values = new String[list.size()];
		list.toArray(values);
		
		DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogArg, int which) {
				// Index 0 is the default item; it clears the text and stores empty strings in the
				// tag instead of defKey.
				if (which != 0) {
					((EditText) editText).setText(values[which]);
					JSONObject json = new JSONObject();
					try {
						json.put("selectedKey",statesM.get(values[which]));
						json.put("selectedVal",values[which]);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editText.setTag(json);
				}else{
					((EditText) editText).setText("");
					JSONObject json = new JSONObject();
					try {
						json.put("selectedKey", "");
						json.put("selectedVal", "");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editText.setTag(json);
				}
					dialogArg.dismiss();
			}
		};
		
		builder.setTitle(titleMSG)
		   .setItems(values, onItemClickListener)
		   .create();
		final AlertDialog alert = builder.create();
		// Fast scrolling helps with long lists such as countries.
		alert.getListView().setFastScrollEnabled(true);		
		if(!isDestroyed) alert.show();
	}

	public static void closeScreen() {
		if(mContext!=null){
			((FindADoFragmentActivity)mContext).finish();
		}
	}

	/**
	 * Anything that is not flagged as a phone counts as a tablet.
	 */
	public static boolean isTablet(){
		return !ApplicationPDB.getInstance().isPohone();
	}
	
	/**
	 * Same as the five-argument form, but it also notifies the listener after the tag is set, and
	 * it shows the dialog without checking isDestroyed.
	 */
	public void showDialogList(final View editText, JSONObject json, String titleMSG,String defVal, String defKey, final OnChengedSettings onChengedSettings) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		HashMap<String, String> statesM = new HashMap<String, String>();
		java.util.List<String> list = new ArrayList<String>();
		
		if (json != null) {
			try {
				JSONArray states_name = json.names();

				if (states_name != null) {
					for (int i = 0; i < states_name.length(); i++) {
						String string = json.getString(states_name.getString(i));
						statesM.put(string, states_name.getString(i));
						
						if(i==168||i==173)
						{
							Log.i("Country:"+i, string);
							try {
								Log.i("Country:d"+i, URLDecoder.decode(string, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							try {
								Log.i("Country:e"+i, URLEncoder.encode(string, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
						}
						
						
						
					}

				}
				list = new ArrayList<String>(statesM.keySet());
				Collator collator = Collator.getInstance(Locale.US);
				Collections.sort(list, collator);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		list.add(0, defVal);
		statesM.put(defVal, defKey);

		final String[] values = new String[list.size()];
		list.toArray(values);
		
		DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogArg, int which) {
				if (which != 0) {
					((EditText) editText).setText(values[which]);
					JSONObject json = new JSONObject();
					try {
						json.put("selectedKey",statesM.get(values[which]));
						json.put("selectedVal",values[which]);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editText.setTag(json);
				}else{
					((EditText) editText).setText("");
					JSONObject json = new JSONObject();
					try {
						json.put("selectedKey", "");
						json.put("selectedVal", "");
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editText.setTag(json);
				}
				// For index 0 this passes defKey (the value stored for defVal), while the tag just
				// written holds an empty string.
				if(onChengedSettings!=null) onChengedSettings.stateChenged("selectedKey", statesM.get(values[which]));
					dialogArg.dismiss();
			}
		};
		
		builder.setTitle(titleMSG)
		   .setItems(values, onItemClickListener)
		   .create();
		final AlertDialog alert = builder.create();
		alert.getListView().setFastScrollEnabled(true);		
		alert.show();
	}
}
