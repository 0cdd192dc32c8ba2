/*
 * Builds a component whose files are packaged in the app's assets. It reads its Info.plist from
 * the asset path and exposes bundle properties such as version, identifier and executable. The
 * constructor parses the plist, marks the component as licence-agreed, pre-installed and direct,
 * and then copies the property values into fields. Subclasses supply the view start through the
 * two abstract startComponentView overloads, and the one- and two-argument forms delegate to them
 * with nulls.
 */
package zalnorix.bll.lancher;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.List;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.search.SearchParams;
import zalnorix.bll.search.SearchResultItem;
import zalnorix.bll.target.TargetFactory;
import zalnorix.xml.plist.domain.PList;

public abstract class DirectComponent extends Component {

	protected String dictionaryVersion;
	protected String packageType;
	protected String signature;
	protected String developmentRegion = "";
	protected String identifier;
	protected String executable;

	public String componentVersion;

	public static final String kDictionaryVersion = "CFBundleInfoDictionaryVersion";
	public static final String kPackageType = "CFBundlePackageType";
	public static final String kSignature = "CFBundleSignature";
	public static final String kComponentVersion = "PDAV-ComponentVersion";
	public static final String kDevelopmentRegion = "CFBundleDevelopmentRegion";
	public static final String kExecutable = "CFBundleExecutable";
	public static final String kIdentifier = "CFBundleIdentifier";

	public DirectComponent(Context context, String path) {
		super(context, path);
		try {
			Date start = new Date();
			// Any failure while opening or parsing is printed and swallowed, so the component is
			// still built, only without setProperyPlist having been called.
			PList plist = TargetFactory.getInstance().getComponentFactory().getPlistObject(mContext.getAssets().open(path + "/Info.plist"));
			setProperyPlist(plist);
			Date end = new Date();
			Log.i("parse time:", (end.getTime() - start.getTime()) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These flags are set before getPropertyData runs, so a direct component never goes
		// through the licence or agreement paths that IndirectComponent applies to components that
		// are not pre-installed.
		isLicenseAgree = true;
		isPreInstalled = true;
		isDirectComponent = true;
		getPropertyData();
	}

	@Override
	protected boolean startComponentByUrl(Context mContext, String url) {
		// The view starts only when isComponentBaseonUrl accepts url, and the return value reports
		// whether it did.
		if (isComponentBaseonUrl(url)) {
			startComponentView(mContext);
			return true;
		}
		return false;
	}

	@Override
	public boolean verify(Context mContext) {
		// In IndirectComponent, true means a dialog took over the start. False here lets the
		// component start at once.
		return false;
	}

	@Override
	protected void getPropertyData() {
		super.getPropertyData();
		// Without a parsed plist, every field keeps its previous value, and componentVersion stays
		// unset.
		if (getProperyPlist() != null) {
			developmentRegion = getProperyValueString(kDevelopmentRegion);
			executable = getProperyValueString(kExecutable);
			identifier = getProperyValueString(kIdentifier);
			dictionaryVersion = getProperyValueString(kDictionaryVersion);
			packageType = getProperyValueString(kPackageType);
			signature = getProperyValueString(kSignature);
			componentVersion = getProperyValueString(kComponentVersion);
			// An empty version string becomes "0", so Integer.parseInt here and in
			// IndirectComponent.isComponentLockedByVersion receives a number.
			if (componentVersion.length() == 0) {
				componentVersion = "0";
			}
			// Only the component named vReader records its version in ApplicationPDB. For example,
			// a version string "3" stores 3.
			if (componentName.equals("vReader")) {
				ApplicationPDB.getInstance(mContext).SetVReaderVersion(Integer.parseInt(componentVersion));
			}
		}
	}

	public void updateVisible() {

	}

	public List<SearchResultItem> performSearch(SearchParams params, Component pointerPr) {
		return null;
	}

	@Override
	public void startComponentView(Context context) {
		startComponentView(context, null, null);
	}

	@Override
	public void startComponentView(Context context, SearchResultItem sourchRezalt) {
		startComponentView(context, null, sourchRezalt);
	}

	abstract public void startComponentView(Context context, Component pointerPr);

	abstract public void startComponentView(Context context, Component pointerPr, SearchResultItem sourchRezalt);

}
