/*
 * Holds the broadcast action and extra key for status messages, and sends a message as a broadcast
 * that any receiver registered for that action, such as GCMManager's, gets.
 */
package zalnorix.bll.push;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
    
    static final String TAG = "GCMDemo";
    
    public static final String DISPLAY_MESSAGE_ACTION =
            "zalnorix.bll.push.DISPLAY_MESSAGE";
    
    public static final String EXTRA_MESSAGE = "message";
    
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
}
