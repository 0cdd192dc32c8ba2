package zalnorix.bll.catalog.data;

import org.json.JSONObject;

/**
 * Stores Category data.
 */
public class Category {
    String title;
    private JSONObject category;
    
    /**
     * Constructor
     * @param category JSON object representation of a Category.
     */
    public Category (JSONObject category){
        // Keeps the caller's JSONObject itself, not a copy, so later edits show here.
        this.category = category;
    }
}
