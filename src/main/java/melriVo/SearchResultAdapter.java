/*
 * Base list adapter for search results that holds an Android Context and supplies the actions a
 * result row triggers: opening a map, dialing a number and offering to add a contact. Its own
 * adapter methods report no rows and no views, so a subclass must override them to show anything.
 * Map launches are gated by a connectivity check, and failures surface as alert dialogs. The
 * contact dialogs either call addContact or hand the data to ContactManager, whose outcome
 * callbacks are shown through DialogHelper.
 */
package melriVo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import melriVo.controls.ContactManager;
import melriVo.controls.OnContactAdditionListener;

import java.util.ArrayList;

import org.json.JSONObject;

import zalnorix.bll.DialogHelper;

public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Context given at construction. InetAlert builds its dialog from this one, not from the
	 * context passed to startMapActivity, and casts it to FindADoFragmentActivity when asked to
	 * finish.
	 */
	private Context mContext;
	
	public SearchResultAdapter(Context c) {
		this.mContext = c;
	}

	/**
	 * Returns zero, so an adapter of this class alone shows an empty list and its null-returning
	 * getView is not asked for rows.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	
	/**
	 * Shows a cancelable alert with a single OK button. Only finishActivity equal to 1 closes the
	 * host activity, and it does so from the dismiss listener, so the activity ends whether the
	 * dialog is closed by OK or cancelled.
	 */
	protected void InetAlert(String msg, final int finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg)
               .setCancelable(true)
               .setNegativeButton("OK",
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
			       if(finishActivity==1)
			       {
			         ((FindADoFragmentActivity)mContext).finish();
			       } 
			}
		});
        alert.show();
    }
	
	public void startMapActivity(Context _context, String strAddrecc, String strName)
	{
		ConnectivityManager ConMgr = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(ConMgr != null) 
		{
			NetworkInfo netInfo = ConMgr.getActiveNetworkInfo();

			// The map opens only when the active network is reported both available and connected.
			// A null manager or no active network falls through to the connection alert with flag
			// 0, so the current activity stays open.
			if(netInfo != null && netInfo.isConnected() 
					&& ConMgr.getActiveNetworkInfo() != null
					&& ConMgr.getActiveNetworkInfo().isAvailable()
					&& ConMgr.getActiveNetworkInfo().isConnected()) 
			{
				Intent mapIntent = new Intent(_context, WizMapActivityV2.class);
				mapIntent.putExtra("address", strAddrecc);
				mapIntent.putExtra("name", strName);
				
				StateManager.saveAddress(_context, strAddrecc);
				
				_context.startActivity(mapIntent);
			}
			else 
			{
				InetAlert("Check your internet connection or try again later!", 0);
			}
		}
		else 
		{
			InetAlert("Check your internet connection or try again later!", 0);
		}
	}
	
	public void startDialActivity(Context _context, String diallNamber)
	{
		try
		{
			// ACTION_DIAL with a tel: URI opens a dialer prefilled with the number rather than
			// placing the call. Any exception raised while building or starting the intent is
			// caught and reported in an error window.
			Intent phoneIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + diallNamber));
			_context.startActivity(Intent.createChooser(phoneIntent, "Phone call..."));
		}
		catch(Exception ex)
		{
			showMessageWindow(_context, "Error", "Your device does not support phone calling");
		}
	}
	
	public void showMessageWindow(Context context, String title, String message)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message).setTitle(title);
		alertBuilder.setNegativeButton("Close", null);
		alertBuilder.show();		
	}
	
	public void showAddContactMessage(Context context, String message,
			DialogInterface.OnClickListener clickListner) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message).setTitle("Add a contact");
		// No has no listener, so it only closes the dialog; Yes runs the caller's listener.
		alertBuilder.setNegativeButton("No", null);
		alertBuilder.setPositiveButton("Yes", clickListner);
		alertBuilder.show();
	}

	public void showAddContactMessage(Context context, String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message).setTitle("Add a contact");
		alertBuilder.setNegativeButton("No", null);
		// Yes calls addContact, which does nothing in this class, so this overload has an effect
		// only in a subclass that overrides addContact.
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addContact();
					}
				});
		alertBuilder.show();
	}

	public static void showAddContactMessage(final Context context, String message, final ArrayList <String> info) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message).setTitle("Add a contact");
		alertBuilder.setNegativeButton("No", null);
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The whole info list goes to ContactManager. Each of its three outcomes (added,
				// already present, failed) is reported in its own message window with a matching
				// title.
				ContactManager.addContact(context, info, new OnContactAdditionListener() {
					@Override
					public void onSuccess(String msg) {
						DialogHelper.ShowMessageWindow(context,	"Add a contact", msg);
					}
					@Override
					public void onExist(String msg){
						DialogHelper.ShowMessageWindow(context,	"Warning", msg);
					}
					@Override
					public void onErorr(String msg) {
						DialogHelper.ShowMessageWindow(context,	"Error", msg);
					}
				});
			}
		});
		alertBuilder.show();
	}
	
	public static void showAddContactMessage(final Context context, String message, final JSONObject info) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setMessage(message).setTitle("Add a contact");
		alertBuilder.setNegativeButton("No", null);
		alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Same flow as the list overload, but the result's JSON object is passed to
				// ContactManager instead.
				ContactManager.addContact(context,	info, new OnContactAdditionListener() {
					@Override
					public void onSuccess(String msg) {
						DialogHelper.ShowMessageWindow(context, "Add a contact", msg	);
					}
					@Override
					public void onExist(String msg){
						DialogHelper.ShowMessageWindow(context, "Warning",	msg);
					}
					@Override
					public void onErorr(String msg) {
						DialogHelper.ShowMessageWindow(context,	"Error", msg);
					}
				});
			}
		});
		alertBuilder.show();
	}
	
	public void addContact() {
	}

}
