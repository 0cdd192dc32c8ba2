/*
 * Stand-in for Google Play services' map SDK (com.google.android.gms.maps), which no registry
 * serves in a version with the members the app calls. Only those members.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: to a point and zoom, or to show a box. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
