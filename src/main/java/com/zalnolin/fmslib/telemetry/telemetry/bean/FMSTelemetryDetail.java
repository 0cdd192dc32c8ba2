package com.zalnolin.fmslib.telemetry.telemetry.bean;

/**
 * One key and value of a telemetry entry, stored with the identifier of its entry.
 */
public class FMSTelemetryDetail {

    private Long id;
    private String entryId;
    private String key;
    private String value;

    public FMSTelemetryDetail(Long id, String entryId, String key, String value) {
        this.id = id;
        this.entryId = entryId;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
