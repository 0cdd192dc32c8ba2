/*
 * Holds filter criteria (a date range, desired states, desired specialties and an on/off flag for
 * each) and applies them to the original event list of the EventObject singleton. The enabled
 * filters run in a fixed order, date then specialty then state, each narrowing the previous
 * result. Within one filter any listed value matches, and across filters an item must pass all of
 * them. filter() works on the calling thread and returns the singleton; getFilteredData runs the
 * same steps on a new thread and hands the list to a listener. Both store the result as the
 * singleton's filtered list and sort it, and both need EventObject.createInstance to have run
 * first.
 */
package events.activity;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class serves to create filtered EventObjects from the built-in list of them or serves to describe what filtered EventObjects we neet to get.
 * Correctly use: setWhat what we need filter + starts date + end date(it canbe the same as stats date)
 * setDateInfo (to show previos state of the filter components) + getFitered call
 */
public class FilterFactory {
    /**
     * The criteria are public, so callers can set them directly instead of using the setters; the
     * dates must be non-null whenever DateFilterOn is true.
     */
    public Date startDate;
    public Date endDate;
    public String[] desiredStates;
    public String[] desiredSpec;
    /**
     * Free text that only passes through this class so the filter screen can show its previous
     * state; no filtering reads it.
     */
    public String DateInfo = "";
    public boolean DateFilterOn = false;
    public boolean StateFilterOn = false;
    public boolean SpecFilterOn = false;
    
    public void setDateInfo(String Datainfo){
        Log.v("setDarta info", Datainfo);
        DateInfo = Datainfo;
    }
    
    public String getDateInfo(){
        Log.v("get info", DateInfo);
        return DateInfo;
    }
    
    public interface OnFilterFinishListner {
        public void onFilterFinish(ArrayList<EventItem> filteredList);
    };

    /**
     * @return amount of found filtered event items
     */
    public int getMatchesCount() {
        // Performs a full synchronous filter, so counting also replaces the singleton's filtered
        // list.
        return filter().getFilteredList().size();
    }

    /**
     * Set start date for next filtering
     * 
     * @param startDate
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * @return current start date
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Set end date for next filtering
     * 
     * @param endDate
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * @return current end date
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Set states for next filtering
     * 
     * @param desiredSates
     */
    public void setDesiredSates(String[] desiredSates) {
        desiredStates = desiredSates;
    }

    /**
     * @return cirrent states
     */
    public String[] getDesiredStates() {
        return desiredStates;
    }

    /**
     * Set specialists for next filter
     * 
     * @param desiredSpec
     */
    public void setDesiredSpec(String[] desiredSpec) {
        this.desiredSpec = desiredSpec;
    }

    /**
     * @return current specialists list
     */
    public String[] getDesiredSpec() {
        return desiredSpec;
    }
   
    public void DateFilterTurnOn(){
        DateFilterOn = true;
    }
    public void DateFilterTurnOff(){
        DateFilterOn = false;
    }
    
    public void StatesFilterTurnOn(){
        StateFilterOn = true;
    }
    public void StatesFilterTurnOff(){
        StateFilterOn = false;
    }
    
    public void SpecFilterTurnOn(){
        SpecFilterOn = true;
    }
    public void SpecFilterTurnOff(){
        SpecFilterOn = false;
    }

    /**
     * @return EventObject filtered in acconding with arguments
     */
    public EventObject filter() {
        ArrayList<EventItem> filterResalt = new ArrayList<EventItem>();
        // The freshly created list is discarded and the original list object itself is used. With
        // every filter off, the filtered list becomes that same object, and the sort below
        // reorders the original list in place.
        filterResalt = EventObject.getInstance().getEventOriginalList();
        if ( DateFilterOn || StateFilterOn || SpecFilterOn) {
            ArrayList<EventItem> tempFiltered = new ArrayList<EventItem>();
            if (DateFilterOn){           
                for (int i = 0; i < filterResalt.size(); i++) {
                    // An event passes if its start date or its end date falls within the range,
                    // as in the asynchronous path.
                    if ((isThisDateAfterStart(filterResalt.get(i).getStartDate()) && isThisDateBeforeEnd(filterResalt.get(i).getStartDate()))
                            || (isThisDateAfterStart(filterResalt.get(i).getEndDate()) && isThisDateBeforeEnd(filterResalt.get(i).getEndDate()))) {
                        // Each item is visited once here, so the contains check only matters when
                        // the source list holds the same item twice; it makes each stage quadratic
                        // in the list size.
                        if (!tempFiltered.contains(filterResalt.get(i))) {
                            tempFiltered.add(filterResalt.get(i));
                        }
                    }
                }
                filterResalt = tempFiltered;
            }
            if (SpecFilterOn) {
                tempFiltered = new ArrayList<EventItem>();
                for (int i = 0; i < filterResalt.size(); i++) {
                    // The contains check keeps an item that has several desired specialties from
                    // being added once per match; desiredSpec must be non-null while this filter
                    // is on.
                    for (String spec : desiredSpec) {
                        if (filterResalt.get(i).isSpecialistExist(spec)) {
                            if (!tempFiltered.contains(filterResalt.get(i))) {
                                tempFiltered.add(filterResalt.get(i));
                            }
                        }
                    }
                }
                filterResalt = tempFiltered;
            }
            if (StateFilterOn) {
                tempFiltered = new ArrayList<EventItem>();
                for (int i = 0; i < filterResalt.size(); i++) {
                    for (String state : desiredStates) {
                        // State matching is an exact, case-sensitive String.equals; desiredStates
                        // must be non-null while this filter is on.
                        if (filterResalt.get(i).getState().equals(state)) {
                            if (!tempFiltered.contains(filterResalt.get(i))) {
                                tempFiltered.add(filterResalt.get(i));
                            }
                        }
                    }
                }
                filterResalt = tempFiltered;
            }
        }
        EventObject.getInstance().setFilteredList(filterResalt);
        EventObject.getInstance().sortFilteredEventItems();
        return EventObject.getInstance();
    }

    /**
     * Holds the most recently started filter thread so that a new request can interrupt it.
     */
    private Thread threadFilter;

    /**
     * Asynchronic creation EventObject in accordance with arguments
     * 
     * @param listner
     *            Listener made for returning EventObject
     */
    public void getFilteredData(OnFilterFinishListner listner) {
        // Interrupting only sets a flag. The older thread stops at its next isInterrupted check
        // between stages, not in the middle of a loop.
        if (threadFilter != null) {
            threadFilter.interrupt();
        }

        threadFilter = new Thread() {
            @Override
            public synchronized void run() {
                ArrayList<EventItem> filterResalt = new ArrayList<EventItem>();
                // With every filter off, the listener receives a sorted copy of the original list.
                if ( DateFilterOn || StateFilterOn || SpecFilterOn) {
                    filterResalt = EventObject.getInstance().getEventOriginalList();
                    ArrayList<EventItem> tempFiltered = new ArrayList<EventItem>();
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (DateFilterOn){
                        for (int i = 0; i < filterResalt.size(); i++) {
                            // The else-if gives the same result as the combined condition in
                            // filter(): an item passes if its start date or its end date is in
                            // range.
                            if (isThisDateAfterStart(filterResalt.get(i).getStartDate()) && isThisDateBeforeEnd(filterResalt.get(i).getStartDate())) {
                                if (!tempFiltered.contains(filterResalt.get(i))) {
                                    tempFiltered.add(filterResalt.get(i));
                                }
                            } else if (isThisDateAfterStart(filterResalt.get(i).getEndDate()) && isThisDateBeforeEnd(filterResalt.get(i).getEndDate())) {
                                if (!tempFiltered.contains(filterResalt.get(i))) {
                                    tempFiltered.add(filterResalt.get(i));
                                }
                            }
                        }
                        filterResalt = tempFiltered;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (SpecFilterOn) {
                        tempFiltered = new ArrayList<EventItem>();
                        for (int i = 0; i < filterResalt.size(); i++) {
                            for (String spec : desiredSpec) {
                                if (filterResalt.get(i).isSpecialistExist(spec)) {
                                    if (!tempFiltered.contains(filterResalt.get(i))) {
                                        tempFiltered.add(filterResalt.get(i));
                                    }
                                }
                            }
                        }
                        filterResalt = tempFiltered;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (StateFilterOn) {
                        tempFiltered = new ArrayList<EventItem>();
                        for (int i = 0; i < filterResalt.size(); i++) {
                            for (String state : desiredStates) {
                                if (filterResalt.get(i).getState().equals(state)) {
                                    if (!tempFiltered.contains(filterResalt.get(i))) {
                                        tempFiltered.add(filterResalt.get(i));
                                    }
                                }
                            }
                        }
                        filterResalt = tempFiltered;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // The listener runs on this background thread, so UI work must be posted to
                    // the main thread. The list is sorted before the callback.
                    EventObject.getInstance().setFilteredList(filterResalt);
                    EventObject.getInstance().sortFilteredEventItems();
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    listner.onFilterFinish(filterResalt);
                } else {
                    // A copy is made so that sorting the filtered list leaves the original list's
                    // order untouched.
                    filterResalt = new ArrayList<EventItem>(EventObject.getInstance().getEventOriginalList());
                    EventObject.getInstance().setFilteredList(filterResalt);
                    EventObject.getInstance().sortFilteredEventItems();
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    listner.onFilterFinish(filterResalt);
                }
            }
        };
        threadFilter.start();
    }

    /**
     * Compares calendar year, month and day only, ignoring time of day, and is inclusive: an event
     * at 23:00 on the start day counts as after the start.
     */
    private boolean isThisDateAfterStart(Date date) {
        if (date.getYear() > startDate.getYear()) {
            return true;
        } else {
            if (date.getYear() == startDate.getYear()) {
                if (date.getMonth() > startDate.getMonth()) {
                    return true;
                } else {
                    if (date.getMonth() == startDate.getMonth()) {
                        if (date.getDate() >= startDate.getDate()) {
                            return true;
                        } else {

                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Mirrors the start check with an inclusive end day, so setting endDate to the same day as
     * startDate selects events on that single day.
     */
    private boolean isThisDateBeforeEnd(Date date) {

        if (date.getYear() < endDate.getYear()) {
            return true;
        } else {
            if (date.getYear() == endDate.getYear()) {
                if (date.getMonth() < endDate.getMonth()) {
                    return true;
                } else {
                    if (date.getMonth() == endDate.getMonth()) {
                        if (date.getDate() <= endDate.getDate()) {
                            return true;
                        } else {

                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

}
