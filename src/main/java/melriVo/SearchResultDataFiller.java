/*
 * Builds the expandable rows of a search-results list from a JSON object and wires each row's
 * actions: dial the phone number, open a map for the address, or add the entry to the device
 * contacts. All state is static and shared: the context set by the constructor is used by every
 * method, and the row-expanding click handler and initAnimations share mainView and the two
 * animations. Each row's data is read back from its own TextViews when a button is pressed, not
 * from the JSON. Adding a contact goes through a confirmation dialog and then a single
 * ContactsContract batch.
 */
package melriVo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

public class SearchResultDataFiller {	

	/**
	 * Shared by every static method; each constructor call overwrites it, so it always holds the
	 * context passed most recently to the constructor.
	 */
	private static Context mContext;
	private static SearchResultDataFiller inctance;

	public SearchResultDataFiller(Context mContext)
	{
		SearchResultDataFiller.mContext = mContext;
	}

	/**
	 * Creates the instance only on the first call; later calls return it without touching
	 * mContext, so a new context reaches the class only through the constructor.
	 */
	public static SearchResultDataFiller getInstance(Context mContext){
		
		if(inctance == null)
			inctance = new SearchResultDataFiller(mContext);
		return inctance;		

	}


	/**
	 * Appends one inflated row per element of the "matches" array to list_container; mContext must
	 * already be set. A missing key throws JSONException, which ends the loop: if row 3 lacks
	 * "fax", rows 0 to 2 stay added and row 3 is never added, because addView comes last.
	 */
	public static void fillWithData(LinearLayout list_container,JSONObject json){

		try {
			JSONArray matches = json.getJSONArray("matches");
			for (int i = 0; i < matches.length(); i++) {
				JSONObject row = matches.getJSONObject(i);      	    	
				final ViewGroup itemView =  (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.findado_list_row_tab, null, false);
				
				LinearLayout rowLayout=(LinearLayout)itemView. findViewById(R.id.ROW);
				LinearLayout headerLay=(LinearLayout)itemView. findViewById(R.id.Head);
				// Alternates row styling: index 0, 2, 4 get the searchResultRowColor background
				// and the row2 selector, and index 1, 3, 5 get white and the plain selector.
				if (i%2==0) {
					rowLayout.setBackgroundColor( mContext.getResources().getColor(R.color.searchResultRowColor));
					headerLay.setBackgroundResource(R.drawable.findado_row2_selector);
				}
				else
				{
					rowLayout.setBackgroundColor(Color.WHITE);
					headerLay.setBackgroundResource(R.drawable.findado_row_selector);
				}
				
				TextView fullNameCity = (TextView)itemView.findViewById(R.id.fullNameCity);
	    	    fullNameCity.setText(row.getString("city")+", "+row.getString("state"));
	    	    
	    	    final TextView fullName = (TextView)itemView.findViewById(R.id.fullName);
				final TextView address1 = (TextView)itemView.findViewById(R.id.address1);
				final TextView address2 = (TextView)itemView.findViewById(R.id.address2);
				final TextView phone = (TextView)itemView.findViewById(R.id.phone);
				
				
				final TextView memberStatus = (TextView)itemView.findViewById(R.id.memberStatus);
				final TextView boardCertified = (TextView)itemView.findViewById(R.id.boardCertified);
				final TextView specialty = (TextView)itemView.findViewById(R.id.specialty);
				final TextView graduation = (TextView)itemView.findViewById(R.id.graduation);
				final TextView fax = (TextView)itemView.findViewById(R.id.fax);
				final TextView college = (TextView)itemView.findViewById(R.id.college);

				
				
				fullName.setText(row.getString("fullName"));							
				address1.setText(row.getString("address1"));
				// address2 holds "city, state zip", so the map and contact actions, which read it
				// back from the view, see this combined form rather than separate fields.
				address2.setText(row.getString("city")+", "+row.getString("state")+" "+row.getString("zip"));
				phone.setText(row.getString("phone"));
	    	    
				memberStatus.setText(row.getString("memberStatus"));			
				// Only the exact string "1" shows "Yes"; any other value, including "true", shows
				// "No".
				boardCertified.setText(row.getString("boardCertified").equals("1")?"Yes":"No");
				
				specialty.setText(row.getString("specialty"));
				graduation.setText(row.getString("graduation"));
				fax.setText(row.getString("fax"));
				college.setText(row.getString("college"));

							
				 final LinearLayout allDetailsLay =(LinearLayout) itemView.findViewById(R.id.DetailsAll);
				 final LinearLayout allViewedLay =(LinearLayout) itemView.findViewById(R.id.ViewedAll);
				final ImageButton headerBtn=(ImageButton) itemView.findViewById(R.id.headerBtn);				
				 // One listener serves both the header and its button. It toggles this row's
				 // details: when they are hidden it shows them and slides them in; otherwise it
				 // starts the close animation, whose end handler hides them.
				 View.OnClickListener headerClick=new Button.OnClickListener() {
								
					@Override
					public void onClick(View v) {
							
						// Must be set before initAnimations, which captures mainView so that the
						// close animation's end handler hides the details of this row, not another
						// one.
						mainView=itemView;
						if (allDetailsLay.getVisibility()==LinearLayout.GONE) {
							Log.e("onClick", "11");
							allDetailsLay.setVisibility(LinearLayout.VISIBLE);
							headerBtn.setBackgroundResource(R.drawable.findado_btn_minus);
							allViewedLay.bringToFront();
							// Builds new open and close animations on every click, so each close
							// listener is bound to the row clicked last.
							initAnimations();
							allDetailsLay.startAnimation(open);
						
						}
						else
						{
							Log.e("onClick", "22");
							headerBtn.setBackgroundResource(R.drawable.findado_btn_plus);
							allViewedLay.bringToFront();
							initAnimations();
							allDetailsLay.startAnimation(close);
					
						}
						
					}
				};
				headerLay.setOnClickListener(headerClick);
				headerBtn.setOnClickListener(headerClick);
				
				
				LinearLayout phoneLay=(LinearLayout)itemView. findViewById(R.id.Phone);
				Button phoneBtn=(Button)itemView. findViewById(R.id.phoneBtn);
				
				View.OnClickListener phoneClick=new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
					    // Dials the number text currently shown in the row; ACTION_DIAL opens the
					    // dialer with the number filled in but does not place the call.
					    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone.getText().toString()));
					    mContext.startActivity(Intent.createChooser(intent, "Phone call..."));
					}
				};
				phoneLay.setOnClickListener(phoneClick);
				phoneBtn.setOnClickListener(phoneClick);
												
				LinearLayout addressLay=(LinearLayout)itemView. findViewById(R.id.Address);
				Button pointBtn=(Button)itemView. findViewById(R.id.addressBtn);
				
				View.OnClickListener pointBtnClick=new Button.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						Log.e("ADDRESS",address1.getText().toString()+", "+address2.getText().toString());
						
						String name=fullName.getText().toString()+"\n"+specialty.getText().toString();
						// The map receives "address1, city, state zip" as its address and "full
						// name" newline "specialty" as its title.
						startMapActivity(mContext, address1.getText().toString()+", "+address2.getText().toString(),name);
					}
				};

				addressLay.setOnClickListener(pointBtnClick);
				pointBtn.setOnClickListener(pointBtnClick);


				Button addBtn=(Button)itemView. findViewById(R.id.addBtn);
				RelativeLayout details1 = (RelativeLayout) itemView.findViewById(R.id.Details1);
	    		
				View.OnClickListener addClick=new Button.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Order must match the fields read by addContact
						ArrayList<String> info = new ArrayList<String>();
						info.add(""); // first name
						info.add(""); // last name
						info.add(fullName.getText().toString());
						info.add(""); // city
						info.add(""); // state
						info.add(address1.getText().toString());
						info.add(""); // zip
						info.add(phone.getText().toString());
						info.add(fax.getText().toString());
						info.add(specialty.getText().toString());
						showAddContactMessage(mContext, "Are you sure you want to add "+fullName.getText().toString()+" to your contacts?", info);
					}
				};
				addBtn.setOnClickListener(addClick);
				// The add action is reachable from both the button and the Details1 area; both
				// open the same confirmation dialog.
				details1.setOnClickListener(addClick);

				list_container.addView(itemView);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
		

	/**
	 * Launches WizMapActivityV2 only when an active network is reported as connected and
	 * available. Otherwise it shows an alert with finishActivity 0, so dismissing the alert does
	 * not close the activity.
	 */
	public static void startMapActivity(Context mContext, String address, String name){
    	 	ConnectivityManager ConMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	if (ConMgr != null) {
		    	NetworkInfo netInfo = ConMgr.getActiveNetworkInfo();
		    	if (netInfo != null && netInfo.isConnected() && ConMgr.getActiveNetworkInfo() != null && ConMgr.getActiveNetworkInfo().isAvailable() && ConMgr.getActiveNetworkInfo().isConnected()) {
					Intent intent = new Intent(mContext, WizMapActivityV2.class);			
					intent.putExtra("address",address);
					intent.putExtra("name",name);					
					// The address is stored through StateManager before the map activity starts.
					StateManager.saveAddress(mContext, address);
					mContext.startActivity(intent);
				} else {
					InetAlert("Check your internet connection or try again later!",0);
				}
		   } else {
				InetAlert("Check your internet connection or try again later!",0);
		   }
	  }
	  
	  
	  /**
	   * Shows a cancelable message built on the shared mContext. When finishActivity is 1,
	   * dismissing it by any route casts mContext to FindADoFragmentActivity and finishes it; that
	   * cast assumes the shared context is that activity.
	   */
	  protected static void InetAlert(String msg, final int finishActivity) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(msg).setCancelable(true).setNegativeButton("OK",
			     new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(finishActivity == 1)
					{
						((FindADoFragmentActivity)mContext).finish();
					}

				}
			});
			alert.show();
	  }
	  
	  
	  private static ViewGroup mainView;
	  private static Animation open;
	  private static Animation close;

	  protected static void initAnimations()
	  {
		  final ViewGroup closingView = mainView;
	    
		  // Slides the details down from one full height of their own above their final position
		  // to that position over 200 ms, and holds the end position afterward.
		  open = new TranslateAnimation(
	              Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	              Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		  open.setDuration(200);
		  // Adding custom animation for the layout 
		  open.setFillAfter(true);
		  open.setFillBefore(true);
		  open.setFillEnabled(true);
		  
		  // Slides the details up by their own height over 200 ms without holding the end state;
		  // the listener then sets them to GONE, so the row does not snap back visibly before
		  // collapsing.
		  close = new TranslateAnimation(
	              Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	              Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
		  close.setDuration(200);
		  // Adding custom animation for the layout 
		  close.setFillAfter(false);
		  close.setFillBefore(true);
		  close.setFillEnabled(true);
		  
		  close.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Looks up the details through the row recorded when this animation was built.
				LinearLayout allDetailsLay =(LinearLayout) closingView.findViewById(R.id.DetailsAll);
				// Setting GONE only after the animation ends lets the slide play fully before the
				// details leave the layout.
				allDetailsLay.setVisibility(LinearLayout.GONE);

				closingView.findViewById(R.id.DetailsAll).invalidate();
				
			}
		});
		  
	  }      
	  
	  
	  /**
	   * "No" just closes the dialog; "Yes" runs addContact with the list as given, on the thread
	   * that handles dialog clicks.
	   */
	  public static void showAddContactMessage(Context mContext, String message, final ArrayList<String> info){
		    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
	    	alertBuilder.setMessage(message)
	    	.setTitle("Add a contact");
	    	alertBuilder.setNegativeButton("No", null);	
	    	alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	      public void onClick(DialogInterface dialog, int which) {	    	    	 
		    			  addContact(info);
		    	      }
		    	  });	    	  		         
	    	
	    	alertBuilder.show();
	    }
	    
	    private static ProgressDialog  progress;
	    private static Context progressContext;
	    /**
	     * info must hold at least 10 entries in the order built in fillWithData; fewer throws
	     * IndexOutOfBoundsException. The progress dialog is created once per context, then reused
	     * for every call with that context.
	     */
	    public static void addContact(ArrayList<String> info){
	    	// Index positions follow the list built in fillWithData: 2 is the full name, 5 the
	    	// street, 7 the phone, 8 the fax, 9 the specialty; the other slots arrive as empty
	    	// strings from that caller.
	    	String fistNameS = info.get(0);
	    	String lastNameS = info.get(1);
	    	String fullNameS = info.get(2);
	    	String cityS = info.get(3);
	    	String stateS = info.get(4);
	    	String address1S = info.get(5);
	    	String zipS = info.get(6);
	    	String phoneS = info.get(7);
	    	String faxS = info.get(8);
	    	String specialtyS = info.get(9);
	    	// Compares the context by reference, so a new dialog is built only when the first one
	    	// is missing or mContext has changed since the dialog was built.
	    	if(progress == null || progressContext != mContext)
	    	{
	    		progressContext = mContext;
	    		progress = new ProgressDialog(mContext);
	    		progress.setMessage("Loading...");
	    		progress.setCancelable(false);
	    	}
	    	progress.show();
	    	
	    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			 
			 // This raw contact insert must stay at index 0: every later operation uses
			 // withValueBackReference(RAW_CONTACT_ID, 0) to link its data row to the id this
			 // insert produces.
			 ops.add(ContentProviderOperation.newInsert(
				     ContactsContract.RawContacts.CONTENT_URI)
				        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				        .build());

			 // Only when all three name values are null does the display name become "Doctor";
			 // empty strings from fillWithData do not trigger it.
			 if(fistNameS == null && lastNameS == null && fullNameS == null)
			 {
				 fullNameS = "Doctor";
			 }

			 // Name
			 ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				        .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fistNameS==null?fistNameS="":fistNameS)
				        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastNameS==null?lastNameS="":lastNameS)
				        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullNameS)
				    .build());

			 
			 // A postal row is added when any of city, state, street or zip is non-empty. With the
			 // fillWithData list only the street can be non-empty, so "12 Main St" yields a postal
			 // row with that street and empty city, region and postcode.
			 if((cityS != null && cityS.length() > 0)
					 || (stateS != null && stateS.length() > 0)
					 ||(address1S != null && address1S.length() > 0)
					 ||(zipS != null && zipS.length() > 0))	
			 {
				// Address
				 ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cityS==null?cityS="":cityS)
					        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, stateS==null?stateS="":stateS)
					        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address1S==null?address1S="":address1S)
					        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zipS==null?zipS="":zipS)
					         .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,2)
					    .build());
			 }
			 
			 // Phone and fax are stored as separate Phone rows that differ only in type, work
			 // versus work fax; each is skipped when empty.
			 if((phoneS != null && phoneS.length() > 0))
			 {
				// Phone
				 ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneS)
					        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					    .build());
			 }
			 if((faxS != null && faxS.length() > 0))
			 {
				// Fax
				 ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, faxS)
					        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
					    .build());
			 }
			 
			 // The specialty is saved as the organization title, marked as work.
			 if((specialtyS != null && specialtyS.length() > 0)){
				 ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)			       
					        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, specialtyS)
					        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					    .build());
			 }
			 
			 
			 try
			 {
				 // All collected operations are applied together in one batch on the calling
				 // thread, so the progress dialog stays up until it returns.
				 mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
				 DialogHelper.ShowMessageWindow(mContext, "Add a contact", "The contact was added successfully.");
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
				 DialogHelper.ShowMessageWindow(mContext, "Add a contact", "Unfortunately, the contact could not be added.");
				 Log.e("ADD contact", String.valueOf(e.getMessage()));
			 }
			 // Runs after both success and failure, so the reused dialog never stays shown.
			 progress.cancel();

		 }
	  
}
