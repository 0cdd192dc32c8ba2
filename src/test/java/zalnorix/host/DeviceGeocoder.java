package zalnorix.host;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test host: the device's geocoder. Like most devices without a maps app it has no backend, and
 * says so at once ("Service not Available"); with a backend it finds the places that the geocoding
 * service of the stand-in server knows.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	/** Whether the device has a geocoding backend. */
	public static boolean backend;

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		if (!backend) {
			throw new IOException("Service not Available");
		}
		URL service = new URL("http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(locationName, "UTF-8"));
		List<Address> found = new ArrayList<Address>();
		try (InputStream in = service.openStream()) {
			JSONArray results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("results");
			for (int i = 0; i < results.length() && i < maxResults; i++) {
				JSONObject location = results.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
				Address address = new Address(Locale.getDefault());
				address.setLatitude(location.getDouble("lat"));
				address.setLongitude(location.getDouble("lng"));
				JSONArray parts = results.getJSONObject(i).getJSONArray("address_components");
				address.setCountryCode(parts.getJSONObject(parts.length() - 1).getString("short_name"));
				found.add(address);
			}
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		return found;
	}

	@Resetter
	public static void reset() {
		backend = false;
	}
}
