/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves and
 * whose service is gone. It plays the GCM service on the device: register() makes a registration
 * id, keeps it, and delivers it to the app's receiver in the REGISTRATION broadcast, as GCM did.
 * Only the members the app calls.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every device here can use the stand-in. */
    public static void checkDevice(Context context) {
    }

    /** The app's manifest is the one of this project, which declares the receiver. */
    public static void checkManifest(Context context) {
    }

    /** The id kept by the last registration, or "". */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = "standin-" + UUID.randomUUID();
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
    }

    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        prefs(context).edit().remove(KEY_REG_ID).commit();
        deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", regId));
    }

    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /** Nothing is held between calls. */
    public static void onDestroy(Context context) {
    }
}
