package zalnorix.bll.config;

import zalnorix.xml.plist.domain.Dict;

/**
 * One entry of config.plist "servers": the catalog and updater URLs of a server environment.
 */
public class Server {

    String displayName;
    String catalogUrl;
    String updaterUrl;
    String description;
    boolean isActive;

    /**
     * displayName is the dict key; "catalogUrl", "updaterUrl" and "description" are required entries.
     */
    public Server(String displayName, Dict property) {
        this.displayName = displayName;
        this.catalogUrl  = property.getConfiguration("catalogUrl").getValue();
        this.updaterUrl  = property.getConfiguration("updaterUrl").getValue();
        this.description = property.getConfiguration("description").getValue();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public String getUpdaterUrl() {
        return updaterUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }
}
