package zalnorix.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * The host runs the platform's own TabActivity, whose TabHost is the one in the launcher's
 * layout, in place of Robolectric's stand-in that makes a detached TabHost.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
