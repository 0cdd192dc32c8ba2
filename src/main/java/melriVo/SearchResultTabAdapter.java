/*
 * Binds a JSON array of person search results to expandable list rows. Each row shows name and
 * city/state in a header; tapping the header animates open either a details block (phone, email,
 * address, add-contact and map buttons) or a "no details" block, depending on whether the record
 * has any contact fields. Open/closed state per position lives in id_state, so recycled row views
 * can restore it each time getView rebinds them. Button handlers read their data from view tags
 * set during binding, so a reused view always acts on the record it currently shows.
 */
package melriVo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import melriVo.controls.ContactManager;
import melriVo.controls.MyScaler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

/**
 * List adapter whose item identity is simply the array index. Rows are built from a ViewHolder
 * cached in each view's tag.
 */
public class SearchResultTabAdapter extends SearchResultAdapter {
    private static final int STATE_CLOSED = 0;
	private static final int STATE_OPENED = 1;
	/**
	 * Set once in the constructor from the device's telephony feature. It gates whether the dial
	 * button can ever appear.
	 */
	private boolean callsAvailable = false;

	private Context mContext; 
    
    /**
     * Maps row position to STATE_CLOSED or STATE_OPENED. Entries exist for every index present at
     * construction, and header clicks update them.
     */
    private HashMap<Integer, Integer> id_state;
    
    
    /**
     * Each element is a JSONObject read by key: firstName, lastName, city, state, phone, email,
     * address1, address2, zip, country.
     */
    JSONArray matches;
    
    /**
     * In the shown code, onSelectItem is only called when a row expands, always with state true.
     * Collapsing never notifies the listener.
     */
    public interface OnSelectItemListner{
    	void onSelectItem(int itemposition, boolean state);
    }

    public OnSelectItemListner onSelectItemListner;
    
    public OnSelectItemListner getOnSelectItemListner() {
		return onSelectItemListner;
	}

	public void setOnSelectItemListner(OnSelectItemListner onSelectItemListner) {
		this.onSelectItemListner = onSelectItemListner;
	}

	/**
	 * Starts every position closed, so a fresh adapter shows all rows collapsed.
	 */
	public SearchResultTabAdapter(Context context, JSONArray matches) {
		super(context);
		mContext = context;
		this.id_state =  new HashMap<Integer, Integer>();
		this.matches = matches;
		
		if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
			callsAvailable = true;
		}else callsAvailable = false;
		for(int i = 0; i < matches.length(); i++){
			id_state.put(i, STATE_CLOSED);
		}
	}

	@Override
	public int getCount() {
		return matches.length();
	}

	/**
	 * Returns the position rather than the JSON record; callers must index matches themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when given, otherwise inflates a row and caches its child views in a
	 * ViewHolder. Every visual property is then reset for position i, because a recycled view
	 * still carries the previous row's colours, visibility and listeners.
	 */
	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		
        View view = convertView;
        if (convertView == null) {
        	Log.v("getView", "new item");
        	
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.findado_list_row_tab, null, false);

            ViewHolder holder = new ViewHolder();
            holder.rowLayout = (LinearLayout)view.findViewById(R.id.ROW);
            holder.headerLay = (LinearLayout)view.findViewById(R.id.Head);
            holder.fullNameCity = (TextView) view.findViewById(R.id.fullNameCity);
            holder.fullName = (TextView) view.findViewById(R.id.fullName);
            
            holder.allDetailsLay = (LinearLayout)view.findViewById(R.id.DetailsAll);
            holder.no_details = (LinearLayout)view.findViewById(R.id.no_details);
            
            holder.h_separator 				= view.findViewById(R.id.horisontal_separator);
            holder.v_separator 				= view.findViewById(R.id.vertical_separator);
            
            holder.pointBtn 				= (Button) view.findViewById(R.id.addressBtn);            
            holder.addBtn = (Button) view.findViewById(R.id.addBtn);
            
            holder.phoneBtn 				= (Button) view.findViewById(R.id.phoneBtn);
            
            holder.primaryEmail 			= (TextView) view.findViewById(R.id.primaryEmail);
            holder.primaryEmail_ll    		= (LinearLayout) view.findViewById(R.id.primaryEmail_ll);
            
            holder.phone 					= (TextView) view.findViewById(R.id.Phone);
            holder.phone_ll    				= (LinearLayout) view.findViewById(R.id.Phone_ll);
            
            holder.locationContainer 		= (ViewGroup) view.findViewById(R.id.AddressContainer);
            
            // Storing the holder in the tag lets later calls with this convertView skip the
            // findViewById lookups.
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();

        Log.v("getView", "filling");
        
        JSONObject row;
		try {
			row = matches.getJSONObject(i);

			// Alternates row styling by parity: even rows use the searchResultRowColor background
			// with white separators; odd rows are the inverse.
			if(i%2==0){
				holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.searchResultRowColor));
				holder.v_separator.setBackgroundColor(Color.WHITE);
				holder.h_separator.setBackgroundColor(Color.WHITE);
				holder.headerLay.setBackgroundResource(R.drawable.findado_row2_selector);
			}else{
				holder.v_separator.setBackgroundColor(mContext.getResources().getColor(R.color.searchResultRowColor));
				holder.h_separator.setBackgroundColor(mContext.getResources().getColor(R.color.searchResultRowColor));
				holder.rowLayout.setBackgroundColor(Color.WHITE);
				holder.headerLay.setBackgroundResource(R.drawable.findado_row_selector);
			}
			
			String city = "";
			if(row.getString("city").length()>0)city = row.getString("city");
			// City and state are joined only when a city exists. For example, city "Austin" and
			// state "TX" give "Austin, TX". City "Austin" with an empty state gives "Austin". An
			// empty city gives "" even when state is set.
			holder.fullNameCity.setText(city.length()>0?(row.getString("state").length()>0?(city+", "):city) + row.getString("state"):"");
			holder.fullName.setText(getFullName(row));
			
			// Chooses between the details panel and the "no details" panel. Only one of them can
			// be toggled for a given record.
			if(!jsonDataEmpty(row)){
				if(callsAvailable){
					holder.phoneBtn.setVisibility(View.VISIBLE);
				}else holder.phoneBtn.setVisibility(View.GONE);
				
				fillRowWithData(holder, row);
				
				// The listener captures i and holder, so it must be recreated on every bind. A
				// stale listener on a recycled view would toggle the wrong position.
				OnClickListener headerClick = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(holder.allDetailsLay.getVisibility()==View.GONE){
							holder.allDetailsLay.startAnimation(new MyScaler(1.0f, 1.0f, 0.0f, 1.0f, 200, holder.allDetailsLay, false));
							holder.allDetailsLay.setVisibility(View.VISIBLE);
					        id_state.put(i, STATE_OPENED);
					        if(onSelectItemListner!=null)
					        	onSelectItemListner.onSelectItem(i, true);
						}else{
							holder.allDetailsLay.startAnimation(new MyScaler(1.0f, 1.0f, 1.0f, 0.0f, 200, holder.allDetailsLay, true));
							id_state.put(i, STATE_CLOSED);
						}
					}
				};

				holder.headerLay.setOnClickListener(headerClick);

				// Restores the remembered expansion for this position after the listener is
				// attached. Without this, a recycled view would keep whatever expansion its
				// previous row had.
				holder.no_details.setVisibility(View.GONE);
				if(id_state.get(i)==STATE_OPENED){
					holder.allDetailsLay.setVisibility(View.VISIBLE);
				}else holder.allDetailsLay.setVisibility(View.GONE);
			}else{
				// Records without contact data never show the details block, even if this recycled
				// view had it open.
				holder.allDetailsLay.setVisibility(View.GONE);
				OnClickListener headerClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(holder.no_details.getVisibility()==View.GONE){
							holder.no_details.startAnimation(new MyScaler(1.0f, 1.0f, 0.0f, 1.0f, 200, holder.no_details, false));
							holder.no_details.setVisibility(View.VISIBLE);
					        id_state.put(i, STATE_OPENED);
					        if(onSelectItemListner!=null)
					        	onSelectItemListner.onSelectItem(i, true);
						}else{
							holder.no_details.startAnimation(new MyScaler(1.0f, 1.0f, 1.0f, 0.0f, 200, holder.no_details, true));
							id_state.put(i, STATE_CLOSED);
						}
					}
				};
				holder.headerLay.setOnClickListener(headerClick);
				if(id_state.get(i)==STATE_OPENED){
					holder.no_details.setVisibility(View.VISIBLE);
				}else holder.no_details.setVisibility(View.GONE);
			}
			
			// Text colour complements the background chosen above: white text on even rows, black
			// on odd rows.
			if(i%2==0){
				changeColor(holder.rowLayout, Color.WHITE);
			}else{
				changeColor(holder.rowLayout, Color.BLACK);
			}
		} catch (JSONException e) {
			// On a JSON failure the partly bound view is still returned, so the list keeps its
			// item count.
			e.printStackTrace();
		}
        
        return view;
	}
	
	/**
	 * Returns false as soon as any of phone, email, address1 or address2 is non-empty. If a key
	 * lookup throws, the result stays true and the row is treated as having no details.
	 */
	private boolean jsonDataEmpty(JSONObject row){
		boolean state = true;
		try {
			if(	row.getString("phone").length()>0||
				row.getString("email").length()>0||
				row.getString("address1").length()>0||
				row.getString("address2").length()>0){
				state = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}


	/**
	 * Binds the details block and wires the map, dial and add-contact buttons. Any exception is
	 * logged and leaves the rest of the block unbound.
	 */
	private void fillRowWithData(final ViewHolder holder, final JSONObject row) {
		try {
			// Cleared first because addLocation appends. A recycled row would otherwise stack one
			// address view per bind.
			holder.locationContainer.removeAllViews();
			if (getAddress(row).length() > 0)
				addLocation(holder.locationContainer, row);
			// The composed address travels in the tag. An empty tag makes the button show an error
			// dialog instead of opening a map.
			holder.pointBtn.setTag(getAddress(row));
			//pointBtn
			OnClickListener addressClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					String address = (String) holder.pointBtn.getTag();
					if (address.length() > 0)
						startMapActivity(mContext,address,"");
					else DialogHelper.showMessageError(mContext, mContext.getString(R.string.dialog_title_error), mContext.getString(R.string.findado_no_adress));
				}
			};
			holder.pointBtn.setOnClickListener(addressClick);
			//PHONE
			holder.phone.setText(row.getString("phone"));
			holder.phone_ll.setVisibility(row.getString("phone").length() > 0 ? View.VISIBLE : View.GONE);
			//PHONEBTN
			holder.phoneBtn.setVisibility(callsAvailable && row.getString("phone").length() > 0 ? View.VISIBLE : View.GONE);
			// The visibility line above overrides the one set in getView: the dial button shows
			// only when telephony exists and the phone field is non-empty. The tag hands the
			// number to the click handler.
			holder.phoneBtn.setTag(row.getString("phone"));
			OnClickListener phoneClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call, and it is wrapped in a chooser.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +holder.phoneBtn.getTag().toString()));
					mContext.startActivity(Intent.createChooser(intent, "Phone call..."));
				}
			};
			holder.phoneBtn.setOnClickListener(phoneClick);
			//PRIMARYEMAIL
			holder.primaryEmail.setText(row.getString("email"));
			holder.primaryEmail_ll.setVisibility(row.getString("email").length() > 0 ? View.VISIBLE: View.GONE);
			//ADDBTN
			holder.addBtn.setTag(row);
			OnClickListener addClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks for an existing contact at click time, using the row stored in the
					// tag. Only missing contacts get the confirmation prompt.
					boolean contactExist = contactExist((JSONObject) holder.addBtn.getTag());
					if (!contactExist) {
						showAddContactMessage(mContext, "Are you sure you want to add " + holder.fullName.getText().toString() + " to your contacts?", row);
					} else {
						DialogHelper.ShowMessageWindow(mContext, "Warning", "This contact has already been added previously to your contacts list.");
					}
				}
			};
			holder.addBtn.setOnClickListener(addClick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Recurses depth-first through nested LinearLayouts and recolours every TextView found.
	 * Children inside other ViewGroup types are not visited.
	 */
	private void changeColor(LinearLayout ll, int color){
		for(int i = 0; i < ll.getChildCount(); i++){
			if(ll.getChildAt(i) instanceof TextView){
				((TextView)ll.getChildAt(i)).setTextColor((color));
			}
			else if(ll.getChildAt(i) instanceof LinearLayout){
				changeColor((LinearLayout)ll.getChildAt(i),color);
			}
		}
	}
	
	/**
	 * Inflates one titled "Address:" row from the composed address and appends it to the
	 * container.
	 */
	private void addLocation(ViewGroup locationContainer, JSONObject location){
		ViewGroup locationView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.findado_datainrow_item, null, false);
		try{
			
			TextView titleTextView = (TextView) locationView.findViewById(R.id.title);
			TextView data = (TextView) locationView.findViewById(R.id.data);

			String totalAddress = getAddress(location);
			
			titleTextView.setText("Address:");
			data.setText(totalAddress);
			
			locationContainer.addView(locationView);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins first and last name with a space, e.g. "Ann" and "Lee" give "Ann Lee". If either key
	 * is missing, the result is "".
	 */
	private String getFullName(JSONObject jsonMatch){
		String headerFullName = "";
		try{
			headerFullName = jsonMatch.getString("firstName") + " " + jsonMatch.getString("lastName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return headerFullName;
	}
	
    /**
     * Caches one row's child views so each bind avoids repeated lookups.
     */
    private class ViewHolder {
    	private LinearLayout rowLayout, headerLay, allDetailsLay, no_details;
    	private View h_separator, v_separator;
    	private TextView fullNameCity, fullName, primaryEmail, phone;
    	private LinearLayout primaryEmail_ll, phone_ll;
    	private Button addBtn, phoneBtn, pointBtn;
    	private ViewGroup locationContainer;
    }
    
    /**
     * Builds the header name the same way as getFullName, then tries ContactManager's
     * phone-and-name lookup first and the by-name lookup second. A JSON error yields false.
     */
    protected boolean contactExist(JSONObject row){
		boolean result = false;
		try {
			String headerName = row.getString("firstName") + " " + row.getString("lastName");
			
			if (ContactManager.contactExists(mContext, row.getString("phone"), headerName)) {
				result = true;
			} else if (ContactManager.contactExistsbyName(mContext, row.getString("phone"), headerName)) {
				result = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
    
    /**
     * Appends address1, address2, city, state, zip and country in that order, skipping empties and
     * inserting ", " only after existing text. For example, an empty address1, address2 "Suite 5",
     * city "Reno", zip "89501" and the rest empty give "Suite 5, Reno, 89501". A missing key stops
     * the build and returns the part gathered so far.
     */
    private String getAddress(JSONObject jsonMatch) {
		String totalAddress = "";
		try {
			totalAddress += (jsonMatch.getString("address1").length() > 0 && !jsonMatch.getString("address1").equals("") ? jsonMatch.getString("address1") : "");

			if (totalAddress.length() > 0)
				totalAddress += jsonMatch.getString("address2").length() > 0 ? ", " + jsonMatch.getString("address2") : "";
			else
				totalAddress += jsonMatch.getString("address2").length() > 0 ? jsonMatch.getString("address2") : "";
			totalAddress += jsonMatch.getString("city").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatch.getString("city") : "";
			totalAddress += jsonMatch.getString("state").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatch.getString("state") : "";
			totalAddress += jsonMatch.getString("zip").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatch.getString("zip") : "";
			totalAddress += jsonMatch.getString("country").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatch.getString("country") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return totalAddress;
	}
}
