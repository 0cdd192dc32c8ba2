/*
 * Builds the month-grouped event list for the host FragmentEventActivity, which every cast here
 * assumes. The first onCreateView reads the "events" server URL, shows progress and starts a
 * request whose result comes back as a message to internetCheckHandler. On success the handler
 * calls makeArray, which groups EventObject's filtered events by start month into a CustomAdapter.
 * onDestroyView stops getJSON.netWorkClient, and requestPending tells the next onCreateView
 * whether to send the request again. Event clicks reach the attached activity through
 * OnEventClickedListner.
 */
package events.fragmentActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import events.activity.CustomAdapter;
import events.activity.EventItem;
import events.activity.EventObject;
import events.activity.getJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.ConfigFactory;

/**
 * Shows the filtered events grouped by the month of their start date. The inflated view is kept
 * across onCreateView calls, so the setup runs only once per fragment instance and the fetch is
 * repeated only when it was stopped before it finished.
 */
public class EventsFragment extends BaseFragment {

	/**
	 * Static, so it is shared by all instances; it is set only when the view is first built and
	 * reused when a stopped request is restarted.
	 */
	private static String urlEvents="";
    private ListView listView;
    private ArrayList<ArrayList<EventItem>> childData;
    private ArrayList<String> groupDT;
    private View inflateView;
    OnEventClickedListner listener;
    protected int groupH;
    public Context mContext;
    /**
     * True from the moment the request is sent until the handler receives its answer.
     */
    private boolean requestPending;
    @SuppressLint("HandlerLeak")
	Handler internetCheckHandler = new Handler()
    	{
    		// A message with arg1 1 means the data is loaded, -3 means a bad request, and any
    		// other value means no connection. Progress is hidden in every branch, including when
    		// building the list throws.
    		public void handleMessage(android.os.Message msg) 
    		{
    			// Cleared before branching, so that neither a failed result nor an error is sent
    			// again on the next onCreateView.
    			requestPending = false;
    			try{
    				if (msg.arg1 == 1)
    				{
    					makeArray(EventObject.getInstance(), "ALL");
    					((FragmentEventActivity)mContext).progressHide();
    				}
    				else if (msg.arg1 == -3)
    				{
    					((FragmentEventActivity)mContext).progressHide();
    					((FragmentEventActivity)mContext).InetBadRequest();
    				}
    				else
  					{
    					((FragmentEventActivity)mContext).progressHide();
    					((FragmentEventActivity)mContext).InetAlert();
    				}
    			}
    			catch(Exception e){Log.e("EventsFragment", "Failed to build the event list", e); ((FragmentEventActivity)mContext).progressHide();}
    		}
    };  
    
    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnEventClickedListner
    {
    	public void onEventClick(int EventID);
    }
	 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);
 		setFragmentType(FragmentEventActivity.TitleType.EVENTFRAGMENT);
 		// Only the first call for this instance inflates the view and starts the fetch; later
 		// calls reuse the cached view.
 		if (inflateView == null) 
 		{
 			inflateView= 
 					LayoutInflater.from(getActivity()).inflate(R.layout.event_main_layout, null, false);
			Log.v("oncreate", "true");
			mContext = getActivity();
			urlEvents = ConfigFactory.getInstance(mContext).getWebServerVectorByName("events").getActiveServer().getUrl();
			// Set before sending, so that if the view is destroyed before an answer arrives, the
			// else branch below sends the request again.
			requestPending = true;
			((FragmentEventActivity) mContext).progressShow();
			getJSON.IsEvalibleInterNetConnection(internetCheckHandler,mContext, urlEvents);
			listView = (ListView) inflateView.findViewById(R.id.elvMain);
			
   	}
    	else
    	{
    		 // the cached view may already have been detached from its old container
    		 ViewGroup parent = (ViewGroup)inflateView.getParent();
    		 if (parent != null)
    			 parent.removeView(inflateView);
    		 // a request stopped in onDestroyView before it finished is started again
    		 if (requestPending)
    		 {
    			 ((FragmentEventActivity) mContext).progressShow();
    			 getJSON.IsEvalibleInterNetConnection(internetCheckHandler,mContext, urlEvents);
    		 }
    	}
    	// In dual-pane mode the title is left as it is.
    	if (!FragmentEventActivity.mDualPane)
    	{
    		((FragmentEventActivity)mContext).setTitle(getString(R.string.event_title_events));
    		setFragmentTitle(getString(R.string.event_title_events));
    	}
    	return inflateView;
	}

	    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
		           // Fails at attach time rather than on the first event click.
		           listener = (OnEventClickedListner) activity;
		       } catch (ClassCastException e) {
		           throw new ClassCastException(activity.toString()
		                   + " must implement OnHeadlineSelectedListener");
		       }
	}
	
	public void butState_click(View v)
	{	
		// Shows only events whose state equals "IL"; events in any other state are dropped from
		// the list.
		makeArray(EventObject.getInstance(), "IL");
	}
	
	@Override
	public void onDestroyView()
	{ 
		// requestPending is left unchanged here, so an interrupted fetch is resumed when the view
		// is next created.
		if (getJSON.netWorkClient != null)
		{
			getJSON.netWorkClient.stopRequest();
		}
	    super.onDestroyView();
	}
	
    // groups the events matching the given state (or "ALL") by month of their start date
    void makeArray(EventObject eventObject, String key) 
    {
        // Fresh lists on each call, so a new adapter never shares data with the previous one.
        groupDT = new ArrayList<String>();
        childData = new ArrayList<ArrayList<EventItem>>();
        ArrayList<EventItem> eventsListCild = new ArrayList<EventItem>();
        int yeatFind,currentYear,monthFind,currentMonth;
        String group_format = "MMMM y";
        SimpleDateFormat sdfGrouped = new SimpleDateFormat(group_format, ApplicationPDB.getInstance().getCurrentLocale());
        
        // Events of one month must be adjacent in the filtered list. Suppose the matching months
        // are Jan, Jan, Feb, Jan. Then the groups are Jan with 2 events and Feb with 1, and the
        // last event is not shown, because its label already exists.
        for (int i=0; i<eventObject.getFilteredList().size(); i++)
        {
        	EventItem eventItem = (EventItem) eventObject.getFilteredList().get(i);
        	// The key "ALL" selects every event; any other key must equal the event's state.
        	if (key.equals(eventItem.getState()) || key =="ALL")
        	{
	        Date goupedEventDate = eventItem.getStartDate();
	        yeatFind = goupedEventDate.getYear();
	        monthFind = goupedEventDate.getMonth();
	        String groupedDateString = sdfGrouped.format(goupedEventDate);
	        // A group is opened at the first matching event of a month not yet labelled, and it is
	        // filled by scanning forward from that same index.
	        if (!groupDT.contains(groupedDateString))
	        {
            	groupDT.add(groupedDateString);
            	eventsListCild = new ArrayList<EventItem>();
            	childData.add(eventsListCild);
            	for (int j=i; j<eventObject.getFilteredList().size();j++)
                {
	            EventItem currentEevent = (EventItem) eventObject.getFilteredList().get(j);
                	if (key.equals(currentEevent.getState()) || key =="ALL")
                	{
	            	Date currentEventDate = currentEevent.getStartDate();
	            	currentMonth = currentEventDate.getMonth();
	            	currentYear = currentEventDate.getYear();
	            		// The scan ends at the first matching event of another month; events that
	            		// do not match the key are passed over and do not end it.
	            		if (currentMonth != monthFind || currentYear != yeatFind)
	  	            		break;
	         			else 
	          			{
	  	            		eventsListCild.add(currentEevent);
	  	            	}
                	}
                }
            }
        	}
        }
        
        // A cache color hint of 0 is transparent, and the zero divider height removes the lines
        // between rows.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);                
        CustomAdapter mAdapter = new CustomAdapter(mContext, groupDT, childData);
        listView.setAdapter(mAdapter);
        listView.setFastScrollEnabled(true);
    }
    
    public void openDescription(int eventID)
	{
	    listener.onEventClick(eventID);
	}
	
	public void makeNewArray()
	{
		// Shows all events from a freshly filtered EventObject, with no state key.
		makeArray(FragmentEventActivity.filterFactory.filter(), "ALL");
	}
    
    public void updateList()
    {
			// Posted so that it runs after the list has processed its pending changes.
			listView.post(new Runnable()
	        {
	            public void run() 
	            {
	            	int eventID = FragmentEventActivity.curentSelected;
	            	((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	                // The currently selected event's row is placed half the list's height from the
	                // top; with a height of 800 px, its top sits at 400 px.
	                int pos = ((CustomAdapter) listView.getAdapter()).getPositionById(eventID);
	                listView.setSelectionFromTop(pos, listView.getHeight()/2);
	                
	            }
	        }
	   				);
    }
   

}
