/*
 * Represents one entry of the plist webservices dictionary: its key, display name, description and
 * candidate servers, each with a URL. The active server is tracked in boolean shared preferences
 * keyed "webservice_<name>_<server key>". The constructor restores these flags, and when none is
 * true, initStartServerstate picks "qa" in DEBUG or "production" in RELEASE and saves that choice.
 * setServerActiveState switches the choice and updates the preferences, and getActiveServer reads
 * it back.
 */
package zalnorix.bll.config;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

import zalnorix.bll.ApplicationPDB;
import zalnorix.xml.plist.domain.Dict;
import zalnorix.xml.plist.domain.PListObject;

/**
 * Contains the set of servers for a web service.
 */
public class WebServer{
    private String name;
    private String displayName;
    private String description;
    private Vector<Server> serversVector;
    private Context mContext;
    public WebServer(Context cnt, String name, Dict dictProperty, BuildMode buildMode) {
        
        this.mContext       = cnt;
        this.name           = name;
        displayName         = dictProperty.getConfiguration("displayName").getValue().toString();
        description         = dictProperty.getConfiguration("description").getValue().toString();
        serversVector       = new Vector<Server>();
        Dict servers        = (Dict)dictProperty.getConfigurationObject("servers");
        
        
        Map<String,PListObject> configMap  = servers.getConfigMap();
        Set<String> keys = configMap.keySet();
        boolean isActiveExist = false;
        
        for (String key:keys){
            
                Server server = new Server(key,(Dict)servers.getConfigurationObject(key) );
                // Each server's saved flag is read separately; several can be true, and all of
                // those are marked active, in which case getActiveServer returns the first.
                Boolean saveState = ApplicationPDB.getInstance(cnt).getSharedPreferensesBooleanByKey("webservice_"+name+"_"+key);
                if(saveState){
                    isActiveExist = saveState;
                }
                
                server.setActive(saveState);
                
                serversVector.add(server);
        }
        // The build-mode default applies only when no saved flag was true.
        if(!isActiveExist){
            initStartServerstate(buildMode);
        }
        
    }
    
    /**
     * Clears every active server in memory and in preferences before activating sr. Example: for
     * name "api" switching from qa to production, webservice_api_qa becomes false and
     * webservice_api_production becomes true.
     */
    public void setServerActiveState(Server sr) {
        for (Server server:serversVector){
            if(server.isActive){
                ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("webservice_"+name+"_"+server.getDisplayName(), false);
                server.setActive(false);
            }
        }
        sr.setActive(true);
        ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("webservice_"+name+"_"+sr.getDisplayName(), true);
        
    }
    
    /**
     * Names are compared exactly, so the plist keys must be "qa" or "production"; if the wanted
     * one is absent, no server is active and getActiveServer returns null. Only the chosen
     * server's true flag is saved; false flags are not written.
     */
    public void initStartServerstate(BuildMode buildMode) {
        
        
        for (Server server:serversVector){
            switch (buildMode) {
            case DEBUG:                
                if(server.getDisplayName().equals("qa")){
                    server.setActive(true);
                    ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("webservice_"+name+"_"+server.getDisplayName(), true);
                }else {
                    server.setActive(false);
                }
                break;
            case RELEASE:
                
                if(server.getDisplayName().equals("production")){
                    server.setActive(true);
                    ApplicationPDB.getInstance(mContext).setSharedPreferensesBooleanByKey("webservice_"+name+"_"+server.getDisplayName(), true);
                }else {
                    server.setActive(false);
                }
                break;

            default:
                break;
            }
            
        }
        
    }
    
    public String getDisplayName() {
        return displayName;
    }

    
    public String getDescription() {
        return description;
    }

    public String getName(){
        return name;
    }
    
    public Vector<Server> getServersVector(){
        return serversVector;
    }
     
    /**
     * First active server in vector order, or null.
     */
    public Server getActiveServer(){
        
        for(Server server: serversVector){
            
            if(server.isActive()){
                return server;
            }
            
        }
        
        return null;
    }
    
    /**
     * Inner non-static class, so each instance belongs to a WebServer; displayName is the plist
     * key that also forms the preference names.
     */
    public class Server {

        String url;
        String displayName;
        String description;
        boolean isActive;

        public Server(String displayName,  Dict property) {
            this.displayName    = displayName;
            this.url            = property.getConfiguration("url").getValue().toString();
            this.description    = property.getConfiguration("description").getValue().toString();
        }

        public String getDisplayName (){
            return displayName;
        }
        
        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean isActive) {
            this.isActive = isActive;
        }
        
        public String getUrl(){
            return url;
        }
        
        public String getDescription() {
            return description;
        }
    }
}
