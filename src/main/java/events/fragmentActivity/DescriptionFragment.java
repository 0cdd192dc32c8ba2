/*
 * Shows one event's details as HTML in a WebView, and lets the user step to the previous or next
 * event and copy the shown event into the device calendar. onCreateView takes the event id from
 * the arguments, looks the item up in the EventObject singleton and hands it to updateContent,
 * which records it in itemCurrent. A Handler receives the title-bar and bottom-bar button presses
 * and drives navigation and the calendar steps, so every calendar method relies on itemCurrent
 * having been set first. Adding goes through a duplicate check, then a direct provider insert (the
 * calendar chosen by API level and by how many calendars exist) or an insert intent, and after a
 * direct insert a dialog offers to delete the new row again.
 */
package events.fragmentActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import direct.web.component.WebBaseComponent;

import events.activity.EventItem;
import events.activity.EventObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationWebViewClient;
import zalnorix.bll.DialogHelper;

/**
 * Event Details Information
 * 
 * Short Description : this class handle showing Event details information
 */
public class DescriptionFragment extends BaseFragment {

	/**
	 * The column order fixes the cursor indexes noted beside each entry, so reordering the array
	 * changes which index reads which column.
	 */
	@SuppressLint("InlinedApi")
	public static final String[] EVENT_PROJECTION = new String[] { 
    	Calendars._ID,                           // 0
        Calendars.ACCOUNT_NAME,                  // 1
        Calendars.CALENDAR_DISPLAY_NAME,         // 2
        Calendars.OWNER_ACCOUNT                  // 3
       };
	
	
	/**
	 * Looked up again from the inflated view on every updateContent call.
	 */
	WebView descText;
	private View inflateView;
	/**
	 * The event on screen. It stays null until updateContent receives a non-null item, and the
	 * navigation and calendar code reads it.
	 */
	EventItem itemCurrent;
	/**
	 * The hosting activity, set in onCreateView; later code casts it to FragmentEventActivity and
	 * Activity, so the host must be both.
	 */
	private Context mContext;
	/**
	 * Stays zero when the no-argument constructor is used and no arguments are set.
	 */
	long eventID = 0;
	
	
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public DescriptionFragment() {
	}

	public DescriptionFragment(int eventId) {
		// The int id is stored as long and narrowed back to int for the lookup; the arguments
		// keep it when the screen is recreated.
		eventID = eventId;
		Bundle arguments = new Bundle();
		arguments.putLong("eventID", eventId);
		setArguments(arguments);
	}
	
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentType(FragmentEventActivity.TitleType.DESCRIPTIONVISIBLE);		

		// Inflated without a parent and not attached; the framework attaches the returned view.
		inflateView = LayoutInflater.from(getActivity()).inflate(R.layout.event_description, null, false);

		mContext = getActivity();
		
		// In single-pane mode the fragment also sets its own title; the activity title is set in
		// both modes.
		if (!FragmentEventActivity.mDualPane) {
			setFragmentTitle(getString(R.string.event_title_details));
			
		}

		((FragmentEventActivity)mContext).setTitle(getString(R.string.event_title_details));
		// The argument wins over the field, and updateContent rewrites it, so a re-created
		// fragment reopens the last event shown rather than the first.
		if (getArguments() != null) {
			eventID = getArguments().getLong("eventID");
		}
		
		// If no item has this id the lookup result is null, updateContent ignores it and
		// itemCurrent stays null.
		EventItem item = EventObject.getInstance().getItemByID((int)eventID);
		updateContent(item);
		
		// Each message carries a FilterListFragment.BtnClicked value in obj; the activity posts
		// these from the buttons wired up by the two config calls below.
		handlerClicked = new Handler() {
			public void handleMessage(android.os.Message msg) {
				FilterListFragment.BtnClicked val = (FilterListFragment.BtnClicked) msg.obj;

				switch (val) {
				// If the neighbour lookup returns null, updateContent keeps the current event on
				// screen.
				case BTNPREV:
					if (itemCurrent != null) { 
					updateContent(EventObject.getInstance().getPreviusToCueentItem(itemCurrent.getId())); }
					break;
				case BTNNEXT:
					if (itemCurrent != null) {
					updateContent(EventObject.getInstance().getNextToCueentItem(itemCurrent.getId())); }
					break;
				// An add happens only when isEventExistInCalendar finds no entry with the same
				// title; otherwise an error dialog is shown instead.
				case BTNCALENDAR: 
					if (itemCurrent != null) { 
					if (isEventExistInCalendar()) {
					DialogHelper.showMessageError(mContext, 
												  getString(R.string.dialog_title_error), 
												  getString(R.string.event_exist));	
				    } else {	
					addToCallendar();
					   }
					}
					break;		
				default:
					break;
				}
				// the list beside the event marks the one shown
				if (FragmentEventActivity.mDualPane)
					((EventsFragment) getFragmentManager().findFragmentByTag(EventsFragment.class.getName())).updateList();
			};

		};
	    ((FragmentEventActivity)mContext).configTitleBtns(FragmentEventActivity.TitleType.DESCRIPTIONVISIBLE, 
	    												  handlerClicked);
	    
	    ((FragmentEventActivity)mContext).configBottomBar(FragmentEventActivity.TitleType.DESCRIPTIONVISIBLE, 
	    												  handlerClicked);
		return inflateView;
	}
	
	
	
	
	/**
	 * check if Event is already in Calendar
	 * @return boolean
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	protected boolean isEventExistInCalendar() {
// Used only on the pre-14 path and closed at the end; the API 14 path closes its own cursor.
Cursor cursor = null;
		
		 boolean event_exist = false;
		
		// API LEVEL 14 and above
		if (Build.VERSION.SDK_INT >= 14){
			
			String[] proj =
				   new String[]{
				       BaseColumns._ID,
				       Instances.BEGIN,
				       Instances.END,
				       Instances.EVENT_ID,
				       Instances.TITLE
				      };
		      // Instances.query returns the instances that overlap the range between the event's
		      // start and end, given in epoch milliseconds.
		      Cursor all_events = Instances.query(mContext.getContentResolver(), proj, 
		    		                              itemCurrent.getStartDate().getTime(), 
		    		                              itemCurrent.getEndDate().getTime());
		      
		      if (all_events.getCount() > 0) {
		         if (all_events.moveToFirst()) {
		             do {
		            	 // The match is by title alone, so any entry with the same title inside
		            	 // the window counts as this event.
		            	 String firstName = all_events.getString( all_events.getColumnIndex( "TITLE" ) );
		                if(firstName.equals(itemCurrent.getTitle())){
		                  all_events.close();
		                  return true;
		                }
		            } while (all_events.moveToNext());
		        }
		    
		        } else {
		    		event_exist = false;
		    	}
		      all_events.close();
			
		} else {
			
			// Fetching all events
			 cursor = mContext.getContentResolver().query(
		            Uri.parse("content://com.android.calendar/events"),
		            new String[] { "calendar_id", "title", "description",
		                    "dtstart", "dtend", "eventLocation", "_id", "allDay", "duration" }, null,
		            null, null);
				
			    // A null cursor is treated the same as an empty one: no match.
			    if (cursor != null && cursor.getCount() > 0) {
		         if (cursor.moveToFirst()) {
		             do {
		             	String firstName = cursor.getString( cursor.getColumnIndex( "title" ) );
		                 if(firstName.equals(itemCurrent.getTitle())){
		                   cursor.close();
		                   return true;
		                 }
		             } while (cursor.moveToNext());
		         }
		     
		         } else {
		     		event_exist = false;
		     	}
		}
		
		 
		 
		if (cursor != null) {
			cursor.close();
		}
		return event_exist;
	}
	
	

	
	
	/**
	 * show list of choice Callendar if more than one is exist
	 * @param mapCalendars
	 */
	private void showDialogChoiceCalendar(final HashMap<Integer, String> mapCalendars) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		  builder.setTitle("Choose a calendar");
		  
		  // A HashMap iterates its values and its keys in the same order while unmodified. For
		  // example, if the names come out as [Work, Home] the keys come out as [3, 7], so tapping
		  // position 1 inserts into calendar 7.
		  CharSequence[] choiceList = mapCalendars.values().toArray(new String[mapCalendars.size()]);
		  // -1 leaves no entry preselected.
		  int selected = -1; // does not select anything

		  builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		         int  calendarID = mapCalendars.keySet().
		        	               toArray(new Integer[mapCalendars.size()])[which];
		         
		         addToCallendarV14(calendarID);
		         
		         // The saved-event dialog has already been opened by addToCallendarV14, so only
		         // the chooser closes here.
		         dialog.dismiss();
		         
		      }
		  });

		 AlertDialog alert = builder.create();
         alert.show(); 
	}
	
	
	
	
	/*
	 * update the event description
	 */
	public void updateContent(EventItem eventItem) {
		// A null item is ignored, leaving the current event and view unchanged.
		if (eventItem != null) {
		itemCurrent = eventItem;
		// the fragment, its argument and the list's mark follow the event shown
		eventID = itemCurrent.getId();
		// Writes into the bundle set by the int constructor, so a re-created fragment reopens this
		// event.
		getArguments().putLong("eventID", eventID);
		// A shared static on the activity class that records the selected event.
		FragmentEventActivity.curentSelected = itemCurrent.getId();
		descText = (WebView) inflateView.findViewById(R.id.descText);
		
		descText.setWebViewClient(new DocumentWebViewClient());
		// The description is loaded as HTML with no base URL; link taps go through the client set
		// on the line above.
		descText.loadDataWithBaseURL (null, itemCurrent.
		      getDescription().toString(), "text/html", "utf8", null);
		}
	}
	
	
	
	
	
	/**
	 * Document Web View  client
	 * Used to control and handle the Flow in the WebView
	 */
	private class DocumentWebViewClient extends ApplicationWebViewClient {

		/**
		 * Always returns true, so the WebView never follows a link itself. tel: links open the
		 * dialer, mailto: links open an email chooser, and any other link goes to
		 * checkIsContentPdfAndStart, whose callback opens the link in the internal web view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			if (url.startsWith("tel:")) {
				startDialActivity(view.getContext(), url);
			}else
				if(url.startsWith("mailto:")){
					startEmailAction(view.getContext(),url);
		    }else{


	             checkIsContentPdfAndStart(view,
	            		 url ,
	            		 getString(R.string.event_title_details),
	            		 new OnCehckWebContent() {
	
	         		@Override
	         		public void webViewShuldUseDefaultBehavior() {

						WebBaseComponent.startInternalWebView(view.getContext(),url);
	         		}
	         	});
		    }
			
		   return true;
		}


		
	}

	
	

	/**
	 * start the Email Activity for sending
	 * @param mContext
	 * @param email
	 */
	protected void startEmailAction(Context mContext,String email) {
		 try{
			   // A plain-text send intent carries the address in the EXTRA_EMAIL array after every
			   // "mailto:" is removed from the link.
			   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			   emailIntent.setType("text/plain");
			   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, 
					   new String[] { email.replace("mailto:", "") });

			   // Any exception while starting the chooser shows the sending-error window instead.
			   mContext.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
		 }catch (Exception e) {
			 showMessageWindow(mContext,
					 getString(R.string.dialog_title_error),
					 getString(R.string.event_error_sending));
	    	}
	}

	
	
	
	/**
	 * start Dial number Activity
	 * @param mContext
	 * @param diallNamber
	 */
	protected void startDialActivity(Context mContext,String diallNamber) {
		try {
		// ACTION_DIAL with the tel: URI opens a dialer prefilled with the number and does not
		// place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(diallNamber));
		startActivity(Intent.createChooser(intent, mContext.getString(R.string.event_chooser_phone)));
		} catch (Exception e) {
			showMessageWindow(mContext,
					getString(R.string.dialog_title_error),
					getString(R.string.event_error_phoning));
		}
	}
	
	
	
	
	
	/**
	 * True if there are apps that can handle the Intent
	 *
	 * @param mContext (activity)
	 * @param action
	 * @return boolean
	 */
	public static boolean isIntentAvailable(Context mContext, String action) {
	    // MATCH_DEFAULT_ONLY counts only activities that accept the default category; true means
	    // at least one exists for the bare action.
	    final PackageManager packageManager = mContext.getPackageManager();
	    final Intent intent = new Intent(action);
	    List<ResolveInfo> list =
	            packageManager.queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	
	

	
	/**
	 * show Message Window if Error occur
	 * @param mContext
	 * @param title
	 * @param message
	 */
	public static void showMessageWindow(Context mContext,
			                       final String title, 
			                       final String message) {
		
		 // A styled dialog with a single close button; the button cancels the dialog.
		 final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		 dialog.setTitle(title);
		 dialog.setContentView(R.layout.lancher_one_btn_dialog);
		 TextView text = (TextView) dialog.findViewById(R.id.dialog_error_msg);
		 text.setText(message);
		 
		 Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Button_close);
		 
		 dialogButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
		   dialog.cancel();
		  }
		 });
		 
		 dialog.show();
		}
	
	
	
	
	/**
	 * add the event to Event Calendar 
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void addToCallendar() {
		
		
		// The calendar list is read before the version check but is used only on API 14 and above.
		HashMap<Integer, String> mapCalendars = isDefaultCalendarExist();
		
		// API LEVEL 14 and above
		if (Build.VERSION.SDK_INT >= 14){

			// No calendars hands the event to the calendar app through an insert intent; exactly
			// one inserts straight into it; several let the user choose.
			if (mapCalendars.size() > 0) {
				if (mapCalendars.size() == 1) {
					addToCallendarV14(mapCalendars.keySet().iterator().next());
				}else {showDialogChoiceCalendar(mapCalendars);}
				
				
			}else {saveCalendarEventICS();	}
			
		} else {
			// setup the event
		    try {
		     
		            ContentValues event = new ContentValues();
		            // using the first calendar, may need to change this
		            event.put(Events.CALENDAR_ID, 1);

		            event.put(Events.TITLE, itemCurrent.getTitle());
		            // The event's city, not its HTML description, goes into the calendar
		            // description field, as in addToCallendarV14.
		            event.put(Events.DESCRIPTION, itemCurrent.getCity());
		            event.put(Events.DTSTART, itemCurrent.getStartDate().getTime());
		            event.put(Events.DTEND, itemCurrent.getEndDate().getTime());
		            // setting event to not all day
		            event.put(Events.ALL_DAY, 0);
		            // using confirmed status, other options: Events.STATUS_CANCELED and Events.STATUS_TENTATIVE
		            event.put(Events.STATUS, Events.STATUS_CONFIRMED);
		            // using default visibility
		            event.put("visibility", 0);
		            // event availability as busy
		            event.put("transparency", 0);
		            // enable alarms
		            event.put(Events.HAS_ALARM, 1);

		            Uri uri = Uri.parse(getCalendarUriBase() + "events");
		            // request to insert for the baseline event
		            Uri insertedUri = this.mContext.getContentResolver().insert(uri, event);
		            // The last path segment of the returned URI is the new row id.
		            final long calendarEventID = Long.parseLong(insertedUri.getLastPathSegment());
		            Log.v("event id = ", String.valueOf(calendarEventID));
        //showing message if the event saved to the callendar
				    if (calendarEventID != 0) {
						ShowMessageSavedEvent(mContext, new Handler() {
							public void handleMessage(android.os.Message msg) {
								if (msg.what == 0) {
									Uri eventsUri = Uri
											.parse("content://com.android.calendar/events");
									Uri eventUri = ContentUris.withAppendedId(
											eventsUri, calendarEventID);
									int iNumRowsDeleted = 0;
									iNumRowsDeleted = mContext.getContentResolver()
											.delete(eventUri, null, null);

									Log.i("DEBUG_TAG", "Deleted "	+ iNumRowsDeleted + " calendar entry.");
								}
							};

						});
					}
				} catch (Exception e) {
					// Any exception in the insert, including a null returned URI failing the
					// parse, shows the no-calendar error.
					DialogHelper.showMessageError(
							mContext,
							getString(R.string.dialog_title_error),
							getString(R.string.event_no_calendar));

				}

		}
	}
	
	
	
	
	
	/**
	 * save the event 
	 * @param calendarID
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void addToCallendarV14(int calendarID) {
		ContentResolver cr = mContext.getContentResolver(); 
		ContentValues values = new ContentValues();
		
		// Start and end are epoch milliseconds; the provider needs the event time zone set below
		// for a timed event.
		values.put(Events.DTSTART, itemCurrent.getStartDate().getTime());
		values.put(Events.DTEND, itemCurrent.getEndDate().getTime());
		values.put(Events.TITLE, itemCurrent.getTitle());
		values.put(Events.DESCRIPTION, itemCurrent.getCity());
		values.put(Events.CALENDAR_ID, calendarID);
		
		values.put(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		
		
		// Inserts straight into the chosen calendar without opening the calendar app.
		Uri uri = cr.insert(Events.CONTENT_URI, values);
		// The last path segment of the returned URI is the new calendar row id, kept apart from
		// the event id this fragment was built with.
		final long calendarEventID = Long.parseLong(uri.getLastPathSegment());
		
		// As in the legacy path, message 0 from the saved-event dialog removes the row again.
		if (calendarEventID != 0) {
			ShowMessageSavedEvent(mContext, new Handler() {
				public void handleMessage(android.os.Message msg) {
					// Deletes the row just inserted.
					if (msg.what == 0) {
						Uri eventsUri = Uri
								.parse("content://com.android.calendar/events");
						Uri eventUri = ContentUris.withAppendedId(
								eventsUri, calendarEventID);
						int iNumRowsDeleted = 0;
						iNumRowsDeleted = mContext.getContentResolver()
								.delete(eventUri, null, null);

						Log.i("DEBUG_TAG", "Deleted "	+ iNumRowsDeleted + " calendar entry.");
					}
				};

			});
		}
	}
	
	
	
	
	
	/**
	 * add event intent way
	 */
	@SuppressLint("NewApi")
	private void saveCalendarEventICS() {

		// ACTION_INSERT with the event MIME type opens the calendar app's editor prefilled with
		// these values; nothing is saved until the user confirms there, so no saved-event dialog
		// follows.
		Intent intent = new Intent(Intent.ACTION_INSERT)
		        .setType("vnd.android.cursor.item/event")
		        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, itemCurrent.getStartDate().getTime())
		        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,  itemCurrent.getEndDate().getTime())
		        .putExtra(Events.ALL_DAY, false)
		        .putExtra(Events.TITLE, itemCurrent.getTitle())
		        .putExtra(Events.DESCRIPTION, Html.fromHtml(itemCurrent.getDescription()))
		        .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
		        .putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE)
		        .putExtra(Events.ALLOWED_REMINDERS, "METHOD_DEFAULT")
		        .putExtra(Intent.EXTRA_EMAIL, "");

		startActivity(intent);

	}
	
	
// check if default if exist
	@SuppressLint("NewApi")
	private HashMap<Integer, String> isDefaultCalendarExist() {
		Cursor calCursor = null;
		Uri calendars = null;
		// _id is the id of each entry in the list of calendars.
		// CALENDAR_DISPLAY_NAME is what it sounds like. How the calendar is listed in your calendar list.
		String[] projection = new String[] {
		    "_id",
		    "calendar_displayName"
		};

		// Returned empty when the query gives a null cursor or no rows, which sends addToCallendar
		// to the insert intent.
		HashMap<Integer, String> mapCalendars = new HashMap<Integer, String>();
		
		
		// API LEVEL 14 and above
		if (Build.VERSION.SDK_INT >= 14) {
			  calendars = CalendarContract.Calendars.CONTENT_URI;
	    }else {
	    	calendars = Uri.parse("content://calendar/calendars");
	    }
		// check the calendar list
		if (Build.VERSION.SDK_INT >= 14){

			calCursor = mContext.getContentResolver().query(calendars, projection,null , null, null);

		}else {
			// On older versions only the calendars marked selected are listed.
			calCursor = mContext.getContentResolver().query(calendars, 
					projection, 
					"selected=1", 
					null, 
					null);
		
		} 
		if (calCursor != null) {
		    while (calCursor.moveToNext()) {
		        // Column 0 is _id, the first entry of the projection.
		        long id = calCursor.getLong(0);
		        
		      Log.v("calCursor:", ":"+String.valueOf(Arrays.asList(calCursor.getColumnNames())));
		      String callendarName = "";
		      // Falls back to a displayName column when calendar_displayName is not in the cursor.
		      if (calCursor.getColumnIndex("calendar_displayName") != -1) {
		    	 callendarName= calCursor.getString(calCursor.
		        		getColumnIndex("calendar_displayName")); 
		      }else { callendarName= calCursor.getString(calCursor.
			        		getColumnIndex("displayName")); 
		      }
		      
		      // The id is narrowed to an int key because addToCallendarV14 takes an int calendar
		      // id.
		      mapCalendars.put((int)id, callendarName);
		      
		        Log.v("id=", String.valueOf(id));
		    }
		    calCursor.close();
		    return mapCalendars;
		}
		
		
		return mapCalendars;
	}
	
	
	
	/**
	 * Default Action Dialog
	 * contain Two buttons "Yes"/"OK" to keep event.
	 *         and "No/"Cancel" to remove event.
	 * 
	 * @param mContext
	 * @param no_pressed
	 */
	public static void ShowMessageSavedEvent(final Context mContext, final Handler no_pressed) {

		// The OK button keeps the event. The remove button and a cancel (back key or touching
		// outside) both send message 0 to the handler, so a cancelled dialog also deletes the
		// event in both callers.
		final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
		dialog.setTitle(mContext.getString(R.string.event_saved_title));
		dialog.setContentView(R.layout.lancher_exit_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_error_msg);

		tv.setText(mContext.getString(R.string.event_saved_msg));
		

		Button dialogButton_yes = (Button) dialog.findViewById(R.id.dialog_Button_yes);
		Button dialogButton_no = (Button) dialog.findViewById(R.id.dialog_Button_no);
		
		dialogButton_yes.setText(mContext.getString(R.string.dialog_button_ok));
		dialogButton_no.setText(mContext.getString(R.string.event_remove));

		// if button is clicked, close the custom dialog
		dialogButton_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// if button is clicked, close the custom dialog
		dialogButton_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				no_pressed.sendEmptyMessage(0);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				no_pressed.sendEmptyMessage(0);
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first press of the search key is consumed; any other key falls through, so
				// back still cancels the dialog.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		dialog.show();

	}
	
	
	// get Callendar Uri for adding
	private String getCalendarUriBase() {
		 // Returns the base of the first calendar authority that answers a query, trying the
		 // legacy one first, or null when neither answers.
		 String calendarUriBase = null;
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
        // managedQuery ties the cursor to the activity's lifecycle; a non-null cursor is what
        // marks an authority as present.
        managedCursor = ((Activity)mContext)
        		.managedQuery(calendars, null, null, null, null);
        }
        catch(Exception e) {
        	if (managedCursor != null) {
        		managedCursor.close();
        	}
        }
        if (managedCursor != null) {
        	calendarUriBase = "content://calendar/";
        }
        else {
           // The second authority is tried only when the legacy one gave no cursor.
           calendars = Uri.parse("content://com.android.calendar/calendars");
           try {
           managedCursor = ((Activity)mContext).managedQuery(calendars, null, 
        		   null, null, null);
           } catch (Exception e) {
           
           }
           if (managedCursor != null) {
        	   calendarUriBase = "content://com.android.calendar/";
           }
        }
        return calendarUriBase;
    }
	
	
	
	/**
	 * getters events ID
	 * @return eventID
	 */
	public long getEventId() { 
		// The id of the event shown, updated by updateContent on every navigation.
		return eventID;
	}
	
}
