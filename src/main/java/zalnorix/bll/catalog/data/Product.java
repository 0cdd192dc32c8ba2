package zalnorix.bll.catalog.data;

import org.json.JSONObject;

/**
 * Stores Product data
 */
public class Product {
    private JSONObject content;

    /**
     * Constructor
     * @param content JSON Object representation of a Product.
     */
    public Product(JSONObject content) {
        // Keeps the caller's JSONObject itself, not a copy, so later edits show here.
        this.content = content;
    }
    
    
    
}
