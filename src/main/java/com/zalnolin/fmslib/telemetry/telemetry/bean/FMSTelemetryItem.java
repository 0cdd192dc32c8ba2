package com.zalnolin.fmslib.telemetry.telemetry.bean;

/**
 * A telemetry item name, stored once.
 */
public class FMSTelemetryItem {

    private String name;

    public FMSTelemetryItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
