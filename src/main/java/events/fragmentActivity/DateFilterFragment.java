/*
 * Lets the user pick a date range for the shared event filter in
 * FragmentEventActivity.filterFactory. One DatePicker is switched between editing the start date
 * and the end date by two buttons. The allowed span runs from the earliest to the latest event
 * start date, each cut to midnight. Every picker change is clamped so that minDate <= startDate <=
 * endDate <= maxDate, then pushed into the factory and the events are refiltered. The activity's
 * title bar and bottom bar send RESET or SAVE messages to handlerClicked, which restores the full
 * span or turns the date filter on or off.
 */
package events.fragmentActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import events.activity.EventItem;
import events.activity.EventObject;
import events.activity.FilterFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class DateFilterFragment extends BaseFragment{
	

	private TextView info;
	
	private TextView matchesCount;
	private SimpleDateFormat sdfGrouped;
	private int Count=0;
	
	/**
	 * The selected range; each change is also written into filterFactory, so these fields and the
	 * factory stay in step.
	 */
	Date startDate;
	Date endDate;
	
	/**
	 * Bounds of the selectable span, computed once from the event list when the view is first
	 * inflated.
	 */
	private Date minDate;
	private Date maxDate;
	
	Context mContext;
	Context pContext;
	
	private Button startBtn;
	private Button endBtn;
	
	private DatePicker datePicker;
	private View inflateView;

	/**
	 * True while the start button is active; it decides whether a picker change edits startDate or
	 * endDate, and which bound RESET shows.
	 */
	private boolean isStart = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setFragmentType(FragmentEventActivity.TitleType.DATAFILTERTITLE);
    	
		// The view is cached across onCreateView calls, so the layout lookups and the min/max scan
		// run only on first creation.
		if(inflateView == null){
			inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.event_date_filter, null,false);
			mContext = getActivity();
			
			setFragmentTitle((String) getString(R.string.event_select_dates));
			((FragmentEventActivity)mContext).setTitle((String) getString(R.string.event_select_dates));
			//Date picker init
			minDate = minDate(EventObject.getInstance());
			maxDate = maxDate(EventObject.getInstance());
			datePicker = (DatePicker) inflateView.findViewById(R.id.DateChoser);
			info = (TextView) inflateView.findViewById(R.id.Info);
			matchesCount = (TextView) inflateView.findViewById(R.id.MatchCount);
		}else{
			// A reused view may still be attached to its old container, and an Android view can
			// have only one parent, so it is detached before being returned again.
			if(inflateView.getParent() != null){
				((ViewGroup)inflateView.getParent()).removeView(inflateView);
			}
		}
	    
		String group_format = "MMMM dd, y";
	    sdfGrouped = new SimpleDateFormat(group_format, ApplicationPDB.getInstance().getCurrentLocale());
	    // restore the previously applied date filter
		if(FragmentEventActivity.filterFactory.DateFilterOn){
			startDate = FragmentEventActivity.filterFactory.getStartDate();
			endDate = FragmentEventActivity.filterFactory.getEndDate();
			
			// Date.getYear counts from 1900 while DatePicker wants the full year; months are
			// zero-based in both, so only the year needs shifting.
			datePicker.updateDate(startDate.getYear()+1900, startDate.getMonth(), startDate.getDate());
			info.setText(FragmentEventActivity.filterFactory.getDateInfo());
			matchesCount.setText("(" + Integer.toString(FragmentEventActivity.filterFactory.getMatchesCount()) + " " + getString(R.string.event_matching_events));
		}
		else{
			startDate = minDate;
			endDate = maxDate;
			FragmentEventActivity.filterFactory.setStartDate(minDate);
			FragmentEventActivity.filterFactory.setEndDate(maxDate);
			info.setText( sdfGrouped.format(startDate) + " - " + sdfGrouped.format(endDate));
			Count = FragmentEventActivity.filterFactory.getMatchesCount();
			matchesCount.setText("("+ Integer.toString(Count) + " " + getString(R.string.event_matching_events));
		}
		// The filter stays on while this screen edits it; SAVE turns it off again if the range was
		// left at the full span.
		FragmentEventActivity.filterFactory.DateFilterTurnOn();
		
		startBtn = (Button)  inflateView.findViewById(R.id.StartBtn);
		endBtn = (Button) inflateView.findViewById(R.id.EndBtn);

		//bt click events
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isStart = true;
				startBtn.setBackgroundResource(R.drawable.event_btn_left);
				endBtn.setBackgroundResource(R.drawable.event_btn_right_inactive);
				datePicker.updateDate(startDate.getYear()+1900, startDate.getMonth(), startDate.getDate());
			}
		});
		endBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isStart = false;
				endBtn.setBackgroundResource(R.drawable.event_btn_right);
				startBtn.setBackgroundResource(R.drawable.event_btn_left_inactive);
				datePicker.updateDate(endDate.getYear()+1900, endDate.getMonth(), endDate.getDate());
			}
		});

		//init Date picker
		datePicker.init(datePicker.getYear(), 
			    datePicker.getMonth(), 
			    datePicker.getDayOfMonth(), 
			    new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						//set date to filter
						// calc Count
						((FragmentEventActivity)mContext).progressShow();
						// Builds local midnight of the picked day by undoing the 1900 offset, so
						// comparisons with the midnight-truncated bounds work day by day.
						Date datePicerDate = new Date(datePicker.getYear()- 1900,
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						// In start mode, a day after endDate snaps back to endDate and a day
						// before minDate snaps up to minDate; any other day is accepted. For
						// example, with minDate on day 1 and endDate on day 10, picking day 12
						// sets both the picker and startDate to day 10.
						if (isStart) {
							if(datePicerDate.compareTo(endDate)<= 0){
								if(datePicerDate.compareTo(minDate)>= 0){
									//right date
									startDate =datePicerDate;
									FragmentEventActivity.filterFactory.setStartDate(startDate);
								}else{
									Log.i("minDate:"+minDate.toGMTString(), "datePicker:"+datePicerDate.toGMTString());
									//minDate
									view.updateDate(minDate.getYear()+1900, minDate.getMonth(), minDate.getDate());
									startDate = minDate;
									FragmentEventActivity.filterFactory.setStartDate(startDate);
								}
						    }else{
						    	view.updateDate(endDate.getYear()+1900, endDate.getMonth(), endDate.getDate());
						    	startDate = endDate;
						    	FragmentEventActivity.filterFactory.setStartDate(startDate);
						    }
						}else{
							// End mode mirrors start mode: a day before startDate snaps to
							// startDate, and a day after maxDate snaps to maxDate.
							if(datePicerDate.compareTo(startDate)>= 0){
								if(datePicerDate.compareTo(maxDate)<= 0){
									//right date
									endDate =datePicerDate;
									FragmentEventActivity.filterFactory.setEndDate(endDate);
								}else{
									//maxDate
									view.updateDate(maxDate.getYear()+1900, maxDate.getMonth(), maxDate.getDate());
									endDate = maxDate;
									FragmentEventActivity.filterFactory.setEndDate(endDate);
								}
							}else{
								view.updateDate(startDate.getYear()+1900, startDate.getMonth(), startDate.getDate());
								endDate = startDate;
								FragmentEventActivity.filterFactory.setEndDate(endDate);
							}
						}
						// A one-day range is shown as a single date instead of "X - X".
						if(startDate.compareTo(endDate)==0){
							info.setText(sdfGrouped.format(startDate));
						}else{
							info.setText( sdfGrouped.format(startDate) + " - " + sdfGrouped.format(endDate));
						}
						// Refiltering reports back through a listener. The count and the progress
						// indicator are updated inside runOnUiThread because views may be touched
						// only from the UI thread. The progress shown at the top of this listener
						// is hidden only here.
						FragmentEventActivity.filterFactory.getFilteredData(new FilterFactory.OnFilterFinishListner() {
							@Override
							public void onFilterFinish(
									final ArrayList<EventItem> events) {
								((FragmentEventActivity) mContext)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												matchesCount.setText("("+ Integer.toString(events.size()) + " Matching Events)");
												((FragmentEventActivity)mContext).progressHide();
									}
								});
							}
						});
					}
				}
				);
		
		// Receives button presses from the title bar and bottom bar; msg.obj must be a
		// FilterListFragment.BtnClicked, or the cast fails.
		handlerClicked = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				FilterListFragment.BtnClicked btnClickedId = (FilterListFragment.BtnClicked) msg.obj; 
				
				switch (btnClickedId) {
				case RESET:
					// RESET restores the full span and clears DateFilterOn before refiltering, so
					// the count shown is for all events.
					startDate = minDate;
					endDate = maxDate;
					FragmentEventActivity.filterFactory.DateFilterOn = false;
					FragmentEventActivity.filterFactory.setStartDate(minDate);
					FragmentEventActivity.filterFactory.setEndDate(maxDate);
					FragmentEventActivity.filterFactory.getFilteredData(new FilterFactory.OnFilterFinishListner() {
						@Override
						public void onFilterFinish(
								final ArrayList<EventItem> events) {
							((Activity)mContext).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									matchesCount.setText("("+ Integer.toString(events.size()) + " Matching Events)");
								}
							});
						}
					});
					// The picker shows only the date being edited, so it moves to minDate in start
					// mode and to maxDate in end mode.
					if(isStart){
						datePicker.updateDate(minDate.getYear()+1900, minDate.getMonth(), minDate.getDate());
					}else{
						datePicker.updateDate(maxDate.getYear()+1900, maxDate.getMonth(), maxDate.getDate());
					}
					break;
				case SAVE:
					// Day, month and year are compared one by one. A range covering the whole
					// min-to-max span counts as no filter and is switched off. Any narrower range
					// stores the displayed text, so a later visit can restore it, and keeps the
					// filter on.
					if( minDate.getYear() == startDate.getYear() && minDate.getMonth()==startDate.getMonth() && minDate.getDate()==startDate.getDate() 
						&& maxDate.getYear() == endDate.getYear() && maxDate.getMonth() ==endDate.getMonth() && maxDate.getDate() ==endDate.getDate()
					){
						FragmentEventActivity.filterFactory.DateFilterTurnOff();
					}else{
						FragmentEventActivity.filterFactory.setDateInfo(info.getText().toString());
						FragmentEventActivity.filterFactory.DateFilterTurnOn();
					}
					break;
				default:
					break;
				}
			}
		};
		((FragmentEventActivity)mContext).configTitleBtns(FragmentEventActivity.TitleType.DATAFILTERTITLE, handlerClicked);
		((FragmentEventActivity)mContext).configBottomBar(FragmentEventActivity.TitleType.DATAFILTERTITLE, handlerClicked);
        return inflateView;
    }


/**
 * Looks for the earliest event start date, beginning from the current time, so the result is never
 * later than today; the time of day is then dropped. If every event starts in the future, or the
 * list is empty, the result is today at midnight.
 */
private Date minDate(EventObject eventObject){
	Date minDate = new Date();
	for(int i = 0; i<eventObject.getEventOriginalList().size(); i++){
		if(eventObject.getEventOriginalList().get(i).getStartDate().before(minDate)){
			minDate = eventObject.getEventOriginalList().get(i).getStartDate();
		}
	}
	minDate = new Date(minDate.getYear(),minDate.getMonth(),minDate.getDate());
	return minDate; 
}
private Date maxDate(EventObject eventObject){
	// Runs the same scan for the latest start date, beginning from now, so maxDate is never
	// earlier than today. With only past events, or none, it is today at midnight.
	Date maxDate = new Date();
	for(int i = 0; i<eventObject.getEventOriginalList().size(); i++){
		if(eventObject.getEventOriginalList().get(i).getStartDate().after(maxDate)){
			maxDate = eventObject.getEventOriginalList().get(i).getStartDate();
		}
	}
	maxDate = new Date(maxDate.getYear(),maxDate.getMonth(),maxDate.getDate());
	return maxDate;
}
}
