package events.activity;

import android.util.Log;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.bll.ApplicationPDB;

/**
 * Holds the main instance structure: the list of EventItem, the filtered list and the lists of
 * Specialists and States.
 */
public class EventObject {
    /**
     * This is a single shared instance. getInstance returns null before createInstance and after
     * destroy.
     */
    private static EventObject instance = null;
    private ArrayList<EventItem> eventList;
    private ArrayList<String> statesList;
    private ArrayList<String> specialisitList;
    private ArrayList<EventItem> filteredList;

    /**
     * Create main instanse structure from JSON
     * 
     * @param jsoninput
     */
    public static EventObject createInstance(JSONObject jsoninput) {
        // This replaces any earlier instance; code still holding the old one keeps the old data.
        instance = new EventObject(jsoninput);
        return instance;
    }

    /**
     * @return current EventObject
     */
    public static EventObject getInstance() {
        return instance;
    }

    /**
     * Destroy main instanse structure
     */
    public static void destroy(){
        instance = null;
    }

    /**
     * @param jo
     *            JSON obgect for pharsing
     */
    public EventObject(JSONObject jo) {
        eventList = new ArrayList<EventItem>();
        statesList = new ArrayList<String>();
        specialisitList = new ArrayList<String>();
        String start_format = "MMM dd, yyyy";
        SimpleDateFormat sdfList = new SimpleDateFormat(start_format, ApplicationPDB.getInstance().getCurrentLocale());
        JSONArray eventsJson = null;
        // A missing or non-array "events" leaves every list empty instead of failing.
        try {
            eventsJson = jo.getJSONArray("events");
        }
        catch (Exception e) {
        }

        if (eventsJson != null) {
            // This is midnight today in local time, so an event ending earlier today is still
            // kept. Only events whose end falls before today are dropped.
            Date currentDate = new Date(new Date().getYear(), new Date().getMonth(), new Date().getDate());

            Log.e("Quantity events", String.valueOf(eventsJson.length()));

            for (int i = 0; i < eventsJson.length(); i++) {
                // Any failure inside one event, such as a missing title, description or state or
                // an unparseable date, skips only that event.
                try {
                    JSONObject curentEevent = eventsJson.getJSONObject(i);
                    Date startDate = strToDate.convertdate(curentEevent.getString("start"));
                    Log.e("Data:" + curentEevent.getString("title"), curentEevent.getString("start") + " converted:" + String.valueOf(startDate));
                    Date endDate;
                    // An event without "end" ends on its start date.
                    if (curentEevent.has("end")) {
                        endDate = strToDate.convertdate(curentEevent.getString("end"));
                    } else {
                        endDate = startDate;
                    }

                    if (endDate.compareTo(currentDate) >= 0) {
                        // The id is the index in the JSON array, so ids are unique and unaffected
                        // by skipped events, which just leave gaps.
                        EventItem itemEvent = new EventItem(i);
                        itemEvent.setTitle(curentEevent.getString("title"));
                        itemEvent.setDescription(curentEevent.getString("description"));
                        itemEvent.setStartDate(startDate);
                        itemEvent.setEndDate(endDate);

                        itemEvent.setStartDateString(sdfList.format(startDate).toString());

                        itemEvent.setState(curentEevent.getString("state"));

                        if (curentEevent.has("tags")) {
                            // Specialties from every kept event also feed the shared specialist
                            // list.
                            itemEvent.setListSpecialist(getListSpecialist(curentEevent.getJSONArray("tags")));
                        }
                        String city = null;
                        if (curentEevent.has("city")) {
                            city = curentEevent.getString("city");
                        }
                        // The result is "city, state" only when both are non-empty, e.g. "Austin"
                        // and "TX" give "Austin, TX"; otherwise it is the state value alone.
                        if (city != null && city.length() > 0 && curentEevent.getString("state").length() > 0) {
                            city += ", " + curentEevent.getString("state");
                        } else if (curentEevent.has("state")) {
                            city = curentEevent.getString("state");
                        }
                        if (city != null) {
                            itemEvent.setCity(city);
                            addState(itemEvent.getState());
                        }
                        eventList.add(itemEvent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // A fixed US collator keeps these lists in the same order whatever the device locale.
        Collator usCollator = Collator.getInstance(Locale.US);
        Collections.sort(statesList, usCollator);
        Collections.sort(specialisitList, usCollator);

        sortEventItems();
        // Until setFilteredList is called, the filtered list is the same object as the original,
        // so sorting one sorts both.
        filteredList = eventList;
    }

    /**
     * @return filtered structure. If not filtered equal original
     */
    public ArrayList<EventItem> getFilteredList() {
        return filteredList;
    }

    /**
     * Creating filtered list
     * 
     * @param filteredList
     */
    public void setFilteredList(ArrayList<EventItem> filteredList) {
        this.filteredList = filteredList;
    }

    /**
     * Return Event item with searching matche. If not exist - return null.
     * 
     * @param id
     *            id for searching
     * @return EventItem
     */
    public EventItem getItemByID(int id) {
        // This searches the unfiltered list, so an item hidden by a filter is still found.
        for (EventItem item : eventList) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * @param specialists
     *            JSONArray with specialists
     * @return Specialist arraylist
     */
    private ArrayList<String> getListSpecialist(JSONArray specialists) {
        ArrayList<String> returninArray = new ArrayList<String>();
        for (int ii = 0; ii < specialists.length(); ii++) {
            try {
                JSONObject tagJson = specialists.getJSONObject(ii);
                if (tagJson.has("specialty")) {
                    addSpecialist(tagJson.getString("specialty"));
                     returninArray.add(tagJson.getString("specialty"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returninArray;
    }

    /**
     * Return in filtered list next to current Event Item
     * 
     * @param id
     *            id for searching of current event
     * @return next item, or null if there is none
     */
    public EventItem getNextToCueentItem(int id) {
        // Returns null when the id is not in the filtered list or is its last entry.
        for (int i = 0; i < filteredList.size(); i++) {
            EventItem item = filteredList.get(i);
            if (item.getId() == id) {
                if (i + 1 < filteredList.size()) {
                    return filteredList.get(i + 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Return in filtered list privius to current Event Item
     * 
     * @param id
     *            id for searching of current event
     * @return previous item, or null if there is none
     */
    public EventItem getPreviusToCueentItem(int id) {
        // Returns null when the id is not in the filtered list or is its first entry.
        for (int i = 0; i < filteredList.size(); i++) {
            EventItem item = filteredList.get(i);
            if (item.getId() == id) {
                if (i - 1 >= 0) {
                    return filteredList.get(i - 1);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Add State to states list
     * 
     * @param stateName
     */
    private void addState(String stateName) {
        // A linear scan with an exact, case-sensitive match keeps each state once.
        for (String item : statesList) {
            if (stateName.equals(item)) {
                return;
            }
        }
        statesList.add(stateName);
    }

    /**
     * Add Specialist to specialists list
     * 
     * @param specialistItem
     */
    private void addSpecialist(String specialistItem) {
        for (String itemInList : specialisitList) {
            if (itemInList.equals(specialistItem)) {
                return;
            }
        }
        specialisitList.add(specialistItem);

    }

    /**
     * Sort EventItem list
     */
    public void sortEventItems() {
        Collections.sort(eventList);
    }

    /**
     * Sort filtered EventItem list
     */
    public void sortFilteredEventItems() {
        // Sorts in place; when the filtered list is the original list, the original is reordered
        // too.
        Collections.sort(filteredList);
    }

    /**
     * Get EventItem list
     * 
     * @return non filterd lis
     */
    public ArrayList<EventItem> getEventOriginalList() {
        // Returns the live list, not a copy.
        return eventList;
    }

    /**
     * Set new event list
     */
    public void setEventList(ArrayList<EventItem> events) {
        eventList = events;
    }

    /**
     * @return current states list
     */
    public ArrayList<String> getStatesList() {
        return statesList;
    }

    /**
     * @return current specialists list
     */
    public ArrayList<String> getSpecialisitList() {
        return specialisitList;
    }
}
