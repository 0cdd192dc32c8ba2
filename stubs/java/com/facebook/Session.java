/*
 * Stand-in for the Facebook SDK's Session (com.facebook), a sign-in service that is not rebuilt
 * here. The app shares through the platform and only hands login results back to the session;
 * there is never a Facebook login. Only the members the app calls.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    /** The request code of Facebook's login activity. */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static final Session ACTIVE = new Session();

    public static Session getActiveSession() {
        return ACTIVE;
    }

    /** No login is ever started, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
