package com.zalnolin.fmslib.telemetry.telemetry.bean;

/**
 * A telemetry component name, stored once.
 */
public class FMSTelemetryComponent {

    private String name;

    public FMSTelemetryComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
