/*
 * Represents a component, described by a supplied Info.plist, that shows no view of its own.
 * Instead it forwards to the target DirectComponent found by targetComponentID and passes itself
 * along. Construction stores the plist, reads the minimum target version, the URL hosts and a
 * section flag, and sets licence file paths for components outside "components/". Before a start,
 * getReasoneLocked checks the signatures, the target version and the licence state. verify handles
 * expiry and then walks the licence, disclaimer and terms dialogs, whose buttons report 0 or 1
 * through componentVerify.
 */
package zalnorix.bll.lancher;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pelsaTra.vReader.pelsaTra_2;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.LancherTabActivity;
import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;

public class IndirectComponent extends Component {
	/**
	 * Hosts come from the PDAV-URLHosts array. isComponentBaseonUrl matches a url against them
	 * only by exact string equality.
	 */
	private ArrayList<String> pdaUrlHosts;
	/**
	 * Created lazily by getComponentLicense. clearLicenes drops it, so the next call builds a new
	 * one.
	 */
	private ComponetLicense cLicense = null;
	/**
	 * This is the lowest target componentVersion accepted. A target below it is locked by
	 * isComponentLockedByVersion.
	 */
	public int componentMinVersion = 1;
	private boolean vReader_SectionsCanAllBeClosed = true;

	private String kComponentParentMinVersion = "PDAV-MinimumVersion";
	private String kPDAVURLHosts = "PDAV-URLHosts";
	private String kSectionsCanAllBeClosed = "vReader-SectionsCanAllBeClosed";
	public String componentLicensesPath;
	public String componentLicensesSignaturePath;

	public IndirectComponent(Context context, String path, PList plist) {
		super(context, path);
		setProperyPlist(plist);
		getPropertyData();
		// Licence paths are set only for components outside the bundled assets folder and
		// otherwise stay null. For example, UniqueID "abc" gives the licences directory plus
		// "/abc.plist" and "/abc.plist.sig".
		if (!path.startsWith("components/")) {
			componentLicensesPath = ApplicationPDB.getInstance(mContext).getComponenLicenses() + "/" + UniqueID + ".plist";
			componentLicensesSignaturePath = ApplicationPDB.getInstance(mContext).getComponenLicenses() + "/" + UniqueID + ".plist.sig";
		}
	}

	@Override
	protected void getPropertyData() {
		super.getPropertyData();
		if (getProperyPlist() != null) {
			componentMinVersion = getProperyValueInt(kComponentParentMinVersion);
			vReader_SectionsCanAllBeClosed = getProperyValueBoolean(kSectionsCanAllBeClosed);
			pdaUrlHosts = new ArrayList<String>();
			// The root is cast to Dict, so a plist with any other root type throws
			// ClassCastException here.
			PListObject arr = (Dict) getProperyPlist().getRootElement();
			arr = ((Dict) arr).getConfigurationObject(kPDAVURLHosts);
			// A missing or non-array entry leaves the list empty, so no url matches. Each element
			// is cast to the plist String type.
			if (arr != null && arr instanceof Array) {
				Array array = (Array) arr;
				int i = 0;
				while (i < array.size()) {
					String link = ((zalnorix.xml.plist.domain.String) array.get(i)).getValue();
					pdaUrlHosts.add(link);
					i++;
				}
			}
		}
	}

	@Override
	public boolean get_vReader_SectionsCanAllBeClosed() {
		return vReader_SectionsCanAllBeClosed;
	}

	@Override
	public ArrayList<String> getPdaUrlHosts() {
		return pdaUrlHosts;
	}

	@Override
	public boolean isComponentBaseonUrl(String url) {
		// pdaUrlHosts is assigned only when getPropertyData ran with a plist present.
		for (String urlHost : pdaUrlHosts) {
			if (url.equals(urlHost)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void destroyState() {
		pelsaTra_2.destroyInstanceClearCache(componentName);
	}

	public ComponetLicense getComponentLicense() {
		// Pre-installed components never get a licence object and receive null.
		if (!isPreInstalled) {
			if (cLicense == null) {
				cLicense = new ComponetLicense(mContext, componentLicensesPath);
			}
		}
		return cLicense;
	}

	public void clearLicenes() {
		cLicense = null;
	}

	@Override
	public boolean getReasoneLocked(Context mContext) {
		// The cast requires the target to be a DirectComponent. A null target is handled by
		// isComponentLockedByVersion, which then locks.
		DirectComponent target = (DirectComponent)TargetFactory.getInstance().getComponentFactory().getComponetByUID(targetComponentID);
	    
		// Pre-installed components skip every check below and come out unlocked.
		if(!isPreInstalled){
			
			int state=0;
			// Each signature is tried against zalnorix.cert first, then against
			// zalnorix.leaked.cert. Only a negative state from both is an error, and its
			// message code is the negated state, e.g. state -3 shows getError(3).
			state=getComponentLicense().verefySing(ApplicationPDB.getInstance(mContext).GetBasicFilesPath()+"/zalnorix.cert",
					ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID+".plist",
					ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID+".plist.sig");
			if(state<0){
				state=getComponentLicense().verefySing(ApplicationPDB.getInstance(mContext).GetBasicFilesPath()+"/zalnorix.leaked.cert",
						ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID+".plist",
						ApplicationPDB.getInstance(mContext).getComponenLicenses()+"/"+UniqueID+".plist.sig");
			}
			if(state<0){
				flagLocked=true;
				DialogHelper.showMessageError(mContext, mContext.getString(R.string.dialog_title_error), componentName+" "+ApplicationPDB.getInstance(mContext).getError(state*-1));
				return flagLocked;
			}
			
			// check info
			state=getComponentLicense().verefySing(ApplicationPDB.getInstance(mContext).GetBasicFilesPath()+"/zalnorix.cert",
					componentPath+"/"+"Info.plist",
					componentPath+"/"+"Info.plist.sig");
			// The same two-certificate sequence now checks the component's own Info.plist against
			// Info.plist.sig in componentPath.
			if(state<0){
				state=getComponentLicense().verefySing(ApplicationPDB.getInstance(mContext).GetBasicFilesPath()+"/zalnorix.leaked.cert",
						componentPath+"/"+"Info.plist",
						componentPath+"/"+"Info.plist.sig");
			}
			if(state<0){
				flagLocked=true;
				DialogHelper.showMessageError(mContext, mContext.getString(R.string.dialog_title_error), componentName+" "+ApplicationPDB.getInstance(mContext).getError(state*-1));
				return flagLocked;
			}
			

			// This is reached only after both signature checks succeed. A missing target, or one
			// older than componentMinVersion, shows the update dialog with error 1.
			if(isComponentLockedByVersion(target)){
				flagLocked=true;
				DialogHelper.showMessageError(mContext, mContext.getString(R.string.dialog_title_update), ApplicationPDB.getInstance(mContext).getError(1));
				return flagLocked;
			}
			// A true result from isLicened locks the component and shows the expired-licence
			// dialog for this UniqueID.
			if(!isPreInstalled && getComponentLicense().isLicened(UniqueID)){
				flagLocked=true;
				DialogHelper.showDialogLicenesExpiered(mContext, UniqueID);
				return flagLocked;
			}

		}
		// Reached when the component is pre-installed or every check passed. flagLocked is cleared
		// so an earlier lock does not persist.
		flagLocked=false;
		return flagLocked;
	}
	
	@Override
	public boolean isComponentLockedByVersion(DirectComponent target){
		boolean isLocked=false;
		if(target!=null){
			// componentVersion is a decimal string, "0" when the plist lacks it. For example,
			// target "2" with componentMinVersion 3 locks, while "3" does not.
			Integer targetversion=Integer.parseInt(target.componentVersion);
			if(targetversion<componentMinVersion){
				isLocked=true;
			}
		}else{
			isLocked=true;
		}

		return isLocked;
	}
	
	public String getAbout() {
		String pathAbout = componentPath + "/about.html";
		if (new File(pathAbout).exists() == false) {
			return "";
		}
		pathAbout = "file://" + pathAbout;
		return pathAbout;
	}

	@Override
	public String getLicensetext() {
		// An empty result means there is no licence text, and isLicenseAgree then counts the
		// licence as agreed. The same pattern applies to terms and disclaimer below.
		String pathLicensetext = componentPath + "/licensetext.html";
		if (new File(pathLicensetext).exists() == false) {
			return "";
		}
		pathLicensetext = "file://" + pathLicensetext;
		return pathLicensetext;
	}

	@Override
	public String getTos() {
		String pathLicensetext = componentPath + "/tos.html";
		if (new File(pathLicensetext).exists() == false) {
			return "";
		}
		pathLicensetext = "file://" + pathLicensetext;
		return pathLicensetext;
	}

	@Override
	public String getDisclaimer() {
		String pathLicensetext = componentPath + "/disclaimer.html";
		if (new File(pathLicensetext).exists() == false) {
			return "";
		}
		pathLicensetext = "file://" + pathLicensetext;
		return pathLicensetext;
	}

	@Override
	public void setLicenseAgree(boolean value) {
		isLicenseAgree = value;
		// The key is "isLicenseAgree" plus UniqueID, so each component keeps its own answer, and
		// isLicenseAgree reads the same key.
		ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("isLicenseAgree" + UniqueID, value);
	}

	/**
	 * Re-reads the stored answer on each call instead of trusting the field.
	 */
	private boolean isLicenseAgree() {
		if (getLicensetext().length() > 0) {
			isLicenseAgree = ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey("isLicenseAgree" + UniqueID);
		} else {
			isLicenseAgree = true;
		}
		return isLicenseAgree;
	}

	private boolean isTosAgree() {
		if (getTos().length() > 0) {
			isTosAgree = ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey("isTosAgree" + UniqueID);
		} else {
			isTosAgree = true;
		}
		return isTosAgree;
	}

	@Override
	public void setDisclamerAgree(boolean value) {
		isDesclaimAgree = value;
		ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("isDisclamerAgree" + UniqueID, value);
	}

	@Override
	public void setTosAgree(boolean value) {
		isTosAgree = value;
		ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("isTosAgree" + UniqueID, value);
	}

	private boolean isDisclamerAgree() {
		if (getDisclaimer().length() > 0) {
			isDesclaimAgree = ApplicationPDB.getInstance(mContext).getSharedPreferensesBooleanByKey("isDisclamerAgree" + UniqueID);
		} else {
			isDesclaimAgree = true;
		}
		return isDesclaimAgree;
	}

	@Override
	public void removeComponent() {
		File componetFile = new File(componentPath);
		ApplicationPDB.deleteFiles(componetFile);
		UniqueID = "0";
	}

	@Override
	public boolean verify(Context mContext) {
		// Returns true whenever a dialog has taken over the start, and false when the component
		// may start now. Expiry checks apply only to components not pre-installed and only to
		// licence types "trial" and "subexp". Any other type goes straight to the agreements.
		if (!isPreInstalled) {
			cLicense = getComponentLicense();
			if (cLicense.licenseType.equals("trial")) {
				if (cLicense.isLisenesExpired()) {
					showDialogTrialExpiered(mContext, cLicense.expirationDate);
					return true;
				} else {
					long nowTime = System.currentTimeMillis();
					long lastTime = ApplicationPDB.getInstance().getSharedPreferensesLongByKey("last_call_" + UniqueID);
					// The expiring-trial warning appears only when more than 86,400,000 ms (24 h)
					// have passed since the time stored under "last_call_" + UniqueID. After
					// "Later" verify runs again, and the component starts when nothing else stops it.
					if ((nowTime - lastTime) > 86400000) // 24h
					{
						DialogHelper.showDialogLicenesExpiering(mContext, UniqueID, cLicense.getDaysForExpier(), new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (!verify(mContext) && componentVerify != null)
									componentVerify.onComponentDidVerify(0);
							}
						});
						return true;
					}
				}
			} else if (cLicense.licenseType.equals("subexp")) {
				if (cLicense.isLisenesExpired()) {
					showDialogLicenesExpiered(mContext, cLicense.expirationDate);
					return true;
				}
			}
		}

		// Agreements are asked in the order licence, disclaimer, terms. Only the first one missing
		// is shown here, and its agree button chains to the next.
		if (!isLicenseAgree()) {
			showLisenesContentInDialogBox(mContext);
			return true;
		}
		if (!isDisclamerAgree()) {
			showDisclimerContentInDialogBox(mContext);
			return true;
		}
		if (!isTosAgree()) {
			showTosContentInDialogBox(mContext);
			return true;
		}

		return false;
	}

	public void showDialogLicenesExpiered(final Context mContext, Date tplicExpirationDate) {

		// The buy button sits in the "no" slot and is hidden when the catalogue is not allowed.
		// Its click casts mContext to LancherTabActivity, so that context must be one.
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		Button buttonBuy = (Button) dialog.findViewById(R.id.dialog_Button_no);
		Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		TextView msg = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		if (!ApplicationPDB.getInstance().isAllowCatalog()) {
			buttonBuy.setVisibility(View.GONE);
		}
		dialog.setTitle(R.string.dialog_title_expireContent);

		String messageFormatter = mContext.getString(R.string.dialog_expireContent_msg);

		buttonBuy.setText(R.string.dialog_purchase);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				((LancherTabActivity) mContext).startCatalogDetailBayActivity(UniqueID);
			}
		});
		buttonOk.setText(R.string.dialog_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		SimpleDateFormat dfmt = new SimpleDateFormat("MMM dd, yyyy");
		// The format string receives the component name, the expiry date in the MMM dd, yyyy
		// pattern under the default locale, and the service email. The result is parsed as HTML,
		// and the movement method makes its links clickable.
		msg.setText(Html.fromHtml(String.format(messageFormatter, componentName, dfmt.format(tplicExpirationDate), mContext.getString(R.string.serviceEmail))));
		msg.setMovementMethod(LinkMovementMethod.getInstance());

		dialog.show();

	}

	/**
	 * Uses the same layout as the expired-licence dialog, but its buy button is never hidden.
	 */
	public void showDialogTrialExpiered(Context mContext, Date tplicExpirationDate) {

		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.setContentView(R.layout.lancher_yes_no_dialog);
		dialog.setTitle(R.string.dialog_expired_title);
		Button buttonOk = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button buttonBuy = (Button) dialog.findViewById(R.id.dialog_Button_no);
		TextView msg = (TextView) dialog.findViewById(R.id.dialog_error_msg);

		buttonBuy.setText(R.string.dialog_expired_btn_buy);
		buttonBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				((LancherTabActivity) mContext).startCatalogDetailBayActivity(UniqueID);
			}
		});
		SimpleDateFormat dfmt = new SimpleDateFormat("MMM dd, yyyy");
		String messageFormatter = mContext.getString(R.string.dialog_expired_msgs);
		msg.setText(Html.fromHtml(String.format(messageFormatter, componentName, dfmt.format(tplicExpirationDate), mContext.getString(R.string.serviceEmail))));
		msg.setMovementMethod(LinkMovementMethod.getInstance());

		buttonOk.setText(R.string.dialog_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void startTargetComponent(Context mContext, SearchResultItem sourchRezalt) {
		// The target must exist and be a DirectComponent. Passing this tells the target which
		// indirect component started it, and sourchRezalt may be null.
		DirectComponent dirComponent = (DirectComponent) TargetFactory.getInstance().getComponentFactory().getComponetByUID(targetComponentID);
		dirComponent.startComponentView(mContext, this, sourchRezalt);

	}

	@Override
	public void startComponentView(Context context) {

		// Delegates with a null search result, so every start goes through startTargetComponent.
		startComponentView(context, null);

	}

	@Override
	public void startComponentView(Context context, SearchResultItem sourchRezalt) {
		startTargetComponent(context, sourchRezalt);
	}

	public void showLisenesContentInDialogBox(final Context context) {

		final Dialog dialogBox = new Dialog(context, R.style.DialogStyle);

		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);

		dialogBox.setTitle("License");
		// Cancelling with back only dismisses the dialog and calls no listener, unlike "Do not
		// agree", which reports 1.
		dialogBox.setCancelable(true);

		WebView descriptionView = (WebView) dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getLicensetext());

		Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);

		button.setText("Do not agree");

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.dismiss();
				if (componentVerify != null) {
					// 1 tells the listener that the user refused. 0 from the agree paths means
					// every agreement is done.
					componentVerify.onComponentDidVerify(1);
				}
			}
		});

		Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setLicenseAgree(true);
				// After the licence is accepted, the disclaimer follows if it is still pending,
				// then the terms; otherwise success is reported.
				if (!isDisclamerAgree()) {
					dialogBox.dismiss();
					showDisclimerContentInDialogBox(context);
				} else if (!isTosAgree()) {
					dialogBox.dismiss();
					showTosContentInDialogBox(context);
				} else {
					dialogBox.dismiss();
					if (componentVerify != null) {
						componentVerify.onComponentDidVerify(0);
					}
				}
			}
		});
		dialogBox.show();

	}

	public void showDisclimerContentInDialogBox(final Context context) {

		final Dialog dialogBox = new Dialog(context, R.style.DialogStyle);

		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);

		dialogBox.setTitle("Disclaimer");
		dialogBox.setCancelable(true);

		WebView descriptionView = (WebView) dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getDisclaimer());

		Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);

		button.setText("Do not agree");

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.dismiss();
				if (componentVerify != null) {
					componentVerify.onComponentDidVerify(1);
				}
			}
		});

		Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setDisclamerAgree(true);
				dialogBox.dismiss();

				// The licence is not rechecked here, because verify and the licence dialog ask for
				// it before the disclaimer.
				if (!isTosAgree()) {
					showTosContentInDialogBox(context);
				} else if (componentVerify != null) {
					componentVerify.onComponentDidVerify(0);
				}

			}
		});
		dialogBox.show();

	}

	public void showTosContentInDialogBox(final Context context) {

		final Dialog dialogBox = new Dialog(context, R.style.DialogStyle);

		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);

		dialogBox.setTitle("Terms of Service");
		dialogBox.setCancelable(true);

		WebView descriptionView = (WebView) dialogBox.findViewById(R.id.webViewCustomDealog);
		descriptionView.loadUrl(getTos());

		Button button = (Button) dialogBox.findViewById(R.id.customCloseButton);

		button.setText("I Do Not Agree");

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogBox.dismiss();
				if (componentVerify != null) {
					componentVerify.onComponentDidVerify(1);
				}
			}
		});

		Button buttonAgree = (Button) dialogBox.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTosAgree(true);
				dialogBox.dismiss();

				// The terms are last in the chain, so agreeing reports success without further
				// checks.
				if (componentVerify != null) {
					componentVerify.onComponentDidVerify(0);
				}

			}
		});
		dialogBox.show();

	}

	/**
	 * Paths starting with "components" are read from the APK assets and any other path from the
	 * file system. A missing file or a parse failure returns null.
	 */
	public static PList readPListForIndirectComponent(Context mContext, String componentPathDir) {
		PList result = null;
		// Any exception from the asset branch is printed and swallowed. The file branch catches
		// only IOException.
		if (componentPathDir.startsWith("components")) {
			try {

				Date start = new Date();
				// The stream is closed in finally even when parsing throws.
				InputStream assetStream = mContext.getAssets().open(componentPathDir + "/Info.plist");
				try {
					result = TargetFactory.getInstance().getComponentFactory().getPlistObject(assetStream);
				} finally {
					assetStream.close();
				}
				Date end = new Date();
				Log.i("parse time:", (end.getTime() - start.getTime()) + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			File propertyFile = new File(componentPathDir, "Info.plist");
			Date start = new Date();
			// A missing Info.plist leaves result null without logging.
			if (propertyFile.exists()) {

				try {
					InputStream stream = new FileInputStream(propertyFile);
					try {
						result = TargetFactory.getInstance().getComponentFactory().getPlistObject(stream);
					} finally {
						stream.close();
					}
					Log.v("PropertryPlist", propertyFile.getAbsolutePath());
					Date end = new Date();
					Log.i("parse time:", (end.getTime() - start.getTime()) + "");
				} catch (IOException e) {
					e.printStackTrace();
				}
				Date end = new Date();
			}

		}
		return result;
	}
}
