/*
 * Loads the app's plist configuration from the asset files/config.plist and exposes its settings
 * through a lazily created shared instance. The constructor runs in a fixed order. It picks the
 * build mode from a string resource, parses the plist, and reads the server list and scalar flags.
 * It then restores the chosen server mode from shared preferences, marks the matching server
 * active, and finally builds the web service entries and the account HTML sections. Getters only
 * read fields filled in that pass, and chengeServerMode only writes preferences, so a new mode
 * takes effect after destroy and a fresh getInstance.
 */
package zalnorix.bll.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.PListXMLHandler;
import zalnorix.xml.plist.PListXMLParser;
import zalnorix.xml.plist.domain.Array;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PList;
import zalnorix.xml.plist.domain.PListObject;
import zalnorix.xml.plist.domain.True;

/**
 * Parse and contain *.plist configuration file.
 */
public class ConfigFactory {
    
    /**
     * Shared instance; set by getInstance and cleared by destroy so that the next getInstance
     * parses the plist and reads preferences again.
     */
    private static ConfigFactory instance;
    private PListXMLParser parser;
    private Context mContext;
    private Vector<Server> serverVector;
    private Vector<WebServer> webServerVector;
    private BuildMode buildModeState = BuildMode.DEBUG;  // set build state default
    /**
     * Display name of the server to activate, for example "Debug", read from the serverModeState
     * preference.
     */
    private String serverModeState;
    /**
     * Insertion-ordered map from section title to content, so entries keep the order of the plist
     * array.
     */
    private LinkedHashMap<String,String> accoutHTMLSectionEntries;
    private String notificationRegistrationURL;
    private int newsOnDemand;
    private int supportLocalisation;
    private String bundleIdentifier;
    private int jReaderMultiIssueLibrary;
    private int fmsTelemetry;
    private boolean isAccounOnStart;
    private boolean alwaysUseOldTabletUI = false;
    private boolean termsOfUseExist = false;
    
    
    /**
     * Builds the instance on the first call only; later calls ignore cont and return the existing
     * object.
     */
    public static ConfigFactory getInstance(Context cont){
        if (instance == null){
            instance = new ConfigFactory(cont);
        }
        return instance;
    }
    
    public static void destroy (){
        instance = null;
    }
    
    public ConfigFactory(Context cont){
        
        mContext = cont;
        // Only the exact resource value "debug" selects DEBUG; any other value, such as "release"
        // or "Debug", gives RELEASE.
        if (mContext.getString(R.string.build_mode).equals("debug")){
            buildModeState = BuildMode.DEBUG;
        }else{
            buildModeState = BuildMode.RELEASE;
        }
        
        parser = new PListXMLParser();
        PList config = null;
        try {
            // On a read failure the stack trace is printed and config stays null, so the init
            // methods below that check for null leave their fields at defaults.
            config = getPlistObject(cont.getAssets().open("files/config.plist"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Order matters: activateServerByMode needs both the server list and the mode name, and
        // initWebServersInfo reads buildModeState, which is set above.
        initServersInfo(config);
        initServerModeState(cont);
        activateServerByMode();
        initWebServersInfo(config);
        initAccoutHTMLSectionEntries(config);
    }
    public void initAccoutHTMLSectionEntries(PList config){
        accoutHTMLSectionEntries = new LinkedHashMap<String, String>();
        
        // Reads the array at the path account/HTMLSectionEntries; each element is cast to a Dict
        // that must hold title and content entries.
        Array accoutHtmlEntries = (Array) ((Dict)config.getRootElement()).getConfigurationObject("account/HTMLSectionEntries");
        if (accoutHtmlEntries!=null){

            for (PListObject object: accoutHtmlEntries){
                String title = ((Dict)object).getConfiguration("title").getValue();
                // The flag is only ever set to true, matched case-sensitively on the exact title;
                // a later call with no such entry does not reset it.
                if (title.equals("Terms of Use"))
                {
                    termsOfUseExist = true;
                }
                String content = ((Dict)object).getConfiguration("content").getValue();
                
                // A repeated title overwrites the earlier content but keeps the first position in
                // the map.
                accoutHTMLSectionEntries.put(title, content);
            }
        }
    }
    
    public boolean isTermsOfUseExist() {
    	return termsOfUseExist;
    }
    
    public LinkedHashMap<String,String> getAccoutHTMLSectionEntries(){
        return accoutHTMLSectionEntries;
    }
    
    /**
     * Replaces the map without recomputing termsOfUseExist.
     */
    public void setAccoutHTMLSectionEntries(LinkedHashMap<String,String> entries){
        accoutHTMLSectionEntries = entries;
    }
    public PList getPlistObject(InputStream xml){
        // A fresh handler per call so each parse starts empty, while the same parser object is
        // reused.
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        try {
            parser.parse(xml);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a caught parse error, whatever the handler built so far is returned.
        return ((PListXMLHandler)parser.getHandler()).getPlist(); 
    }
    
    public int getNewsOnDemand (){
        return newsOnDemand;
    }
    
    public int getNeedShowSwitchBetweenLocales(){
        return supportLocalisation;
    }
    
    public int getjReaderMultiIssueLibrary(){
        return jReaderMultiIssueLibrary;
    }
    
    private void initServersInfo(PList config){
    	if(config != null){
            serverVector = new Vector<Server>();
            // Each key of the servers dictionary becomes one Server named by that key; list order
            // follows the key set of getConfigMap.
            Dict configurationServers= (Dict) ((Dict)config.getRootElement()).getConfigurationObject("servers");
            Map<String,PListObject> configMap  = configurationServers.getConfigMap();
            Set<String> keys = configMap.keySet();
            for (String key:keys){
                Server server = new Server(key,(Dict)configurationServers.getConfigurationObject(key) );
                serverVector.add(server);

            }

            // These two are reset to 0 and keep it when their keys are missing, whereas
            // fmsTelemetry has no reset and keeps its previous value, 0 on a new instance.
            newsOnDemand = 0;
            jReaderMultiIssueLibrary  = 0;
            // A missing SupportLocalisation gives 0; a present value must be an Integer node, or
            // the cast throws.
            PListObject configurationLocale =  ((Dict)config.getRootElement()).getConfigurationObject("SupportLocalisation");
            if (configurationLocale!= null){
                supportLocalisation= ((zalnorix.xml.plist.domain.Integer)configurationLocale).getValue();
            }else{
                supportLocalisation = 0;
            }

            PListObject configurationObjectNews =  ((Dict)config.getRootElement()).getConfigurationObject("NewsOnDemand");
            if (configurationObjectNews!= null){
                newsOnDemand= ((zalnorix.xml.plist.domain.Integer)configurationObjectNews).getValue();
            }

            PListObject configurationObjectJReader =  ((Dict)config.getRootElement()).getConfigurationObject("jReaderMultiIssueLibrary");
            if (configurationObjectJReader!= null){
                jReaderMultiIssueLibrary= ((zalnorix.xml.plist.domain.Integer)configurationObjectJReader).getValue();
            }
            PListObject configurationObject =  ((Dict)config.getRootElement()).getConfigurationObject("FMSTelemetry");
            if (configurationObject!= null){
                fmsTelemetry= ((zalnorix.xml.plist.domain.Integer)configurationObject).getValue();
            }
            
            PListObject configurationObject1 =  ((Dict)config.getRootElement()).getConfigurationObject("CFBundleIdentifier");
            if (configurationObject1!= null){
            	bundleIdentifier = ((zalnorix.xml.plist.domain.String)configurationObject1).getValue();
            }else{
            	// Without CFBundleIdentifier the Android package name is used.
            	bundleIdentifier = mContext.getPackageName();
            }
            
            // Only a True node turns the flag on; any other node type turns it off, and a missing
            // key leaves the default false.
            PListObject configurationObject2 =  ((Dict)config.getRootElement()).getConfigurationObject("isAccounOnStart");
            if (configurationObject2!= null){
            	if (configurationObject2 instanceof True)
            	{
            		isAccounOnStart = true;
            	}
            	else
            	{
            		isAccounOnStart = false;
            	}
            }
            
            PListObject configurationObject3 =  ((Dict)config.getRootElement()).getConfigurationObject("alwaysUseOldTabletUI");
            if (configurationObject3!= null){
            	if (configurationObject3 instanceof True)
            	{
            		alwaysUseOldTabletUI = true;
            	}
            	else
            	{
            		alwaysUseOldTabletUI = false;
            	}
            }
            
            PListObject configurationObjectNotification=  ((Dict)config.getRootElement()).getConfigurationObject("notificationRegistrationURL");
            if (configurationObjectNotification!= null){
            	Dict notification = ((Dict)configurationObjectNotification);
            	// DEBUG takes the development entry and RELEASE the production entry; without the
            	// notificationRegistrationURL key the URL stays null.
            	if (buildModeState == BuildMode.DEBUG){
            		notificationRegistrationURL = notification.getConfiguration("development").getValue();
            	}
            	else{
            		notificationRegistrationURL = notification.getConfiguration("production").getValue();
            	}
            }
            
    	}
    }
    private void initWebServersInfo(PList config){
        if(config != null){
            webServerVector = new Vector<WebServer>();
            // The webservices key is optional; without it the list stays empty instead of null.
            Dict configurationServers= (Dict) ((Dict)config.getRootElement()).getConfigurationObject("webservices");
            if (configurationServers!=null){
            	Map<String,PListObject> configMap  = configurationServers.getConfigMap();
            	Set<String> keys = configMap.keySet();
            	for (String key:keys){
            		// Each WebServer restores its own active server from preferences and falls
            		// back to a build-mode default.
            		WebServer server = new WebServer(mContext,key,(Dict)configurationServers.getConfigurationObject(key),buildModeState);
            		webServerVector.add(server);

            	}
            }
        }
    }
    
    /**
     * Initializes the server mode state from shared preferences,
     * storing a default by build mode when none is saved.
     */
    private void initServerModeState( Context context) {
        
        String serverStateName = ApplicationPDB.getInstance(context).getSharedPreferensesStringByKey("serverModeState");
        
        // An empty stored value means no mode has been chosen yet, so the build-mode default is
        // used and written back for later launches.
        if(serverStateName.length()>0){
            serverModeState= serverStateName;
        }
        else {
            
            if (buildModeState == BuildMode.DEBUG){
                serverModeState = "Debug";
            }else{
                serverModeState = "Production";
            }
            ApplicationPDB.getInstance(context).setSharedPreferensesStringByKey("serverModeState", serverModeState);
        }
    }
    
    /**
     * Activates the server whose display name matches the server mode state.
     */
    private void activateServerByMode(){

        for (Server server:serverVector)
        {
            // Example: mode "Debug" activates only the server whose display name is exactly
            // "Debug"; if no name matches, every server ends up inactive.
            if (server.getDisplayName().equals(serverModeState))
            {
                server.setActive(true);
            }else
            {
                server.setActive(false);
            }
        }
    }
    
    /**
     * Get Notification registration URL
     * @return URL
     */
    public String getNotificationRegistrationURL()
    {
        return notificationRegistrationURL;
    }
    
    /**
     * Gets active server catalog URL
     * @return url.
     */
    public String getCatalogUrl(){
        return getCurrentServer().getCatalogUrl();

    }
    
    /**
     * Gets Update Library Url.
     * @return Url
     */
    public String getUpdaterUrl()
    {
        return getCurrentServer().getUpdaterUrl();
    }
    
    /**
     * Gets active server
     */
    public Server  getCurrentServer(){

        // First active server in list order, or null when no server matched the mode.
        for (Server server:serverVector){
            if (server.isActive()){
                return server;
            }
        }
        return null;    
    }
    
    public void chengeServerMode(Server sr){
        
        // Clearing all preferences also drops the saved web service choices, so those fall back to
        // build-mode defaults on the next load; in-memory active flags are left as they are.
        ApplicationPDB.getInstance(mContext).cleanSharedPreferenses();
        ApplicationPDB.getInstance(mContext).setSharedPreferensesStringByKey("serverModeState", sr.getDisplayName());   
    }
    
    public Vector<Server> getServerVector(){
        return serverVector;
    }
    
    public Vector<WebServer> getWebServerVector(){
        return webServerVector;
    }
    
    /**
     * Matches on the plist key returned by getName, not the display name; returns the first match,
     * or null.
     */
    public WebServer getWebServerVectorByName(String keyName){
        for(WebServer sr: webServerVector){
            
            if(sr.getName().equals(keyName)){
                return sr;
            }
        }
        return null;
    }
    
    /**
     * Same order as serverVector, so an index into this list matches getActivePosition.
     */
    public Vector<String> getServerNameVector(){
        Vector<String> vectorString = new Vector<String>();
        for (Server svr: serverVector){
            vectorString.add(svr.getDisplayName());
        }
        return vectorString;
    }
    
    
    /**
     * Index of the first active server, or 0 when none is active, which is the same result as when
     * the first server is active.
     */
    public int getActivePosition(){
        
        int returnPosition = 0;
        for (int i = 0; i<serverVector.size(); i++){
            
            
            if ((serverVector.get(i)).isActive){
                
                returnPosition = i;
                break;
            }
        }
              
        return returnPosition;
    }

    public BuildMode getBuildModeState() {
        return buildModeState;
    }   
    
    public String getBundleIdentifier(){
    	return bundleIdentifier;
    }
    
    public int getFmsTelemetry(){
    	return fmsTelemetry;
    }
    
    public boolean isAccounOnStart(){
    	return isAccounOnStart;
    }
    
    public boolean alwaysUseOldTabletUI(){
    	return alwaysUseOldTabletUI;
    }
    
}
