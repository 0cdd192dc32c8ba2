/*
 * Holds one telemetry record (an identifier, date, item, optional component and optional detail
 * list) and converts it to an org.json JSONObject. The constructor sets the four strings; details
 * can only be attached afterwards through setDetails. dictionaryForJSON builds a new JSONObject
 * from the current field values on each call.
 */
package com.zalnolin.fmslib.telemetry.telemetry.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FMSTelemetryEntry {
    
    private String identifier;
    private String date;
    private String item;
    private String component;
    /**
     * Stays null until setDetails is called, because the constructor never assigns it.
     */
    private List<FMSTelemetryDetail> details;
    
    public FMSTelemetryEntry(String identifier, String date, String item, String component) {
        this.identifier = identifier;
        this.date = date;
        this.item = item;
        this.component = component;
    }
    
    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getItem() {
        return this.item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getComponent() {
        return this.component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public List<FMSTelemetryDetail> getDetails() {
        return this.details;
    }

    public void setDetails(List<FMSTelemetryDetail> details) {
        this.details = details;
    }

    /**
     * Identifier, date and item are always put; in org.json, putting a null value removes the key,
     * so a null field is left out.
     */
    public JSONObject dictionaryForJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("identifier", this.identifier);
        jsonObject.put("date", this.date);
        jsonObject.put("item", this.item);

        // The key is omitted when component is null or empty.
        if (this.component != null && this.component.length() > 0) {
            jsonObject.put("component", this.component);
        }

        JSONObject detailsObject;

        // Details are flattened into one nested object keyed by detail key; a repeated key
        // overwrites the earlier value, so [("a","1"),("a","2")] yields {"a":"2"}.
        if (this.details != null && this.details.size() > 0) {

            detailsObject = new JSONObject();

            for (FMSTelemetryDetail detail : this.details) {
                detailsObject.put(detail.getKey(), detail.getValue());
            }

            jsonObject.put("details", detailsObject);
        }

        return jsonObject;
    }
}
