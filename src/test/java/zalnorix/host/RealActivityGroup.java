package zalnorix.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * The host runs the platform's own ActivityGroup (its LocalActivityManager hosts the launcher's
 * tab and stack children), in place of Robolectric's stand-in.
 */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends HostActivity {
}
