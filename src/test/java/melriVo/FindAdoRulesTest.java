/*
 * Robolectric tests of the route helpers: decoding encoded polylines, and fetching directions with
 * their file cache. ask starts a request through getJSON, records what the listener reports, waits
 * until something is recorded and then drains the main looper. The cache test fetches once so the
 * file is written, then makes the directions service fail and later removes the active network,
 * checking that the cached route is still served while an uncached one reports the error.
 */
package melriVo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import route.JSONparser;
import route.Section;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.stubserver.StubServer;

/** The rules under the route: the encoded lines, and the cache of the directions. */
@RunWith(RobolectricTestRunner.class)
public class FindAdoRulesTest {

	@Rule
	public AppProcess app = new AppProcess();

	@Test
	public void encodedLinesDecodeToTheirPoints() {
		// the example of the encoded polyline format
		List<LatLng> points = JSONparser.decodePoints("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		assertEquals(3, points.size());
		assertEquals(38.5, points.get(0).latitude, 1e-9);
		assertEquals(-120.2, points.get(0).longitude, 1e-9);
		assertEquals(40.7, points.get(1).latitude, 1e-9);
		assertEquals(-126.453, points.get(2).longitude, 1e-9);
		// a cut-off line keeps the points read before the cut
		assertEquals(1, JSONparser.decodePoints("_p~iF~ps|U_ulL").size());
	}

	/** What the route request tells its listener: the steps, or the error. */
	private static List<String> ask(String url) {
		// Each callback becomes one string: the error text as given, or the step count such as "2
		// steps".
		List<String> told = new ArrayList<String>();
		getJSON.IsEvalibleInterNetConnection(RuntimeEnvironment.getApplication(), url, new JSONparser.OnStepDecodeListner() {
			public void onError(String error) {
				told.add(error);
			}

			public void onStepPointsDrow(ArrayList<Section> sections) {
				told.add(sections.size() + " steps");
			}

			public void onOverviewPpolylineDrow(LatLng startPoint, LatLng endPoint) {
			}
		});
		AppHost.runUntil(() -> !told.isEmpty());
		// Drains work posted to the main looper after the callback, so it does not spill into the
		// next request.
		shadowOf(Looper.getMainLooper()).idle();
		return told;
	}

	@Test
	public void aRouteIsCachedAndServedFromTheCacheWhenTheServiceFails() {
		String route = JSONparser.getUrl(41.8781, -87.6298, 39.7817, -89.6501, false);
		// The cache file is named after the MD5 of the full request URL.
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), FileIO.md5(route) + ".cache");
		assertEquals("[2 steps]", ask(route).toString());
		assertEquals(true, cache.exists());
		// A length of -1 sends the 500 with no body; the handler returned here is routed again in
		// finally, so later requests reach it.
		StubServer.Service service = StubServer.route("maps.googleapis.com", "/maps/api/directions/", exchange -> exchange.sendResponseHeaders(500, -1));
		try {
			assertEquals("[2 steps]", ask(route).toString());
			// A different destination has no cache file, so the failure reaches the listener.
			assertEquals("[Not available connect to server.]", ask(JSONparser.getUrl(41.8781, -87.6298, 40.7128, -74.006, false)).toString());
		} finally {
			StubServer.route("maps.googleapis.com", "/maps/api/directions/", service);
		}
		// With no active network the cached route is still answered.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("[2 steps]", ask(route).toString());
	}
}
