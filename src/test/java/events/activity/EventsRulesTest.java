/*
 * Checks the events model without any screens. Events built from JSON must sort by start date with
 * past ones dropped, and each must have an id and a "city, state" label. The speciality filter
 * must keep only tagged events, and the two MD5 helpers that name route cache files must agree.
 * inDays makes each start date relative to today, so the split between past and coming events
 * holds on any run date.
 */
package events.activity;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;

@RunWith(RobolectricTestRunner.class)
public class EventsRulesTest {

	@Rule
	public AppProcess app = new AppProcess();

	private static String inDays(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// The time of day is fixed at ten in the morning, and only the date moves.
		return new SimpleDateFormat("yyyy-MM-dd'T'10:00:00", Locale.US).format(day.getTime());
	}

	private static JSONObject event(String title, int startInDays, String... specialities) throws Exception {
		JSONArray tags = new JSONArray();
		for (String speciality : specialities) {
			tags.put(new JSONObject().put("specialty", speciality));
		}
		return new JSONObject().put("title", title).put("description", "<p>" + title + "</p>").put("start", inDays(startInDays))
				.put("state", "TX").put("city", "Austin").put("tags", tags);
	}

	private static List<String> titles(List<EventItem> events) {
		List<String> titles = new ArrayList<String>();
		for (EventItem event : events) {
			titles.add(event.getTitle());
		}
		return titles;
	}

	@Test
	public void eventsComeByStartDateWithoutPastOnesAndFilterBySpeciality() throws Exception {
		AppHost.start();
		// The JSON order is Later, Past, Sooner, Soonest, so sorting must reorder them and drop
		// Past, which started three days ago.
		JSONArray list = new JSONArray().put(event("Later", 30, "Cardiology")).put(event("Past", -3, "Cardiology"))
				.put(event("Sooner", 2, "Oncology", "Cardiology")).put(event("Soonest", 1, "Oncology"));
		EventObject events = EventObject.createInstance(new JSONObject().put("events", list));
		events.sortEventItems();
		assertEquals("[Soonest, Sooner, Later]", titles(events.getEventOriginalList()).toString());
		// Later was first in the JSON and has id 0, even though it now sorts last.
		assertEquals(0, events.getEventOriginalList().get(2).getId());
		assertEquals("Austin, TX", events.getEventOriginalList().get(0).getCity());

		FilterFactory filter = new FilterFactory();
		filter.setDesiredSpec(new String[] { "Cardiology" });
		filter.SpecFilterTurnOn();
		// Sooner matches through one of its two tags, while Soonest has only Oncology and is left
		// out.
		assertEquals("[Sooner, Later]", titles(filter.filter().getFilteredList()).toString());
	}

	@Test
	public void theRouteCacheIsNamedByTheUrlsMd5() {
		// MD5 of "abc" is 900150983cd24fb0d6963f7d28e17f72; bytes below 0x10 lose their zero
		assertEquals("90150983cd24fb0d6963f7d28e17f72", SaveFile.md5("abc"));
		// The two helpers must give the same name for the same input.
		assertEquals(SaveFile.md5("abc"), melriVo.FileIO.md5("abc"));
	}
}
