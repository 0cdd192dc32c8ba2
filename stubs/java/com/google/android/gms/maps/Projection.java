/*
 * Stand-in for Google Play services' map SDK (com.google.android.gms.maps), which no registry
 * serves in a version with the members the app calls. Only those members.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** What part of the map the screen shows. */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
