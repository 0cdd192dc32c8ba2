package zalnorix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host runs the platform's own TabHost: this shadow replaces Robolectric's stand-in for it,
 * which keeps tabs in a list of its own instead of the TabWidget the launcher lays out.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
