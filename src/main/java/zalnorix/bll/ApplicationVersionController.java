/*
 * Detects whether the installed app version differs from the version name recorded by the last
 * save. The one shared instance is filled by initApplicationVersionController, which must run
 * before the getters return anything but null and false. saveNewVersionName then records the
 * current name, so a later init compares against it.
 */
package zalnorix.bll;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class ApplicationVersionController {

	private static ApplicationVersionController applicationVersionController;
	private final static String keyPrefVersionName="currentVersionName";
	private static final String SHARE_PPREFERENSE_NAME="ApplicationVersionController";
	private String versionName,previusVersionName;
	private boolean isVersionChanged=false;
	
	/**
	 * Lazily creates the single instance. It is synchronized so that concurrent first calls share
	 * one object.
	 */
	public static synchronized ApplicationVersionController getInstance()
	{
		if(applicationVersionController==null)
			applicationVersionController=new ApplicationVersionController();
		
		return applicationVersionController;
	}
	
	public void initApplicationVersionController(Context mContext)
	{
		SharedPreferences pref=mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		// With nothing stored, the default is returned, so a first run counts as changed unless
		// the package's versionName is itself empty.
		previusVersionName=pref.getString(keyPrefVersionName, "");
		
		try {
			// If the lookup throws, versionName keeps its prior value (null on a fresh instance).
			// The comparison below then reports a change, because equals(null) is false.
			versionName=mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		isVersionChanged=(!previusVersionName.equals(versionName))?true:false;
	}
	
	public String getCurrentVersionName()
	{
		return versionName;
	}
	public String getPreviusVersionName()
	{
		return previusVersionName;
	}
	
	public boolean isVersionChanged()
	{
		return isVersionChanged;
	}
	
	public void saveNewVersionName(Context mContext)
	{
		SharedPreferences pref=mContext.getSharedPreferences(SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();		
		// commit writes synchronously. A null versionName would be stored as the value here.
		editor.putString(keyPrefVersionName,versionName).commit();
	}
}
