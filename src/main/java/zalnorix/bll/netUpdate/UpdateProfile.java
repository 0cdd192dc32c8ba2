/*
 * Takes a snapshot of the application's update settings: server profile, update host, paths,
 * subscription, version numbers, locale and account. The constructor reads these once from
 * ApplicationPDB, ConfigFactory and the Android package manager. A static slot holds the profile
 * shared by the update code; UpdateEnvironment and Updater read it, so it must be set before they
 * run. urlForRequest builds request URLs from the update host.
 */
package zalnorix.bll.netUpdate;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.URL;
import java.util.Map;

import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;

public class UpdateProfile {
    /**
     * Null until setSharedUpdateProfile is called. Access is not synchronized, so it should be set
     * before update threads start.
     */
    private static UpdateProfile sharedUpdateProfile = null;

    public static UpdateProfile getSharedUpdateProfile() {
        return sharedUpdateProfile;
    }

    public static void setSharedUpdateProfile(UpdateProfile newProfile) {
        sharedUpdateProfile = newProfile;
    }

    private String serverProfileName;
    private String netUpdateVersion;
    private boolean isSLSConnection;
    private String updateHost;
    private String deviceSoftwareVersion;
    private String productFolderPath;
    private String internalStoragePath;

    private String subscriptionID;
    private int vReaderVersion;
    private String applicationBrendName;
    private String locale;
    private int newsOnDemand;
    private int jReaderMultiIssueLibrary;
    private int build_number;
    private String model_version;
    private String git_commitid;
    private String accountName;
    private String dbPath;

    public String getApplicationBrendName() {
        return applicationBrendName;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Every value is copied at construction time. Later changes in ApplicationPDB or ConfigFactory
     * are not seen unless a new profile is built and installed.
     */
    public UpdateProfile(Context mContext) {
        this.serverProfileName = ApplicationPDB.getInstance(mContext).getProfileName();
        this.netUpdateVersion = ApplicationPDB.getInstance(mContext).getNetUpdateVersion();
        this.isSLSConnection = ApplicationPDB.getInstance(mContext).isSLSConnection();
        this.updateHost = ApplicationPDB.getInstance(mContext).getUpdaterHost();
        this.deviceSoftwareVersion = ApplicationPDB.getInstance(mContext).getDeviceSoftwareVersion();
        this.productFolderPath = ApplicationPDB.getInstance(mContext).getProductFolderPath();
        this.dbPath = ApplicationPDB.getInstance(mContext).getDatabasePath();
        this.internalStoragePath = ApplicationPDB.getInstance(mContext).getInternalStorageAbsolutePath();
        this.subscriptionID = ApplicationPDB.getInstance(mContext).getSubscriptionId();
        this.vReaderVersion = ApplicationPDB.getInstance(mContext).GetVReaderVersion();
        this.applicationBrendName = ApplicationPDB.getInstance(mContext).getApplicationBrendName();

        this.locale = ApplicationPDB.getInstance(mContext).getLocale();
        this.newsOnDemand = ConfigFactory.getInstance(mContext).getNewsOnDemand();
        this.jReaderMultiIssueLibrary = ConfigFactory.getInstance(mContext).getjReaderMultiIssueLibrary();

        // If the package lookup fails, build_number stays 0 and model_version stays null, and
        // construction carries on.
        try {
            this.build_number = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            this.model_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.git_commitid = ApplicationPDB.getInstance(mContext).getApp_commit();

        this.accountName = ApplicationPDB.getInstance(mContext).getAccountName();
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Escapes only %, ;, / and ?. The percent sign goes first, so the % added by later
     * replacements is not escaped again. For example, "a/b;c" becomes "a%2fb%3bc". A null value
     * throws NullPointerException.
     */
    private static String EscapedParamString(String value) {
        return new String(value)
                .replace("%", "%25")
                .replace(";", "%3b")
                .replace("/", "%2f")
                .replace("?", "%3f");
    }

    /**
     * The first pair is prefixed with "?" and later pairs with ";", in the map's key iteration
     * order. For updateHost "H", request "hello" and parameters {a=1}, the result is
     * "H/hello?a=1". A null map gives "H/hello".
     */
    public URL urlForRequest(String request, Map<String, String> parameters) {
        String paramString = "";

        if (parameters != null) {
            for (String key : parameters.keySet()) {
                if (paramString.length() > 0) {
                    paramString = paramString + ";";
                } else {
                    paramString = paramString + "?";
                }

                paramString = paramString
                        + EscapedParamString(key)
                        + "=" + EscapedParamString(parameters.get(key));
            }
        }
        URL url = null;
        // A malformed URL is swallowed, and the method then returns null.
        try {
            url = new URL(this.updateHost + "/" + request + paramString);
        } catch (Exception e) {
        }
        return url;
    }

    public String getServerProfileName() {
        return serverProfileName;
    }

    public String getDbPath() {
        return dbPath;
    }


    public String getNetUpdateVersion() {
        return netUpdateVersion;
    }

    public boolean isSLSConnection() {
        return isSLSConnection;
    }

    public String getUpdateHost() {
        return updateHost;
    }

    public String getDeviceSoftwareVersion() {
        return deviceSoftwareVersion;
    }

    public String getProductFolderPath() {
        return productFolderPath;
    }

    public String getInternalStoragePath() {
        return internalStoragePath;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public int getvReaderVersion() {
        return vReaderVersion;
    }

    public int getNewsOnDemand() {
        return newsOnDemand;
    }

    public int getjReaderMultiIssueLibrary() {
        return jReaderMultiIssueLibrary;
    }

    public int getBuild_number() {
        return build_number;
    }

    public String getGit_commitid() {
        return git_commitid;
    }

    public String getModel_version() {
        return model_version;
    }
}
