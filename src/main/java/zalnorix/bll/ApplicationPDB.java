/*
 * Holds app-wide state for the Android app in one lazily created instance: device and build
 * details, the chosen locale, feature flags read from string resources, and persisted flags kept
 * in a SharedPreferences file named after the brand. getInstance(Context) must run first with an
 * Activity context. Its constructor caches the brand name, then initApplicationInformation loads
 * the stored flags, display metrics, package version and the first Google account. Later calls
 * reuse the instance and only refresh the locale, and resetContext swaps the stored context. Other
 * members build external-storage paths, copy bundled assets to disk, check connectivity, derive a
 * device id and offer static file, date and bitmap helpers.
 */
package zalnorix.bll;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import zalnorix.asge.activity.R;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.service.UpdateNotifyService;
import zalnorix.bll.target.TargetFactory;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class ApplicationPDB {

	// Set to the brand name each time the constructor runs.
	public static String LOG_TAG;
	// Static, so one server date is shared by every caller and survives destroy().
	public static Date serverDate;

	private String locale;
	private String locale_lang;
	private String accountName;

	// Empty until getDeviceSoftwareVersion first fills it from Build.VERSION.RELEASE.
	private String DeviceSoftwareVersion = "";
	private String app_commit;
	private String build_mode;
	private int verionCode;
	private String softwareVersion;
	private String brandName = "";
	private String app_name = "";
	private int widthIcon;
	private Configuration appConfig;
	private float windowScale;
	private String catalogUrl;
	private Locale currentLocale;
	private boolean isPohone;
	private boolean allowAccountInSystem = false;
	private boolean allowSoftwareActivation = false;
	private boolean allowCatalog = false;

	// Empty until initApplicationInformation sets it to the brand name plus "_Preferences"; every
	// instance-level preference accessor opens the file with this name.
	private String SHARE_PPREFERENSE_NAME = "";
	private ImageLoader imageLoaderClass;
	private File externalStorageComponents;
	private Context mContext;
	private boolean internetAvaleble = true;
	// The single shared instance; getInstance(Context) creates it and destroy() clears it.
	private static ApplicationPDB instance;
	private boolean applicationFirstLoad = true;
	private boolean isTosAccepted = false;
	// The initializer is overwritten in initApplicationInformation, where a missing key reads as
	// false.
	private boolean componentsCopyed = true;
	private boolean updaterFirstSend = false;
	private boolean applicationUpdateWasCall = false;
	private boolean isShowTos = true;
	private int vReaderVersion = 13;
	// Empty until getSubscriptionId computes and caches the id.
	private String deviceId = "";

	// True whenever the system reports any active network, even one that is not yet connected; the
	// threaded check in isEvalibleInterNetConnection also requires isConnectedOrConnecting.
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	// Returns null until getInstance(Context) has run, and again after destroy(); the static
	// preference helpers dereference it, so they need the instance to exist.
	public static ApplicationPDB getInstance() {
		return instance;
	}

	public Resources getApplicationResource() {
		if (mContext != null && mContext.getResources() != null)
			return mContext.getResources();
		return null;
	}

	public String getSHARE_PPREFERENSE_NAME() {
		return SHARE_PPREFERENSE_NAME;
	}

	// Phones are taken to be any screen whose size class is neither LARGE nor XLARGE, so SMALL,
	// NORMAL and UNDEFINED all count as phones.
	public static boolean isApplicatioRunOnPhoneDevice(Context mContext) {
		boolean xlarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		return !(xlarge || large);
	}

	// The first call builds the instance, which runs initApplicationInformation and so needs an
	// Activity context; later calls keep the stored context (use resetContext to change it) but
	// re-read the locale from the passed context.
	public static ApplicationPDB getInstance(Context mContext) {

		if (instance == null)
			instance = new ApplicationPDB(mContext);

		if (mContext != null) {
			// The locale is read before setSavedLocale runs, so these fields take the
			// configuration as it stood on entry; a saved language applied below shows up in them
			// on the next call.
			Locale loc = mContext.getResources().getConfiguration().locale;
			instance.setSavedLocale();
			instance.locale = loc.toString();
			instance.locale_lang = loc.getLanguage();
			instance.currentLocale = loc;
			instance.appConfig.locale = loc;

			// Only French and English are supported. For example, a de_DE device ends up with
			// locale "en_US" and language "en", while fr_CA is kept as "fr_CA" with language "fr".
			if ((!instance.locale_lang.equals("fr") && !instance.locale_lang
					.equals("en"))) {
				instance.locale_lang = "en";
				instance.locale = Locale.US.toString();
				instance.currentLocale = Locale.US;
				instance.appConfig.locale = Locale.US;
			}
		}
		return instance;
	};

	// Reads "app_lang" from a preference file named by the Brand_Name string itself, not the
	// "_Preferences" file used elsewhere, so cleanSharedPreferenses does not clear it. Any stored
	// value other than "fr" selects US English; with no key, the resources are left unchanged.
	private void setSavedLocale() {
		SharedPreferences pref = mContext.getSharedPreferences(
				mContext.getResources().getString(R.string.Brand_Name),
				Context.MODE_PRIVATE);

		if (pref != null && pref.contains("app_lang")) {
			String savedLocale = pref.getString("app_lang", "");
			if (savedLocale.equals("fr")) {
				Locale.setDefault(Locale.FRENCH);
				Configuration appConfig = new Configuration();
				appConfig.locale = Locale.FRENCH;
				mContext.getResources().updateConfiguration(
						appConfig,
						mContext.getResources().getDisplayMetrics());
			} else {
				Locale.setDefault(Locale.US);
				Configuration appConfig = new Configuration();
				appConfig.locale = Locale.US;
				mContext.getResources().updateConfiguration(
						appConfig,
						mContext.getResources().getDisplayMetrics());
			}
		}
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	// Clears the instance before tearing down the config, data storage, update and target
	// factories; the next getInstance(Context) builds a fresh instance and re-reads preferences.
	public static void destroy() {
		instance = null;

		ConfigFactory.destroy();
		DataStorageFactory.destroy();
		UpdateFactory.destroy();
		TargetFactory.getInstance().destroy();
	}

	/**
	 * The method used to reset context.
	 * */
	public void resetContext(Context mContext) {
		this.mContext = mContext;
	}

	public float getWindowScale() {
		return windowScale;
	}

	// The preference file name must be set first, because every later preference read and write
	// uses it. Missing keys fall back to firstLoad true, TOS not accepted, components not copied,
	// no update call and TOS shown.
	public void initApplicationInformation() {
		SHARE_PPREFERENSE_NAME = getApplicationBrendName() + "_Preferences";
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		applicationFirstLoad = pref.getBoolean("firstLoad", true);
		isTosAccepted = pref.getBoolean("isTosAccepted", false);
		componentsCopyed = pref.getBoolean("componentsCopyed", false);
		applicationUpdateWasCall = pref.getBoolean("updateCall", false);
		isShowTos = pref.getBoolean("showTos", true);

		// Boolean.parseBoolean is true only for the text "true" in any case, so any other resource
		// value disables the feature.
		allowAccountInSystem = Boolean.parseBoolean(mContext
				.getString(R.string.allowAccountInSystem));

		allowSoftwareActivation = Boolean.parseBoolean(mContext
				.getString(R.string.allowSoftwareActivation));

		allowCatalog = Boolean.parseBoolean(mContext
				.getString(R.string.allowCatalog));

		windowScale = mContext.getResources().getDisplayMetrics().density;

		app_commit = mContext.getResources().getString(R.string.git_commit);

		build_mode = mContext.getResources().getString(R.string.build_mode);
		// On NameNotFoundException the version code stays 0 and the version name stays null.
		try {
			verionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			softwareVersion = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Casts the context to Activity, so the constructor and this method throw
		// ClassCastException when given an application or service context.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();

		// Starts from the shorter screen side, so the result does not depend on orientation.
		// Example: at density 1.0 on a 480x800 display, (480 - 20) / 4 = 115, which is capped to
		// 114; density 1.5 always gives 112 and density 2 or more gives 200.
		int width = Math.min(display.getWidth(), display.getHeight());
		widthIcon = (width - (20)) / 4;
		Log.e("Width density", windowScale + "");
		if (windowScale >= 2) {
			widthIcon = 200;
		} else if (windowScale >= 1.5) {
			widthIcon = 112;
		} else if (widthIcon > 114) {
			widthIcon = 114;
		}

		boolean xlarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		isPohone = !(xlarge || large);

		// Only the first Google account is used and its name is cut to the part before the first
		// '@'. With no such account, accountName stays null.
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(
				"com.google");
		if (accounts.length > 0) {
			accountName = accounts[0].name;

			accountName = accounts[0].name;
			String parts[] = accountName.split("@");
			if (parts.length > 0 && parts[0] != null)
				accountName = parts[0];

		}
	}

	// Width comes first, in the current orientation, for example "480x800" in portrait and
	// "800x480" in landscape.
	public String getScreenSize() {
		String screenSize = "";
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		screenSize = display.getWidth() + "x" + display.getHeight();
		return screenSize;
	}

	public boolean isPohone() {
		return isPohone;
	}

	/*
	 * Application Configuration
	 */
	public static void configActivity(Activity mContext) {

		// Locks portrait only on phone-sized screens; large and extra-large screens keep their
		// normal rotation.
		if (mContext == null)
			return;

		if (ApplicationPDB.isApplicatioRunOnPhoneDevice(mContext)) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/*
	 * Starts the update notification service when the application is in the
	 * foreground
	 */
	public void showAvalibleUpdatesDialog() {
		// Looks for this app's own process among the running processes and starts
		// UpdateNotifyService only when that process has foreground importance, so nothing starts
		// while the app is in the background.
		final ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
				.getRunningAppProcesses();
		for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
			if (runningAppProcessInfo.processName.equals(mContext
					.getPackageName())) {
				Log.i("IMPORTANCE CODEn:" + runningAppProcessInfo.processName,
						"pack:" + runningAppProcessInfo.pkgList.toString()
								+ " p:" + runningAppProcessInfo.importance);
				if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == runningAppProcessInfo.importance) {
					mContext.startService(new Intent(mContext
							.getApplicationContext(), UpdateNotifyService.class));

				}
			}
		}
	}

	// ErrorID indexes straight into the application_errors array, so it must be in range or an
	// ArrayIndexOutOfBoundsException is thrown.
	public String getError(int ErrorID) {
		return mContext.getResources().getStringArray(
				R.array.application_errors)[ErrorID];
	}

	public String getLocale_lang() {
		return locale_lang;
	}

	// Loaded from resources on first use and cached; the constructor calls this before anything
	// else.
	public String getApplicationBrendName() {
		if (brandName.length() == 0)
			brandName = mContext.getString(R.string.Brand_Name);
		return brandName;
	}

	public String getServiceEmail() {
		return mContext.getString(R.string.serviceEmail);
	}

	public String getAccountName() {
		return accountName;
	}

	public String getApplicationName() {
		if (app_name.length() == 0)
			app_name = mContext.getString(R.string.app_name);
		return app_name;
	}

	// Cached after the first non-null lookup, while getUpdaterHost asks ConfigFactory on every
	// call.
	public String getCatalogHost() {
		if (catalogUrl == null)
			catalogUrl = ConfigFactory.getInstance(mContext).getCatalogUrl();
		return catalogUrl;
	}

	public String getUpdaterHost() {
		return ConfigFactory.getInstance(mContext).getUpdaterUrl();
	}

	// Reads the cached field directly, so getCatalogHost must have been called first or catalogUrl
	// is still null.
	public boolean isSLSConnection() {
		return catalogUrl.startsWith("https://");
	}

	// Returns the catalog URL from "/catalog/" to its end; for a URL whose path is
	// /api/catalog/basic the result is "/catalog/basic". The URL must contain "/catalog/", since
	// indexOf returning -1 makes substring throw.
	public String getProfileName() {
		return getCatalogHost().substring(
				getCatalogHost().indexOf("/catalog/"));
	}

	public boolean isAllowCatalog() {
		return allowCatalog;
	}

	public boolean isAllowSoftwareActivation() {
		return allowSoftwareActivation;
	}

	/*
	 * The locale used in application in this moment(like ru_RU,eu_US etc)
	 */
	public String getLocale() {
		return locale;
	}

	// Global Application variables

	/*
	 * String used as path to component licenses folder
	 */
	public String getComponenLicenses() {
		return getInternalStorageAbsolutePath() + "/"
				+ mContext.getString(R.string.LicensesPath);
	}

	/*
	 * The method returns Application Directory path
	 */
	public String getInternalStorageAbsolutePath() {
		return mContext.getFilesDir().getAbsolutePath();
	}

	public String getNetUpdateVersion() {
		return mContext.getResources().getString(R.string.NETUPDATE_VERSION);
	}

	// Builds the components folder under the branded external folder and creates it if missing,
	// then caches it in the field.
	public File getComponenFilePath() {
		externalStorageComponents = new File(getSDCardAbsolutePath() + "/"
				+ mContext.getString(R.string.ComponentsPath));

		if (!externalStorageComponents.exists())
			externalStorageComponents.mkdirs();

		return externalStorageComponents;

	}

	/*
	 * The method returns Application Directory path on external storage
	 */
	public String getSDCardAbsolutePath() {

		// The leading dot in the brand folder keeps it hidden from most media scanners; the folder
		// is created on demand, and the returned path ends with "/".
		String pathToStorage = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/zalnoRix/." + getApplicationBrendName() + "/";
		if (!new File(pathToStorage).exists())
			new File(pathToStorage).mkdirs();
		return pathToStorage;
	}
	
	public static String getSDCardAbsolutePathEnviromentTemp() {

		String pathToStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalnoRix/.temp";
		if (!new File(pathToStorage).exists())
			new File(pathToStorage).mkdirs();
		return pathToStorage;
	}
	
	// Same layout as getSDCardAbsolutePath but without the dot; cleanApplicationStorage still
	// deletes it.
	public String getSDCardAbsolutePathOld() {

		String pathToStorage = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/zalnoRix/" + getApplicationBrendName() + "/";
		if (!new File(pathToStorage).exists())
			new File(pathToStorage).mkdirs();
		return pathToStorage;
	}

	// Makes sure the db folder exists before returning the FMSTelemetry.db path inside it.
	public String getDatabasePath() {
		File dbPath = new File(getSDCardAbsolutePath(), "db");
		dbPath.mkdirs();
		File dbFile = new File(dbPath, "FMSTelemetry.db");
		return dbFile.getAbsolutePath();
	}

	public String getBasicComponentsPath() {
		return getInternalStorageAbsolutePath() + "/basicComponents";
	}

	public String GetBasicFilesPath() {
		return "files";
	}

	// Uses files/fr/tos.html only when the locale starts with "fr" and the files/fr asset folder
	// is not empty; otherwise files/tos.html. The locale must already be set by
	// getInstance(Context).
	public InputStream getInputStramOfTermOfService() throws IOException {
		String lacalePath = "";
		if (locale.startsWith("fr")) {
			String[] list = mContext.getAssets().list(
					GetBasicFilesPath() + "/fr");
			if (list.length > 0)
				lacalePath = "/fr";
		}
		return mContext.getAssets().open(
				GetBasicFilesPath() + lacalePath + "/tos.html");
	}

	// Picks the folder by the same rule as the terms-of-service stream.
	public InputStream getInputStramOfWhatNew() throws IOException {
		String lacalePath = "";
		if (locale.startsWith("fr")) {
			String[] list = mContext.getAssets().list(
					GetBasicFilesPath() + "/fr");
			if (list.length > 0)
				lacalePath = "/fr";
		}
		return mContext.getAssets().open(
				GetBasicFilesPath() + lacalePath + "/whatsnew.html");
	}

	// Checks only the base files folder, not files/fr, and reports false if listing the assets
	// fails.
	public boolean isWhatNewExist() {
		boolean resault = false;

		try {
			String[] list = mContext.getAssets().list(GetBasicFilesPath());
			for (String fileName : list) {
				if (fileName.equals("whatsnew.html")) {
					resault = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resault;
	}

	/*
	 * The method returns Application Cache folder, places on SDcard
	 */
	public File getCacheSDStorageAbsolutePath() {
		return new File(getSDCardAbsolutePath() + "/ProductsImages/");
	}

	// Updates the field and commits at once; commit writes synchronously, so the value is on disk
	// before the method returns.
	@SuppressLint("WorldWriteableFiles")
	public void setFirstLoad(boolean isFirstLoad) {
		this.applicationFirstLoad = isFirstLoad;
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("firstLoad", isFirstLoad);
		editor.commit(); // Very important
	}

	public void setIsTosAccepted(boolean isTosAccepted) {
		this.isTosAccepted = isTosAccepted;
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isTosAccepted", isTosAccepted);
		editor.commit(); // Very important
	}

	public boolean isTosAccepted() {
		return isTosAccepted;
	}

	public boolean isComponentsCopyed() {
		return componentsCopyed;
	}

	public void setComponentsCopyed(boolean componentsCopyed) {
		this.componentsCopyed = componentsCopyed;
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("componentsCopyed", componentsCopyed);
		editor.commit(); // Very important
	}

	// Creates the loader on first use; on later calls it calls CleanPhotoQ on the existing loader
	// before returning it.
	public ImageLoader getImageLoader() {
		if (imageLoaderClass == null)
			imageLoaderClass = new ImageLoader(mContext);
		else
			imageLoaderClass.CleanPhotoQ();
		return imageLoaderClass;
	}
	
	public String getTestsubscriptionId(){
			String test = getSubscriptionId();
			return test;
	}

	// The key is prefixed with the device id, so the flag is kept per id; it is re-read from
	// preferences on every call and is false when missing.
	public boolean getUpdaterFirstSend() {

		updaterFirstSend = getSharedPreferensesBooleanByKey(getSubscriptionId()
				+ "_updaterFirstSend");
		return updaterFirstSend;

	}
	
	public void setUpdaterFirstSend(boolean value) {
		updaterFirstSend = value;
		setSharedPreferensesBooleanByKey(getSubscriptionId() + "_updaterFirstSend",
				value);

	}

	// Opens the file named by the shared instance through the given context, so
	// getInstance(Context) must have run; missing keys give "".
	public static String getSharedPreferensesStringByKey(Context context,
			String shareKey) {
		SharedPreferences pref = context.getSharedPreferences(getInstance().SHARE_PPREFERENSE_NAME,
				Context.MODE_PRIVATE);
		return pref.getString(shareKey, "");

	}
	
	public String getSharedPreferensesStringByKey(String shareKey) {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		return pref.getString(shareKey, "");

	}

	// Missing keys give 0.
	public Long getSharedPreferensesLongByKey(String shareKey) {

		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		return pref.getLong(shareKey, 0);

	}

	public Boolean getSharedPreferensesBooleanByKey(String shareKey) {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(shareKey, false);
	}
	
	// True when the key exists with any type of value, not only a Boolean.
	public Boolean getSharedPreferensesBooleanByKeyExist(String shareKey) {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		return pref.contains(shareKey);
	}

	
	
	public void setSharedPreferensesLongByKey(String shareKey, Long value) {

		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(shareKey, value);
		editor.commit(); // Very important

	}

	public void setSharedPreferensesBooleanByKey(String shareKey, Boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(shareKey, value);
		editor.commit(); // Very important

	}

	public static void setSharedPreferensesStringByKey(Context context,
			String shareKey, String value) {
		SharedPreferences pref = context.getSharedPreferences(getInstance().SHARE_PPREFERENSE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(shareKey, value);
		editor.commit(); // Very important
	}
	
	public void setSharedPreferensesStringByKey(String shareKey, String value) {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(shareKey, value);
		editor.commit(); // Very important
	}

	// Removes every key in the "_Preferences" file, but the in-memory flags keep their values
	// until initApplicationInformation runs again.
	public void cleanSharedPreferenses() {
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit(); // Very important

	}

	// Persists the flag under "updateCall", the key initApplicationInformation reads back.
	public void setUpdateWasCall(Activity activity, boolean isUpdateWasCall) {
		this.applicationUpdateWasCall = isUpdateWasCall;
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("updateCall", isUpdateWasCall);
		editor.commit(); // Very important
	}

	public static void hideVirtualKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void hideVirtualKeyboard(Context context, IBinder windowToket) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToket, 0);
	}

	public void SetVReaderVersion(int value) {
		this.vReaderVersion = value;
	}

	public int GetVReaderVersion() {
		return vReaderVersion;
	}

	public String getBuild_mode() {
		return build_mode;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public int getVerionCode() {
		return verionCode;
	}

	// Runs the check on a new thread and reports through the handler: arg1 is 1 when a network is
	// connected or connecting, otherwise arg1 is -1 and obj holds the connection error text.
	// internetAvaleble is updated either way, and the handler may be null.
	public void isEvalibleInterNetConnection(final Handler internetCheckHandler) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				msg.arg1 = 1;

				if (mContext != null) {
					ConnectivityManager cm = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					// should check null because in airplane mode it will be
					// null
					if (netInfo != null && netInfo.isConnectedOrConnecting()) {
						if (internetCheckHandler != null)
							internetCheckHandler.sendMessage(msg);
						internetAvaleble = true;
						return;
					}
				}

				msg.arg1 = -1;
				msg.obj = mContext.getString(R.string.error_connection);
				if (internetCheckHandler != null)
					internetCheckHandler.sendMessage(msg);
				internetAvaleble = false;
			}
		}).start();

	}

	// Computed once and cached. Prefixing each part with "" turns a null result into "null", so
	// hashCode never fails. The UUID's high 64 bits combine the Android id and Wi-Fi MAC hashes,
	// the low 64 bits the telephony device id and model hashes; an empty model is replaced by
	// "emulator".
	public String getSubscriptionId() {

		if (deviceId.length() == 0) {

			final TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			final WifiManager wm = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);

			final String wfID = "" + wm.getConnectionInfo().getMacAddress();
			final String tmDevice = "" + tm.getDeviceId();
			final String tmSerial = "" + (Build.MODEL.length() == 0 ? "emulator" : Build.MODEL);
			final String androidId = ""
					+ Settings.Secure.getString(mContext
							.getContentResolver(),
							Settings.Secure.ANDROID_ID);

			UUID deviceUuid = new UUID((long) androidId.hashCode() << 32
					| wfID.hashCode(),
					(long) tmDevice.hashCode() << 32 | tmSerial.hashCode());

			// Locale.US keeps the uppercase hex digits the same whatever the device locale.
			deviceId = deviceUuid.toString().toUpperCase(Locale.US);
		}
		return deviceId;
	}

	public String getDeviceSoftwareVersion() {

		if (DeviceSoftwareVersion.length() == 0)
			DeviceSoftwareVersion = Build.VERSION.RELEASE;

		return DeviceSoftwareVersion;
	}
	
	// getSDCardAbsolutePathOld recreates the old folder if it is missing, and deleteFiles then
	// removes it together with the new one.
	public void cleanApplicationStorage(){
		//clean old folder storage
		deleteFiles(new File(getSDCardAbsolutePathOld()));
		//clean new folder storage
		deleteFiles(new File(getSDCardAbsolutePath()));
	}
	
	// Returns an empty Properties object when the file is missing or not valid XML properties.
	public Properties loadComponentProperty(String pathToPropery) {
		Properties componentProperty = new Properties();

		try {
			if (new File(pathToPropery).exists()) {
				componentProperty.loadFromXML(new FileInputStream(
						pathToPropery));
			}
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return componentProperty;

	}

	// Copies only when the destination folder does not exist yet, so it acts as a one-time
	// install; a folder that already exists, even if partly filled, is left untouched. Asset
	// entries that list children are treated as folders and copied recursively.
	public void copyFilesFromAssetsToFileSystem(String sourseDir,
			File disctDir) {
		AssetManager aManager = mContext.getAssets();

		if (!disctDir.exists()) {

			disctDir.mkdirs();
			try {
				for (String fileName : aManager.list(sourseDir)) {

					if (aManager.list(sourseDir + "/" + fileName) != null
							&& aManager.list(sourseDir + "/" + fileName).length > 0) {
						copyFromDirectoryToDir(aManager,
								sourseDir + "/" + fileName, disctDir
										.getAbsolutePath()
										+ "/" + fileName);
					} else {
						InputStream inputFile = aManager.open(sourseDir + "/" + fileName);

						FileOutputStream outputFile = new FileOutputStream(new File(disctDir.getAbsolutePath(), fileName));

						saveFile(inputFile, outputFile);
						inputFile.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// The first string is the asset source path and the second the destination folder on disk.
	// Unlike the top-level copy, this renames files: "data.sqlite.jpg" is written as
	// "data.sqlite.db".
	private void copyFromDirectoryToDir(AssetManager aManager,
			String outputPath, String inputFolder) {
		File dir = new File(inputFolder);
		dir.mkdirs();
		try {
			for (String fileName : aManager.list(outputPath)) {

				if (aManager.list(outputPath + "/" + fileName) != null
						&& aManager.list(outputPath + "/" + fileName).length > 0) {
					copyFromDirectoryToDir(aManager, outputPath + "/"
							+ fileName, dir.getAbsolutePath() + "/" + fileName);
				} else {

					InputStream inputFile = aManager.open(outputPath + "/" + fileName);
					String outName = fileName;

					// sqlite databases are shipped in assets with a .jpg extension
					if (fileName.contains("sqlite") && fileName.endsWith(".jpg")) {
						outName = fileName.replace(".jpg", ".db");

					}
					FileOutputStream outputFile = new FileOutputStream(new File(dir.getAbsolutePath() + "/" + outName));
					saveFile(inputFile, outputFile);
					inputFile.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Copies in 5 KB chunks until read returns 0 or -1, and always closes the output; the input
	// stays open, so callers close it.
	public void saveFile(InputStream inputFile, FileOutputStream outputFile) {

		int bufferLength = 0;

		if (inputFile != null) {

			byte[] buffer = new byte[5 * 1024];
			try {
				while ((bufferLength = inputFile.read(buffer)) > 0) {
					outputFile.write(buffer, 0, bufferLength);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					outputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Deletes depth-first because File.delete fails on a folder that still has children; empty
	// subfolders are deleted directly.
	public static void deleteFiles(File dirOfFiles) {

		if (dirOfFiles.exists()) {
			if (dirOfFiles.isDirectory()) {
				for (File file : dirOfFiles.listFiles()) {

					if (file.isDirectory()) {
						if (file.list().length > 0)
							deleteFiles(file);
						file.delete();
					} else
						file.delete();

				}
				dirOfFiles.delete();
			} else
				dirOfFiles.delete();
		}

	}

	// Counts started days from dateFrom to dateTo. Example: 60 hours apart gives 216,000,000 ms /
	// 86,400,000 = 2, plus 1 = 3; a 1 ms gap gives 1, and equal dates or dateTo before dateFrom
	// give -1.
	public static int getDaysDistenition(Date dateFrom, Date dateTo) {

		int difDays = -1;
		long diff = -(dateFrom.getTime() - dateTo.getTime());
		if (diff > 0)
			difDays = ((int) (diff / (1000 * 60 * 60 * 24))) + 1;

		return difDays;
	}

	// Parses with the legacy Date(String) constructor; if parsing fails, the previous server date
	// is kept.
	public void setServerDate(String serverDate) {
		try {
			ApplicationPDB.serverDate = new Date(serverDate);
		} catch (Exception e) {
		}
	}

	// Falls back to the current time when the string cannot be parsed.
	public static Date convertDateFromServer(String dateString) {

		Date rezDate = new Date();
		try {
			rezDate = new Date(dateString);
		} catch (Exception e) {
		}
		return rezDate;
	}

	public boolean isAllowAccountInSystem() {
		return allowAccountInSystem;
	}

	public void setAllowAccountInSystem(boolean allowAccountInSystem) {
		this.allowAccountInSystem = allowAccountInSystem;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public void setServerDate(Date serverDate) {
		ApplicationPDB.serverDate = serverDate;
	}

	public boolean isInternetAvaleble() {
		return internetAvaleble;
	}

	public void setInternetAvaleble(boolean internetAvaleble) {
		this.internetAvaleble = internetAvaleble;
	}

	public boolean isApplicationFirstLoad() {
		return applicationFirstLoad;
	}

	// Changes only the in-memory flag, unlike setFirstLoad, which also persists it.
	public void setApplicationFirstLoad(boolean applicationFirstLoad) {
		this.applicationFirstLoad = applicationFirstLoad;
	}

	public boolean isApplicationUpdateWasCall() {
		return applicationUpdateWasCall;
	}

	public void setApplicationUpdateWasCall(boolean applicationUpdateWasCall) {
		this.applicationUpdateWasCall = applicationUpdateWasCall;
	}

	public int getWidthIcon() {
		return widthIcon;
	}

	public String getApp_commit() {
		return app_commit;
	}

	// Paints an opaque rounded rectangle with a 12-pixel corner radius, then draws the source with
	// SRC_IN so it shows only where the rectangle was painted; the corners stay transparent. Only
	// the paint's alpha matters for the mask.
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	// Copies in 1 KB chunks until end of stream. Any exception silently ends the copy, and neither
	// stream is closed, so the caller owns both.
	public static void CopyStream(InputStream is, OutputStream os)

	{

		try {
			final int buffer_size = 1024;

			byte[] bytes = new byte[buffer_size];
			for (;;) {

				int count = is.read(bytes, 0, buffer_size);

				if (count == -1)

					break;

				os.write(bytes, 0, count);

			}
		} catch (Exception ex) {
		}

	}

	// The prefix check is case-sensitive. Example: manufacturer "abc" and model "X1" give "Abc
	// X1", while model "abc X1" gives "Abc X1" without repeating the maker.
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	// Null or empty input gives "", and only the first character is changed.
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public static boolean isURLValid(CharSequence url) {
		return Patterns.WEB_URL.matcher(url).matches();
	}

	// Returns null when no context is stored.
	public String[] getArrayString(int res) {
		return (mContext == null) ? null : mContext.getResources()
				.getStringArray(res);
	}

	// The brand name must be cached before initApplicationInformation, which builds the preference
	// file name from it.
	public ApplicationPDB(Context mContext) {
		this.mContext = mContext;
		appConfig = new Configuration();
		LOG_TAG = getApplicationBrendName();
		initApplicationInformation();
	}

	// Same folder as getSDCardAbsolutePath, created if missing.
	public String getProductFolderPath()
	{
		return getSDCardAbsolutePath();
	}
	
	public void setShowTos(boolean isShowTos) {
		this.isShowTos = isShowTos;
		SharedPreferences pref = mContext.getSharedPreferences(
				SHARE_PPREFERENSE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("showTos", isShowTos);
		editor.commit(); // Very important
	}
	
	public boolean isShowTos() {
		return isShowTos;
	}
}
