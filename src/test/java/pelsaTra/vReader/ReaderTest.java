package pelsaTra.vReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelsaTra.vReader.Activities.vReaderLauncherActivity;
import zalnorix.asge.activity.R;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Rule
	public AppProcess app = new AppProcess();

	@Test
	public void aBookOpensAtItsModuleList() {
		LancherTabActivity launcher = AppHost.start();
		AppHost.tapTile(launcher, "Sample Clinical Guide");
		Intent started = shadowOf((Activity) launcher).getNextStartedActivity();
		assertNotNull(started);
		vReaderLauncherActivity reader = AppHost.launch(vReaderLauncherActivity.class, started);
		ListView modules = (ListView) reader.findViewById(R.id.ListView01_moduleList);
		assertEquals(2, modules.getAdapter().getCount());
	}
}
