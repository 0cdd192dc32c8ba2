package zalnorix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * The host runs the platform's own TabSpec, which hands the tab's indicator and content to the
 * real TabHost, in place of Robolectric's stand-in.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
