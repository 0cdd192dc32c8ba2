/*
 * Stand-in for Google Play services (com.google.android.gms.common), which no registry serves in
 * a version with the members the app calls. Only those members.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
