/*
 * Opens a configured component's URL in an installed app, an outside handler, or an in-app web
 * screen. The constructor reads the property plist once. It takes either a single URL with a
 * confirmation message, or a list of URL descriptions from which it keeps one entry that an
 * installed activity can open, and it derives the external and prompt flags from that entry.
 * startComponentView later acts on this state: when isAppExists finds a handler it asks the user
 * before leaving the app, otherwise it opens the URL outside or inside the app, sometimes behind a
 * confirmation prompt. When no URL is set, it builds one from a base URL and the authenticated
 * member ID.
 */
package direct.web.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.lancher.IndirectComponent;
import zalnorix.bll.target.TargetFactory;
import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

public class WebBaseComponent extends IndirectComponent {
	/**
	 * Raw URL-descriptions object; getUrlDict treats it as an Array whose items are Dicts, each
	 * carrying a "url" string.
	 */
	private PListObject urlDict;

	private String kMOBLComponentURL = "MOBL-ComponentURL";
	private String kMOBLComponentURLDescriptions = "MOBL-ComponentURLDescriptions";
	private String kLaunchConfirmationMessage = "Launch Confirmation Message";
	/**
	 * Entry picked by getUrlDict; if it stays null, componentUrl stays empty and
	 * startComponentView falls through to the base-URL branch.
	 */
	private Dict urlDictItem;
	private String kForceExternal = "force-external";
	/**
	 * Starts empty so the length checks in isAppExists and startComponentView hold before a URL is
	 * known.
	 */
	private String componentUrl ="";
	private String confirmMessage;
	private boolean forceExternal = false;
	private boolean showPrompt = false;
	
	public WebBaseComponent(Context context, String componentName,PList properyPlist) {
		super(context, componentName, properyPlist);
		// Whether the root Dict has the descriptions key decides between the single-URL form and
		// the list form.
		Dict dict = (Dict)properyPlist.getRootElement();
		urlDict = dict.getConfigurationObject(kMOBLComponentURLDescriptions);
		// Single-URL form: both flags stay false, so the URL opens internally unless isAppExists
		// finds a handler for it.
		if (urlDict == null) {
			componentUrl = getProperyValueString(kMOBLComponentURL);
			confirmMessage = getProperyValueString(kLaunchConfirmationMessage);
			showPrompt = false;
			forceExternal = false;
		} 
		else {
			getUrlDict();
			if (urlDictItem != null) {
				// The chosen entry must hold a "url" string; "confirm-message" is optional and
				// leaves confirmMessage null when absent.
				componentUrl = (((zalnorix.xml.plist.domain.String)urlDictItem.getConfiguration("url"))).getValue();
				zalnorix.xml.plist.domain.String confirmMessageObject = (zalnorix.xml.plist.domain.String)urlDictItem.getConfiguration("confirm-message");
				if (confirmMessageObject != null)
					confirmMessage = confirmMessageObject.getValue();
				PListObject oForseClose = urlDictItem.getConfigurationObject(kForceExternal);
				if (oForseClose != null && oForseClose instanceof True){
					forceExternal = true;
				}
				else if (componentUrl.startsWith("http://") || componentUrl.startsWith("https://")){
					forceExternal = false;
				}
				else{
					forceExternal = true;
				}
				// showPrompt copies forceExternal, so list entries that open internally do so
				// without a prompt.
				showPrompt = forceExternal;
			}
		}
		
		isDirectComponent = true;
	}

	private void getUrlDict(){
		Array plistArrayContent= (Array)urlDict;
		int i=0;
		for (i = 0 ; i < plistArrayContent.size() ; i++) 
		{
			// Accepts the first entry of any scheme that some installed activity resolves; every
			// entry must be a Dict with a "url" string or the casts fail.
			if (isPackageExists(((zalnorix.xml.plist.domain.String)((Dict)plistArrayContent.get(i)).getConfiguration("url")).getValue()))
			{
				urlDictItem =((Dict)plistArrayContent.get(i));
				break;				
			}
		}		
		if (urlDictItem == null){
			for (i = 0 ; i < plistArrayContent.size() ; i++) 
			{
				String url = ((zalnorix.xml.plist.domain.String)((Dict)plistArrayContent.get(i)).getConfiguration("url")).getValue();
				if (!url.startsWith("http://") && !url.startsWith("https://") && isPackageExists(url)){
					urlDictItem =((Dict)plistArrayContent.get(i));
					Log.v("urlDictItem", urlDictItem+"");
					break;
				}
			}
			
		}
	}
	
	/**
	 * Returns true when at least one activity answers an ACTION_VIEW intent for the URI, found
	 * with queryIntentActivities and no flags.
	 */
	public boolean isPackageExists(String urlSceme)
	{
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.setData(Uri.parse(urlSceme));
		PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(httpIntent, 0);
		if (activities.size() > 0)
		{
			return true;
		}
		else{
			return false;				
		}
	}
	
	/**
	 * Market URLs count as present when getPackageInfo finds the package and no
	 * NameNotFoundException is thrown; other non-web schemes count when an activity resolves them;
	 * web and empty URLs always give false.
	 */
	public boolean isAppExists() {
		boolean app_installed=false;
		if (componentUrl.length() > 0 && componentUrl.startsWith("market")){
			// strip the "market://details?id=" prefix to get the package name
			String packageName = componentUrl.substring(20, componentUrl.length());
			PackageManager packageManager = mContext.getPackageManager();
			try{
				packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			}
			catch (PackageManager.NameNotFoundException e){
				app_installed = false;
			}
			
		}
		else if (componentUrl.length() > 0 && !componentUrl.startsWith("http://") && !componentUrl.startsWith("https://")){
			Intent httpIntent = new Intent(Intent.ACTION_VIEW);
			httpIntent.setData(Uri.parse(componentUrl));
			PackageManager packageManager = mContext.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(httpIntent, 0);
			if (activities.size() > 0)
			{
				app_installed = true;				
			}
			else{
				app_installed = false;				
			}
		}
		
		return app_installed;
	}
	

	public void startComponentView(final Context context) {
		// Replaces mContext so the dialogs and package queries below use the caller's current
		// context.
		this.mContext = context;
		
		if (componentUrl.length() > 0){
			// A resolvable handler takes priority over forceExternal and the confirmation message.
			if (isAppExists()){
				showDialogGetPlayStoreApplication(context);
			}
			else if (forceExternal){
				// The prompt appears only for a non-empty message; otherwise the launch happens at
				// once.
				if(confirmMessage != null && confirmMessage.length() > 0){
					DialogHelper.showPromptAlert(context, "", confirmMessage, new View.OnClickListener() {
						public void onClick(View v) {
							startexternalWebView(context);
						}
					});
				}
				else {
					startexternalWebView(context);
				}
			}
			else if(!showPrompt){
				startInternalWebView(context, componentUrl, UniqueID);
			}
			else{
				if(confirmMessage != null && confirmMessage.length() > 0){
					DialogHelper.showPromptAlert(context, "", confirmMessage, new View.OnClickListener() {
						public void onClick(View v) {
							startInternalWebView(context, componentUrl, UniqueID);
						}					
					});
				}
				else {
					startInternalWebView(context, componentUrl, UniqueID);
				}
			}
		}
		else if (getProperyValueString("ACEP-BaseURL") != null && getProperyValueString("ACEP-BaseURL").length() > 0 && TargetFactory.getInstance().getTargetAuthenticateDelegat() != null){			
			String memberID = TargetFactory.getInstance().getTargetAuthenticateDelegat().getAuchenticateMamberID();
			if (memberID.length() > 0){
				componentUrl = getProperyValueString("ACEP-BaseURL").replace("%@", memberID);
			}
			// With an empty member ID, componentUrl stays empty whenever it started empty, and
			// nothing opens; a built URL is kept, so later calls take the first branch.
			if (componentUrl.length() > 0){
				startInternalWebView(context, componentUrl, UniqueID);
			}
		}
	}
	
	private void showDialogGetPlayStoreApplication(final Context context){
		 // The message names both this application and componentName; OK launches by scheme, and
		 // Cancel only closes the dialog.
		 final Dialog dialog_sh = new Dialog(mContext, R.style.DialogStyle);
		 dialog_sh.setTitle("Confirm Launch");
		 dialog_sh.setContentView(R.layout.lancher_yes_no_dialog);

		 Button dialog_ok = (Button) dialog_sh.findViewById(R.id.dialog_Button_yes);
		 Button dialog_cancel = (Button) dialog_sh.findViewById(R.id.dialog_Button_no);
		 TextView text = (TextView) dialog_sh.findViewById(R.id.dialog_error_msg);
		 text.setText(String.format("This will leave the %s app, and take you to the %s app. Do you wish to continue?", 
				 ApplicationPDB.getInstance().getApplicationName(), componentName));	
		 text.setGravity(Gravity.CENTER_HORIZONTAL);
		 dialog_ok.setText(R.string.dialog_button_ok);
		 dialog_cancel.setText(R.string.dialog_button_cansel);
		 dialog_ok.setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		if (componentUrl.startsWith("http://") || componentUrl.startsWith("https://"))
		 		{
		 			startExternalWebView(mContext, componentUrl);
					dialog_sh.dismiss();
		 		}
		 		if (!componentUrl.startsWith("market"))
		 		{
		 			Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		 			httpIntent.setData(Uri.parse(componentUrl));
		 			PackageManager packageManager = mContext.getPackageManager();
		 			List<ResolveInfo> activities = packageManager.queryIntentActivities(httpIntent, 0);
		 			if (activities.size() > 0)
		 			{
		 				// Launches the main screen of the first resolving app's package, not the
		 				// URI itself, so the URI data is not passed along.
		 				ResolveInfo inf = activities.get(0);
		 				Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(inf.activityInfo.packageName);
		 				if (LaunchIntent != null)
		 					context.startActivity(LaunchIntent);
		 			}
		 			dialog_sh.dismiss();
		 		}
		 		else
		 		{
		 			// For market URLs, the launch intent comes from the package name that follows
		 			// the 20-character prefix; a null intent just closes the dialog.
		 			Intent LaunchIntent = mContext.getPackageManager().getLaunchIntentForPackage(componentUrl.substring(20, componentUrl.length()));
					if (LaunchIntent != null)
						mContext.startActivity(LaunchIntent);
					dialog_sh.dismiss();								   
				}
		    }
		});
		 dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
		 	public void onClick(View v) {
		 		dialog_sh.cancel();
		    }
		});				 
		 dialog_sh.show();
	}
	
	private void startexternalWebView(final Context context) {
		try{
			if (componentUrl.startsWith("tristar-aoa12://")){
				 Intent httpIntent = new Intent(Intent.ACTION_VIEW);
				 httpIntent.setData(Uri.parse(componentUrl));
				 List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(httpIntent, 0);
				 if (activities.size() > 0)
				 {
					 ResolveInfo inf = activities.get(0);
					 Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage(inf.activityInfo.packageName);
					 context.startActivity(LaunchIntent);
				 }
			}
			else{
				Intent httpIntent = new Intent(Intent.ACTION_VIEW);
				httpIntent.setData(Uri.parse(componentUrl));
				context.startActivity(httpIntent);
			}
		}
		catch(Exception e){
			Toast.makeText(context, "Not valid scame", Toast.LENGTH_LONG).show();
		}				
	}
	
	/**
	 * Sends a plain view intent with no handling of failures; the caller must ensure something can
	 * open the URL.
	 */
	public static void startExternalWebView(Context context, String url) {
		Intent httpIntent = new Intent(Intent.ACTION_VIEW);
		httpIntent.setData(Uri.parse(url));
		context.startActivity(httpIntent);
	}
	
	
	/**
	 * Deletes the files at componentPath, the component's location on disk.
	 */
	public void removeComponent() {
		File componetFile = new File(componentPath);
		Log.v("Remove component", componetFile.getAbsolutePath());
		ApplicationPDB.deleteFiles(componetFile);
	}
	
	/**
	 * Passes the URL as "urlToShow"; context must be an Activity for the transition call to
	 * succeed.
	 */
	public static void startInternalWebView(Context context, String url) {
		Intent httpIntent = new Intent(context, WebComponentActivity.class);
		httpIntent.putExtra("urlToShow", url);
		context.startActivity(httpIntent);
		((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
	}
	
	/**
	 * Same as the two-argument form, and also passes the component ID as "UniqueID" to the web
	 * screen.
	 */
	public static void startInternalWebView(Context context, String url, String componentID) {
		Intent httpIntent = new Intent(context, WebComponentActivity.class);
		httpIntent.putExtra("urlToShow", url);
		httpIntent.putExtra("UniqueID", componentID);
		context.startActivity(httpIntent);
		((Activity) context).overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
	}

}
