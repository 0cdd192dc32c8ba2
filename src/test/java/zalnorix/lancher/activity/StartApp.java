/*
 * Starts the app through AppHost and prints the launcher's tab titles, each library tile's name
 * with the simple name of its Component class, and the build text, asserting nothing.
 */
package zalnorix.lancher.activity;

import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.Component;

/**
 * The start (README): the app from TargetApplication and SplashScreenActivity, on the stand-in
 * server, through to the library, printing what the launcher shows. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public AppProcess app = new AppProcess();

	@Test
	public void start() {
		LancherTabActivity launcher = AppHost.start();
		TabWidget tabs = launcher.getTabHost().getTabWidget();
		StringBuilder shown = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			shown.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText()).append(']');
		}
		LibraryActivity library = (LibraryActivity) launcher.getLocalActivityManager().getActivity("0");
		final GridView grid = (GridView) library.findViewById(R.id.gridComponents);
		// Waits until the grid has at least one tile, since it is filled after the launcher
		// starts.
		AppHost.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		shown.append("\nLibrary:");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The tile's Component is the tag of the view the adapter builds, and its runtime
			// class tells which kind of component it is.
			Component tile = (Component) grid.getAdapter().getView(i, null, grid).getTag();
			shown.append("\n  ").append(tile.componentName).append("  (").append(tile.getClass().getSimpleName()).append(')');
		}
		shown.append("\n").append(((TextView) library.findViewById(R.id.TextViewBuild)).getText());
		System.out.println(shown);
	}
}
