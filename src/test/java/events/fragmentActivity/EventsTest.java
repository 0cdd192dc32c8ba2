/*
 * Drives the Events screen from the launcher's tile in Robolectric. It covers the list of coming
 * events under month headers, the state, specialty and date filters with their match counts, and
 * the event page with next, back and its links. It also covers adding an event to the in-memory
 * DeviceCalendar, the tablet layout with recreated screens, and the offline error. The helpers
 * read what the list, title bar and fragments show, so each test asserts on visible text. expected
 * builds the month headers from today's date, so the same assertions hold on any run date.
 */
package events.fragmentActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import direct.web.component.WebComponentActivity;
import events.activity.CustomAdapter;
import pdfReader.activity.JReaderSimpleListActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.AppHost;
import zalnorix.lancher.activity.AppProcess;
import zalnorix.lancher.activity.LancherTabActivity;

/** Events from its library tile, on the stand-in's events service (stubs/data/events.json). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Rule
	public AppProcess app = new AppProcess();

	/** The coming events, by month. */
	private static List<String> all() {
		// Each day offset from today is followed by its event's title, and expected turns the
		// pairs into header and title rows.
		return expected(5, "Hypertension workshop", 12, "Diabetes day", 40, "Family medicine forum", 75, "Sports cardiology course");
	}

	private static void idle() {
		// Runs 200 ms of posted and delayed main-looper work, so clicks and fragment changes take
		// effect before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static FragmentEventActivity events() {
		// Waiting for the list's adapter means the events have been loaded and turned into rows.
		FragmentEventActivity events = AppHost.openTile(AppHost.start(), "Events", FragmentEventActivity.class);
		ListView list = list(events);
		AppHost.runUntil(() -> list.getAdapter() != null);
		return events;
	}

	private static ListView list(FragmentEventActivity events) {
		return (ListView) events.findViewById(R.id.elvMain);
	}

	/** The list's rows: "# month" for a header, else the event's title. */
	private static List<String> rows(FragmentEventActivity events) {
		ListView list = list(events);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = (TextView) row.findViewById(R.id.TextViewHeaderTitle);
			// A row counts as a header only if it has the header text view; every other row must
			// have a title view.
			rows.add(header != null ? "# " + header.getText() : ((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	/** The rows that the events starting these days from today give, grouped by month. */
	private static List<String> expected(Object... daysAndTitles) {
		// Month names follow the app's current locale, as the list's headers are expected to.
		SimpleDateFormat month = new SimpleDateFormat("MMMM y", ApplicationPDB.getInstance().getCurrentLocale());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < daysAndTitles.length; i += 2) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, (Integer) daysAndTitles[i]);
			// A month's header is added only before its first event, so the pairs must be given in
			// date order; offsets 5 and 12 in one month give a header, the workshop, then the
			// diabetes day.
			if (!rows.contains("# " + month.format(day.getTime()))) {
				rows.add("# " + month.format(day.getTime()));
			}
			rows.add((String) daysAndTitles[i + 1]);
		}
		return rows;
	}

	/** Taps the event's row, as a finger that does not move. */
	private static void tap(FragmentEventActivity events, String title) {
		ListView list = list(events);
		// The title's index in rows counts headers too, so it matches the adapter position.
		View row = list.getAdapter().getView(rows(events).indexOf(title), null, list);
		View item = row.findViewById(R.id.RelativeLayoutListItemView);
		// A down and an up at the same point with no move between them count as a tap, not a
		// scroll.
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int matches(Activity activity) {
		// Takes the first number after an opening parenthesis, with an optional space, so "(4 "
		// followed by the matching text gives 4; if there is no number, the assertion fails and
		// shows the text.
		Matcher count = Pattern.compile("\\( ?(\\d+)").matcher(text(activity, R.id.MatchCount));
		assertTrue(text(activity, R.id.MatchCount), count.find());
		return Integer.parseInt(count.group(1));
	}

	private static DescriptionFragment description(FragmentEventActivity events) {
		// The description fragment is tagged with its class name.
		return (DescriptionFragment) events.getSupportFragmentManager().findFragmentByTag(DescriptionFragment.class.getName());
	}

	/** The HTML that the event page shows. */
	private static String page(FragmentEventActivity events) {
		// Reads the HTML that the WebView last loaded with a base URL, not a page it navigated to.
		return shadowOf((WebView) description(events).getView()).getLastLoadDataWithBaseURL().data;
	}

	/** Checks the rows of the state or specialty list with these names. */
	private static void choose(FragmentEventActivity events, String... names) {
		ListView choices = (ListView) events.findViewById(R.id.ListView_Items);
		for (String name : names) {
			for (int i = 0; i < choices.getAdapter().getCount(); i++) {
				if (choices.getAdapter().getItem(i).equals(name)) {
					// Each matching item is clicked through the list's item-click path, as a
					// user's tap would be.
					choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
				}
			}
		}
		idle();
	}

	@Test
	public void theListShowsTheComingEventsByMonth() {
		FragmentEventActivity events = events();
		assertEquals(events.getString(R.string.event_title_events), text(events, R.id.TextView01_TitleBar));
		// the course of ten days ago is gone
		List<String> coming = all();
		assertEquals(coming, rows(events));
		// a month's header is no event: the workshop (the service's event 1) is found in its row
		assertEquals(coming.indexOf("Hypertension workshop"), ((CustomAdapter) list(events).getAdapter()).getPositionById(1));
	}

	@Test
	public void theStateAndSpecialtyFiltersNarrowTheListAndResetAllUndoesThem() {
		FragmentEventActivity events = events();
		click(events, R.id.event_button_add_filter);
		assertEquals(events.getString(R.string.event_title_filters), text(events, R.id.TextView01_TitleBar));
		// With no filter all four coming events match, and choosing NY leaves two.
		assertEquals(4, matches(events));
		click(events, R.id.StateRel);
		choose(events, "NY");
		assertEquals(2, matches(events));
		click(events, R.id.event_button_done);
		assertEquals("NY", text(events, R.id.StateInfo));
		click(events, R.id.SpecRel);
		ListView specialties = (ListView) events.findViewById(R.id.ListView_Items);
		assertEquals("Cardiology", specialties.getAdapter().getItem(0));
		// The specialty list holds three names, with Cardiology first.
		assertEquals(3, specialties.getAdapter().getCount());
		choose(events, "Cardiology");
		// New York and cardiology: the sports course alone
		assertEquals(1, matches(events));
		click(events, R.id.event_button_done);
		assertEquals("Cardiology", text(events, R.id.SpecInfo));
		click(events, R.id.event_button_done);
		// After Done closes both screens, the list shows only the sports course under its month's
		// header.
		assertEquals(expected(75, "Sports cardiology course"), rows(events));
		// The filter button's label changes to the active form while a filter is set.
		assertEquals(events.getString(R.string.event_title_add_filter_active), text(events, R.id.event_button_add_filter));

		click(events, R.id.event_button_add_filter);
		click(events, R.id.event_button_add_filter); // Reset All
		// The count text is "(4 " followed by the matching-events string, the form that matches
		// parses.
		assertEquals("(4 " + events.getString(R.string.event_matching_events), text(events, R.id.MatchCount));
		assertEquals("", text(events, R.id.StateInfo));
		click(events, R.id.event_button_done);
		assertEquals(all(), rows(events));
		assertEquals(events.getString(R.string.event_title_add_filter), text(events, R.id.event_button_add_filter));
	}

	@Test
	public void theDateFilterKeepsTheEventsOfTheChosenDays() {
		FragmentEventActivity events = events();
		click(events, R.id.event_button_add_filter);
		click(events, R.id.DateRel);
		assertEquals(events.getString(R.string.event_select_dates), text(events, R.id.TextView01_TitleBar));
		DatePicker picker = (DatePicker) events.findViewById(R.id.DateChoser);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 10);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The start is set to ten days from today, and EndBtn switches the picker to the end date.
		click(events, R.id.EndBtn);
		day.add(Calendar.DAY_OF_MONTH, 35);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// With the end at day 45, the events on days 12 and 40 fall inside and those on days 5 and
		// 75 do not; the count is polled until it shows 2.
		AppHost.runUntil(() -> matches(events) == 2);
		String chosen = text(events, R.id.Info);
		// an end before the start is taken as the start
		day.add(Calendar.DAY_OF_MONTH, -40);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Day 5 comes before the start, so the picker must jump back to the start day, day 10.
		day.add(Calendar.DAY_OF_MONTH, 5);
		assertEquals(day.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		day.add(Calendar.DAY_OF_MONTH, 35);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The end is back at day 45, the span chosen before, so the info text must equal the text
		// shown then.
		assertEquals(chosen, text(events, R.id.Info));

		click(events, R.id.event_button_done); // Save
		assertEquals(chosen, text(events, R.id.DateInfo));
		assertEquals(2, matches(events));
		click(events, R.id.event_button_done);
		// Only the two events inside the span remain, each under its month's header.
		assertEquals(expected(12, "Diabetes day", 40, "Family medicine forum"), rows(events));

		// Reset counts every event again
		click(events, R.id.event_button_add_filter);
		click(events, R.id.DateRel);
		// Reopening the date screen shows the saved filter's count of two.
		assertEquals("(2 " + events.getString(R.string.event_matching_events), text(events, R.id.MatchCount));
		click(events, R.id.event_button_add_filter); // Reset
		// Reset brings the count back to all four events; the count is polled because it updates
		// later.
		AppHost.runUntil(() -> matches(events) == 4);
	}

	@Test
	public void anEventShowsWithItsNeighboursAndItsLinks() {
		FragmentEventActivity events = events();
		tap(events, "Hypertension workshop");
		assertEquals(events.getString(R.string.event_title_details), text(events, R.id.TextView01_TitleBar));
		assertTrue(page(events), page(events).contains("Hands-on blood pressure clinics"));
		// The workshop's next event is the diabetes day, whose page mentions insulin.
		click(events, R.id.ImageView_next);
		assertTrue(page(events), page(events).contains("insulin therapy"));
		click(events, R.id.ImageView_back);
		click(events, R.id.ImageView_back); // the first has none before it
		assertTrue(page(events), page(events).contains("Hands-on blood pressure clinics"));

		WebView view = (WebView) description(events).getView();
		// Returning true means the WebView does not open the tel link itself; instead the activity
		// starts an intent that carries a dial intent in its EXTRA_INTENT extra.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:5550100"));
		Intent dial = shadowOf(events).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:events@zalnorix.example");
		Intent mail = shadowOf(events).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "events@zalnorix.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://qa.services.example/web/guide.pdf");
		// This PDF link starts the PDF reader with the link in its url extra, and the HTML link
		// starts the web component screen.
		Intent reader = AppHost.waitForStarted(events);
		assertEquals(JReaderSimpleListActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("http://qa.services.example/web/guide.pdf", reader.getStringExtra("url"));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://qa.services.example/web/welcome.html");
		Intent page = AppHost.waitForStarted(events);
		assertEquals(WebComponentActivity.class.getName(), page.getComponent().getClassName());

		// Back from the event page returns to the list and leaves the activity open.
		events.onBackPressed();
		idle();
		assertEquals(events.getString(R.string.event_title_events), text(events, R.id.TextView01_TitleBar));
		assertFalse(events.isFinishing());
	}

	@Test
	public void anEventGoesOnceIntoTheCalendarAndRemoveTakesItOut() {
		// With a single calendar (id 1), the event goes straight into it and the user is not asked
		// to choose.
		DeviceCalendar.install("Personal");
		FragmentEventActivity events = events();
		tap(events, "Diabetes day");
		click(events, R.id.ImageView_calendar);
		assertEquals(1, DeviceCalendar.events.size());
		assertEquals("Diabetes day", DeviceCalendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
		assertEquals(1, (int) DeviceCalendar.events.get(0).getAsInteger(CalendarContract.Events.CALENDAR_ID));
		// In the saved-message dialog the no button removes the event just inserted.
		AppHost.shownDialog(events.getString(R.string.event_saved_msg)).findViewById(R.id.dialog_Button_no).performClick(); // Remove
		idle();
		assertEquals(0, DeviceCalendar.events.size());

		click(events, R.id.ImageView_calendar);
		AppHost.shownDialog(events.getString(R.string.event_saved_msg)).findViewById(R.id.dialog_Button_yes).performClick();
		// The event was kept with yes, so a second tap shows the already-exists message and does
		// not insert a copy.
		click(events, R.id.ImageView_calendar);
		assertNotNull(AppHost.shownDialog(events.getString(R.string.event_exist)));
		assertEquals(1, DeviceCalendar.events.size());
	}

	@Test
	public void withSeveralCalendarsTheUserChoosesOne() {
		// DeviceCalendar numbers calendars from 1, so with two calendars Work has id 2.
		DeviceCalendar.install("Personal", "Work");
		FragmentEventActivity events = events();
		tap(events, "Family medicine forum");
		click(events, R.id.ImageView_calendar);
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Work", chooser.getItems()[1].toString());
		// Choosing the second item of the chooser must store calendar id 2 on the inserted event.
		chooser.clickOnItem(1);
		idle();
		assertEquals(2, (int) DeviceCalendar.events.get(0).getAsInteger(CalendarContract.Events.CALENDAR_ID));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void aTabletShowsTheListBesideTheEventAndItsScreensComeBack() {
		DeviceCalendar.install("Personal");
		FragmentEventActivity events = events();
		// The xlarge-land qualifiers select the tablet layout, where the content frame sits beside
		// the list.
		assertTrue(events.findViewById(R.id.FrameLayoutContainerContent) != null);
		tap(events, "Family medicine forum");
		assertTrue(page(events), page(events).contains("yearly forum"));
		// The list stays on screen beside the event page.
		assertEquals(all(), rows(events));
		assertTrue(events.findViewById(R.id.ImageView_calendar).isEnabled());
		click(events, R.id.ImageView_calendar);
		AppHost.shownDialog(events.getString(R.string.event_saved_msg)).findViewById(R.id.dialog_Button_yes).performClick();
		// from the filters back to the event, which stays the chosen one
		click(events, R.id.event_button_add_filter);
		// While the filters show, curentSelected is -1.
		assertEquals(-1, FragmentEventActivity.curentSelected);
		events.onBackPressed();
		idle();
		// the forum is the service's event 3
		assertEquals(3, FragmentEventActivity.curentSelected);
		// an event chosen while the filters show: back goes to the filters, then to the forum
		click(events, R.id.event_button_add_filter);
		tap(events, "Diabetes day");
		events.onBackPressed();
		idle();
		// An event chosen over the filters is shown above them, so back first returns to the
		// filters.
		assertEquals(events.getString(R.string.event_title_filters), text(events, R.id.TextView01_TitleBar));
		events.onBackPressed();
		idle();
		assertFalse(events.isFinishing());
		assertEquals(3, FragmentEventActivity.curentSelected);

		// recreate builds the activity anew, and the forum page must come back.
		FragmentEventActivity made = AppHost.recreate(events);
		assertTrue(page(made), page(made).contains("yearly forum"));
		// Next: the list marks the event shown, and the screen made anew keeps it
		click(made, R.id.ImageView_next);
		String next = page(made);
		assertFalse(next, next.contains("yearly forum"));
		assertTrue(FragmentEventActivity.curentSelected != 3);
		made = AppHost.recreate(made);
		// The new instance must show the page that Next opened, not the forum's.
		assertEquals(next, page(made));
		click(made, R.id.event_button_add_filter);
		click(made, R.id.StateRel);
		made = AppHost.recreate(made);
		// The state choice screen also survives recreation, with its three states and its title.
		assertEquals(3, ((ListView) made.findViewById(R.id.ListView_Items)).getAdapter().getCount());
		assertEquals(made.getString(R.string.event_select_state), text(made, R.id.TextView01_TitleBar));
	}

	@Test
	public void offlineTheListSaysSoAndCloses() {
		LancherTabActivity launcher = AppHost.start();
		// Clearing the active network makes the app find no connection when the tile is tapped.
		shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHost.tapTile(launcher, "Events");
		// Robolectric records the started intent rather than opening the screen, so the events
		// screen is launched from that intent.
		FragmentEventActivity events = AppHost.launch(FragmentEventActivity.class, shadowOf((Activity) launcher).getNextStartedActivity());
		idle();
		Dialog alert = AppHost.shownDialog(events.getString(R.string.event_error_update));
		alert.findViewById(R.id.dialog_Button_close).performClick();
		// The close button of the update-error dialog finishes the events screen.
		assertTrue(events.isFinishing());
	}
}
