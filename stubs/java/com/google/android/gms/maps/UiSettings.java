/*
 * Stand-in for Google Play services' map SDK (com.google.android.gms.maps), which no registry
 * serves in a version with the members the app calls. Only those members.
 */
package com.google.android.gms.maps;

/** The map's on-screen controls. */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
