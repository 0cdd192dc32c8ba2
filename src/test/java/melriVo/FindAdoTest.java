/*
 * Robolectric UI tests of the practitioner search screen and the map screens it opens, on the
 * default phone configuration and on an xlarge-land tablet. Helpers open the screen from its tile,
 * type a last name and submit, then wait with AppHost.runUntil for a list, toast or alert to
 * appear instead of sleeping. The tests cover listing, dialing and the map intent, the kept
 * search, the error toasts, the advanced pickers, tablet markers, adding a match to DeviceContacts
 * once, and the route, fallback and turn list of WizMapActivityV2. Route state of WizMapActivityV2
 * is static, so the tests read it directly and check that it resets between doctors.
 */
package melriVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import route.JSONparser;
import zalnorix.asge.activity.R;
import zalnorix.host.DeviceGeocoder;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.stubserver.StubServer;

/** findAdo from the Find a practitioner tile (stubs/data/findado), on a phone and a tablet. */
@RunWith(RobolectricTestRunner.class)
public class FindAdoTest {

	@Rule
	public AppProcess app = new AppProcess();

	/**
	 * Ann Lee's address as the phone passes it to the map, with a newline between the two lines;
	 * the route screen's title wraps it in her name and ", US".
	 */
	private static final String ANN = "12 Main St\nSuite 4, Springfield, IL 62701";

	private static void idle() {
		// Runs main-looper tasks due within the next 200 ms, so delayed UI work such as a closing
		// panel or dialog settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The search screen, from the tile of a started app. */
	private static FindADoFragmentActivity open() {
		return AppHost.openTile(AppHost.startAccepted(), "Find a practitioner", FindADoFragmentActivity.class);
	}

	private static void search(FindADoFragmentActivity finder, String lastName) {
		((EditText) finder.findViewById(R.id.LastName)).setText(lastName);
		// No wait here: callers wait through results, toast or runUntil.
		finder.findViewById(R.id.SubmitButton).performClick();
	}

	/** The phone's result list, once it shows. */
	private static ListView results(FindADoFragmentActivity finder) {
		// The list view can exist before its adapter is set, so both are waited for.
		AppHost.runUntil(() -> finder.findViewById(R.id.listView1) != null
				&& ((ListView) finder.findViewById(R.id.listView1)).getAdapter() != null);
		return (ListView) finder.findViewById(R.id.listView1);
	}

	private static String toast() {
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so the next call waits for a new toast rather than returning this text again,
		// which back-to-back searches rely on.
		ShadowToast.reset();
		return text;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row's details, opened. */
	private static View row(ListView list, int position) {
		// A null convertView inflates a fresh row; clicking its Head expands the details.
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.Head).performClick();
		return row;
	}

	/** The picker or question shown after the given one. */
	private static AlertDialog nextAlert(AlertDialog before) {
		// Skipping the previous alert keeps a stale dialog from being returned; with null, any
		// showing alert is accepted.
		AppHost.runUntil(() -> alert() != null && alert() != before && alert().isShowing());
		return alert();
	}

	/** The alert shown last, progress aside. */
	private static AlertDialog alert() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog, so a spinner shown meanwhile maps to null and
		// nextAlert keeps waiting for the real picker.
		return latest instanceof ProgressDialog ? null : latest;
	}

	private static List<String> items(AlertDialog picker) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
			items.add(picker.getListView().getAdapter().getItem(i).toString());
		}
		return items;
	}

	/** The text of the app's message window that shows last. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reads whichever dialog was seen last, so call it right after the action that shows the
		// message.
		return ((TextView) dialog.findViewById(R.id.dialog_error_msg)).getText().toString();
	}

	@Test
	public void aSearchByNameListsTheMatchesWhichDialAndLeadToTheMap() {
		FindADoFragmentActivity finder = open();
		search(finder, "lee");
		ListView list = results(finder);
		// Row 1 of the "lee" results is Ann, after Iris.
		assertEquals("3 matches found", text(list.getRootView(), R.id.searchMatches));
		View ann = row(list, 1);
		assertEquals("Ann Lee", text(ann, R.id.fullName));
		assertEquals(View.VISIBLE, ann.findViewById(R.id.DetailsAll).getVisibility());
		// The detail shows only the town line, without the street or suite.
		assertEquals("Springfield, IL 62701", text(ann, R.id.addressDetails1));
		ann.findViewById(R.id.phoneBtn).performClick();
		// The started intent carries the dial intent in EXTRA_INTENT, as a chooser does.
		Intent dial = shadowOf(finder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:217-555-0101", dial.getDataString());
		ann.findViewById(R.id.addressBtn1).performClick();
		Intent map = shadowOf(finder).getNextStartedActivity();
		assertEquals(WizMapActivityV2.class.getName(), map.getComponent().getClassName());
		assertEquals(ANN, map.getStringExtra("address"));
		// the search is kept for the next visit
		FindADoFragmentActivity again = AppHost.launch(FindADoFragmentActivity.class, new Intent(finder, FindADoFragmentActivity.class));
		assertEquals("lee", ((EditText) again.findViewById(R.id.LastName)).getText().toString());
	}

	@Test
	public void searchesThatFindNoneTooManyOrFailSaySo() {
		FindADoFragmentActivity finder = open();
		search(finder, "Zed");
		assertEquals(finder.getString(R.string.findado_no_matches), toast());
		search(finder, "Smith");
		assertEquals(finder.getString(R.string.findado_to_many_matches), toast());
		// Replies 200 with success "0", so the search fails in the reply, not at the HTTP level.
		StubServer.Service service = StubServer.route("qa.services.example", "/findado/search", (HttpExchange exchange) -> {
			byte[] refused = "{\"success\":\"0\"}".getBytes();
			exchange.sendResponseHeaders(200, refused.length);
			exchange.getResponseBody().write(refused);
			exchange.close();
		});
		try {
			// Lee matches three records normally; with this handler it gives the failure toast.
			search(finder, "Lee");
			assertEquals(finder.getString(R.string.findado_search_failed), toast());
		} finally {
			StubServer.route("qa.services.example", "/findado/search", service);
		}
	}

	@Test
	public void theAdvancedSearchTakesCountryAndStateFromTheServiceAndClears() {
		FindADoFragmentActivity finder = open();
		finder.findViewById(R.id.AdvancedButton).performClick();
		assertEquals(View.VISIBLE, finder.findViewById(R.id.AdvancedSearchLayout).getVisibility());
		EditText country = (EditText) finder.findViewById(R.id.Country);
		EditText state = (EditText) finder.findViewById(R.id.State);
		assertEquals("United States", country.getText().toString());
		country.performClick();
		AlertDialog countries = nextAlert(null);
		assertEquals("[Any country, Canada, France, United Kingdom, United States]", items(countries).toString());
		// Index 0 is "Any country", so 1 picks Canada.
		shadowOf(countries).clickOnItem(1);
		assertEquals("Canada", country.getText().toString());
		state.performClick();
		// Passing the country picker keeps it from being taken for the state picker.
		AlertDialog states = nextAlert(countries);
		// The states listed follow the chosen country.
		assertEquals("[Any state, Ontario, Quebec]", items(states).toString());
		shadowOf(states).clickOnItem(1);
		assertEquals("Ontario", state.getText().toString());
		finder.findViewById(R.id.SubmitButton).performClick();
		ListView list = results(finder);
		assertEquals("1 match found", text(list.getRootView(), R.id.searchMatches));
		assertEquals("David Okafor", text(list.getAdapter().getView(0, null, list), R.id.fullName));
		// back on the form, Clear empties it
		finder.findViewById(R.id.searchMatchesClose).performClick();
		idle();
		finder.findViewById(R.id.ClearButton).performClick();
		assertEquals("", ((EditText) finder.findViewById(R.id.State)).getText().toString());
		assertEquals("", ((EditText) finder.findViewById(R.id.Country)).getText().toString());
		// a search by name after it keeps no state or country
		search(finder, "lee");
		// Three matches, as in the plain name search, rather than the one found with Canada and
		// Ontario, shows that Clear dropped both filters.
		AppHost.runUntil(() -> {
			TextView matches = (TextView) finder.getWindow().getDecorView().findViewById(R.id.searchMatches);
			return matches != null && matches.getText().toString().equals("3 matches found");
		});
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheMatchesListBesideTheirMarkers() {
		DeviceGeocoder.backend = true;
		FindADoFragmentActivity finder = open();
		search(finder, "Lee");
		SupportMapFragment fragment = (SupportMapFragment) finder.getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		// Iris Lee's town is on no map, the others are
		AppHost.runUntil(() -> map.getMarkers().size() == 2);
		ListView list = (ListView) finder.findViewById(R.id.searchMatches_listView1);
		AppHost.runUntil(() -> list.getAdapter() != null);
		assertEquals("3 matches found", text(finder.getWindow().getDecorView(), R.id.searchMatches));
		assertEquals(View.VISIBLE, fragment.getView().getVisibility());
		View ann = list.getAdapter().getView(1, null, list);
		// Tablet rows show the town in fullNameCity.
		assertEquals("Springfield, IL", text(ann, R.id.fullNameCity));
		Marker marker = map.getMarkers().get(0);
		assertEquals("Ann Lee", marker.getTitle());
		// Marker 0 is Ann, at Springfield's latitude.
		assertEquals(39.7817, marker.getPosition().latitude, 1e-4);
		map.clickMarker(marker);
		Intent started = shadowOf(finder).getNextStartedActivity();
		assertEquals(WizMapActivityV2.class.getName(), started.getComponent().getClassName());
		// The tablet joins the address parts with commas and adds the country, unlike the phone's
		// two-line ANN.
		assertEquals("12 Main St, Suite 4, Springfield, IL, 62701, United States", started.getStringExtra("address"));
		search(finder, "Smith");
		// On the tablet, too many matches is reported in the searchMatches text rather than a
		// toast.
		AppHost.runUntil(() -> text(finder.getWindow().getDecorView(), R.id.searchMatches).equals(finder.getString(R.string.findado_to_many_matches)));
	}

	/** Taps the row's add button and says yes. */
	private static void add(View row) {
		// Remembered so nextAlert waits for the yes/no question, not an older alert.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		row.findViewById(R.id.Details1).performClick();
		nextAlert(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aMatchIsAddedToTheContactsOnce() {
		// Resets and registers the provider before the screen opens.
		DeviceContacts.install();
		FindADoFragmentActivity finder = open();
		search(finder, "Lee");
		View ann = row(results(finder), 1);
		add(ann);
		assertEquals("The contact was added successfully.", message());
		assertEquals("[Ann Lee]", DeviceContacts.rows(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME).toString());
		assertEquals("[217-555-0101]", DeviceContacts.rows(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).toString());
		Dialog added = ShadowDialog.getLatestDialog();
		ann.findViewById(R.id.Details1).performClick();
		// A new dialog must show, so message() reads it and not the earlier success message.
		assertTrue(ShadowDialog.getLatestDialog() != added);
		assertEquals("This contact has already been added previously to your contacts list.", message());
		// one without a phone is known again by name
		finder.findViewById(R.id.searchMatchesClose).performClick();
		idle();
		search(finder, "Petrova");
		View elena = row(results(finder), 0);
		add(elena);
		elena.findViewById(R.id.Details1).performClick();
		assertEquals("This contact has already been added previously to your contacts list.", message());
		// Two names in all, Ann and Elena; the second tap on Elena added nothing.
		assertEquals(2, DeviceContacts.rows(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME).size());
	}

	private static GoogleMap map(WizMapActivityV2 screen) {
		// The route screen's map fragment is mapView, not the tablet's map.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	/** The phone's matches for "Lee": Iris (in a town on no map), Ann and Brian. */
	private static FindADoFragmentActivity lees() {
		FindADoFragmentActivity finder = open();
		search(finder, "Lee");
		results(finder);
		return finder;
	}

	/** The map that the address of the match opens, once its place is found or not. */
	private static WizMapActivityV2 map(FindADoFragmentActivity finder, int match) {
		row((ListView) finder.findViewById(R.id.listView1), match).findViewById(R.id.addressBtn1).performClick();
		WizMapActivityV2 screen = AppHost.launch(WizMapActivityV2.class, shadowOf(finder).getNextStartedActivity());
		// Waits for either outcome: a marker placed, or an alert when the address is found
		// nowhere.
		AppHost.runUntil(() -> !map(screen).getMarkers().isEmpty() || alert() != null);
		return screen;
	}

	/** The device is in Chicago; the route is asked for. */
	private static WizMapActivityV2 route(FindADoFragmentActivity finder, int match) {
		WizMapActivityV2 screen = map(finder, match);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.8781);
		here.setLongitude(-87.6298);
		// The last known GPS fix is Chicago, the origin used in FindAdoRulesTest, set before the
		// route button is pressed.
		shadowOf((LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		screen.findViewById(R.id.ImageButton05_Document).performClick();
		// Two polylines and a non-null listSection mean the route has been drawn.
		AppHost.runUntil(() -> WizMapActivityV2.listSection != null && map(screen).getPolylines().size() == 2);
		return screen;
	}

	@Test
	public void theMapFindsTheAddressAndDrawsTheRouteByCarAndOnFoot() {
		// the device has no geocoder of its own: the geocoding service finds the place
		WizMapActivityV2 screen = route(lees(), 1);
		Marker doctor = map(screen).getMarkers().get(1);
		assertEquals("doctor", doctor.getTitle());
		assertEquals(-89.6501, doctor.getPosition().longitude, 1e-4);
		// The title line is the name, ANN and the country code, joined by commas.
		assertEquals("Ann Lee, " + ANN + ", US", text(screen.getWindow().getDecorView(), R.id.textViewAdress));
		assertEquals("Chicago, IL, US", WizMapActivityV2.mStartAdress);
		assertEquals("Springfield, IL, US", WizMapActivityV2.mEndAdress);
		assertEquals(2, WizMapActivityV2.listSectionDriving.size());
		screen.findViewById(R.id.WalkingButton).performClick();
		AppHost.runUntil(() -> WizMapActivityV2.listSectionWalking.size() == 2);
		// The walking request uses true as the last getUrl argument; its cache file shows the
		// walking route was fetched and stored.
		assertTrue(new File(screen.getCacheDir(), FileIO.md5(JSONparser.getUrl(41.8781, -87.6298, 39.7817, -89.6501, true)) + ".cache").exists());
	}

	@Test
	public void anAddressThatIsFoundNowhereLeadsToTheMapsApp() {
		// Match 0 is Iris, whose town is on no map.
		WizMapActivityV2 screen = map(lees(), 0);
		// With no place found the route button stays hidden.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ImageButton05_Document).getVisibility());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent maps = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("geo:0,0?q=9 Elm St, Smallville, KS 66002", maps.getDataString());
	}

	@Test
	public void theTurnListShowsTheStepsAndMarksOneOnTheMap() {
		FindADoFragmentActivity finder = lees();
		WizMapActivityV2 screen = route(finder, 1);
		screen.findViewById(R.id.ListButton).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		MapListActivity turns = AppHost.launch(MapListActivity.class, intent);
		ListView list = (ListView) turns.findViewById(R.id.MapList);
		AppHost.runUntil(() -> list.getAdapter() != null);
		// Four rows: the start header, the two steps and the end header.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Chicago, IL, US", text(list.getAdapter().getView(0, null, list), R.id.Header));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("Head toward Springfield, IL, US", text(first, R.id.Comand));
		// Coordinates show longitude first, then latitude.
		assertEquals("-87.6298,41.8781", text(first, R.id.Coord));
		assertEquals("Springfield, IL, US", text(list.getAdapter().getView(3, null, list), R.id.Header));
		int markers = map(screen).getMarkers().size();
		// Clicking a step closes the turn list and adds one marker on the map.
		first.findViewById(R.id.ROW).performClick();
		assertTrue(turns.isFinishing());
		assertEquals(markers + 1, map(screen).getMarkers().size());
		// the next doctor's map starts without this route
		map(finder, 2);
		assertEquals(null, WizMapActivityV2.listSection);
		assertTrue(WizMapActivityV2.listSectionDriving.isEmpty());
	}
}
