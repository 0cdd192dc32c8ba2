/*
 * Shows a JSONArray of search results as expandable list rows, each with a header and a details
 * section that the user opens or closes. getView inflates or recycles a row, caches its child
 * views in a ViewHolder and fills them from the JSON object at that position. It then wires the
 * dial, map and add-contact actions through fillWithData and restores the row's open or closed
 * look with showAccordingState. Because rows are recycled, the open state is kept in id_state,
 * keyed by position rather than stored in the views, and each successful bind reapplies it.
 */
package melriVo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import melriVo.controls.ContactManager;
import melriVo.controls.MyScaler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.DialogHelper;

public class SearchResultAdapterPhone extends SearchResultAdapter {
	/**
	 * Maps each result position to STATE_CLOSED or STATE_OPENED. The constructor fills positions 0
	 * to matches.length() - 1 with STATE_CLOSED, so showAccordingState finds an entry for any
	 * position below getCount.
	 */
	private HashMap <Integer, Integer> id_state = new HashMap<Integer, Integer>();
	private Context mContext;
	
	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPENED = 1;
	
	JSONArray matches;
	
	public SearchResultAdapterPhone(Context context, JSONArray json) {
		super(context);
		mContext = context;
		matches = json;
		for(int i = 0; i < matches.length(); i++) {
			id_state.put(i, (int)STATE_CLOSED);
		}
	}
	
	@Override
	public View getView(final int i, View convertView, ViewGroup parent){
		ViewHolder holder;
		View rowView = convertView;
		
		// Only a fresh row is inflated and searched for its children. A recycled row reuses the
		// holder stored in its tag, so the holder's views still show the previous position until
		// they are refreshed below.
		if (convertView == null){
			rowView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.findado_list_row_asge, null, false);
			holder = new ViewHolder();
			
			holder.rowLayout = (LinearLayout)rowView.findViewById(R.id.ROW); 
			holder.fullName = (TextView) rowView.findViewById(R.id.fullName);
			holder.address1 = (TextView) rowView.findViewById(R.id.address1);
			holder.addressDetails1 = (TextView) rowView.findViewById(R.id.addressDetails1);
			holder.addBtn = (ImageView) rowView.findViewById(R.id.detailsBtn);
			holder.details1 = (RelativeLayout) rowView.findViewById(R.id.Details1);
			
			holder.phone = (TextView) rowView.findViewById(R.id.phone);
			holder.email = (TextView) rowView.findViewById(R.id.email);
			holder.fistName = (TextView) rowView.findViewById(R.id.fistName);
			holder.lastName = (TextView) rowView.findViewById(R.id.secondName);
			holder.city = (TextView) rowView.findViewById(R.id.city);
			holder.state = (TextView) rowView.findViewById(R.id.state);
			holder.country = (TextView) rowView.findViewById(R.id.cauntry);
			holder.zip = (TextView) rowView.findViewById(R.id.zip);
			
			holder.phonerect = (RelativeLayout) rowView.findViewById(R.id.Phone);
			holder.phoneLay = (RelativeLayout) rowView.findViewById(R.id.Phone); 
			holder.phoneBtn = (ImageView) rowView.findViewById(R.id.phoneBtn); 
			
			holder.allDetailsLay = (LinearLayout) rowView.findViewById(R.id.DetailsAll); 
			holder.allViewedLay = (LinearLayout) rowView.findViewById(R.id.ViewedAll); 
			holder.headerLay = (RelativeLayout) rowView.findViewById(R.id.Head);
			holder.headerBtn = (ImageButton) rowView.findViewById(R.id.headerBtn);
			
			holder.addBtn = (ImageView) rowView.findViewById(R.id.detailsBtn);
			holder.details1 = (RelativeLayout) rowView.findViewById(R.id.Details1);
			
			holder.addressLay1 = (RelativeLayout) rowView.findViewById(R.id.Address1);
			holder.pointBtn1 = (ImageView) rowView.findViewById(R.id.addressBtn1);
			
			holder.addressLay2 = (RelativeLayout) rowView.findViewById(R.id.Address2);
			holder.pointBtn2 = (ImageView) rowView.findViewById(R.id.addressBtn2);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		try {
			// getString throws when a key is missing. A result lacking any field read here skips
			// the rest of the binding, including the listeners and the state restore, and the row
			// is returned partly filled after the stack trace is printed.
			final JSONObject row = matches.getJSONObject(i);
			holder.fullName.setText(row.getString("fullName"));
			if(!row.getString("address1").equals(""))
				holder.address1.setText(row.getString("address1"));
			else
				holder.address1.setText("");
			// Joins city, state and zip into one line; for example, Springfield, IL and 62701 give
			// "Springfield, IL 62701".
			holder.addressDetails1.setText(row.getString("city") + ", " + row.getString("state") + " " + row.getString("zip"));
			
			// When address2 is present, it is appended on a new line to the same address1 view, so
			// the map address built in fillWithData includes it too.
			if(row.getString("address2").length() != 0) {
				holder.address1.append("\n" + row.getString("address2"));
			}
			
			holder.phone.setText(row.getString("phone"));
			holder.email.setText(row.getString("email"));
			holder.fistName.setText(row.getString("firstName"));
			holder.lastName.setText(row.getString("lastName"));
			holder.city.setText(row.getString("city"));
			holder.state.setText(row.getString("state"));
			holder.zip.setText(row.getString("zip"));
			holder.country.setText(row.getString("country"));		

			fillWithData(holder, row);

			// The nothing-available row is shown only when jsonDataEmpty finds all checked fields
			// empty. Otherwise it is hidden, so that a recycled row does not keep it.
			TableRow show_nothing_data = (TableRow)holder.rowLayout.findViewById(R.id.findado_nothing_available);
			if(jsonDataEmpty(row)){
                show_nothing_data.setVisibility(View.VISIBLE);
			}
            else{
            	show_nothing_data.setVisibility(View.GONE);
            }
            showAccordingState(holder, i);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rowView;
	}
	
	protected Animation open;
    protected Animation close;
    
    /**
     * Listeners are set again on every bind because the holder may now belong to another position.
     * Each click toggles based on the details section's current visibility, animates it, swaps the
     * plus or minus header image and records the new state for position i.
     */
    private void showAccordingState(final ViewHolder holder, final int i) {
		View.OnClickListener headerClick = new View.OnClickListener(){
			public void onClick(View v) {
				if(holder.allDetailsLay.getVisibility() == LinearLayout.GONE){
					holder.allDetailsLay.startAnimation(
							new MyScaler(1f, 1f, 0f, 1f, 200, holder.allDetailsLay, false));
					holder.allDetailsLay.setVisibility(LinearLayout.VISIBLE);
					
					holder.headerBtn.setBackgroundResource(R.drawable.findado_btn_minus);
					holder.phonerect.setBackgroundResource(R.drawable.findado_search_result_text_rect);
					id_state.put(i, STATE_OPENED);
				}
				else{
					holder.allDetailsLay.startAnimation(
							new MyScaler(1f, 1f, 1f, 0f, 200, holder.allDetailsLay, true));
					holder.headerBtn.setBackgroundResource(R.drawable.findado_btn_plus);
					holder.phonerect.setBackgroundResource(R.drawable.findado_search_result_text_corn_act);
					
					holder.allViewedLay.bringToFront();
					
					id_state.put(i, STATE_CLOSED);
				}
			}
		};
		holder.headerLay.setOnClickListener (headerClick);
		holder.headerBtn.setOnClickListener (headerClick);
		
		// Binding applies the stored state without animation, so a row scrolled back into view
		// appears as the user left it.
		if(id_state.get(i) == STATE_OPENED) {
			holder.allDetailsLay.setVisibility(LinearLayout.VISIBLE);
			holder.headerBtn.setBackgroundResource(R.drawable.findado_btn_minus);
			holder.allViewedLay.bringToFront();
			holder.phonerect.setBackgroundResource(R.drawable.findado_search_result_text_rect);
		}
		else {
			holder.allDetailsLay.setVisibility(LinearLayout.GONE);
			holder.headerBtn.setBackgroundResource(R.drawable.findado_btn_plus);
			holder.phonerect.setBackgroundResource(R.drawable.findado_search_result_text_corn_act);
			holder.allViewedLay.bringToFront();
		}	
	}

	private void fillWithData(final ViewHolder holder, final JSONObject row) {
		View.OnClickListener phoneClick = new View.OnClickListener(){
			public void onClick(View v){
				startDialActivity (mContext, holder.phone.getText().toString());
			}
		};
		holder.phoneLay.setOnClickListener(phoneClick);
		holder.phoneBtn.setOnClickListener(phoneClick);
		
		// The second address block is hidden on each bind, though its button is still wired to the
		// same map listener.
		holder.addressLay2.setVisibility(View.GONE);
		
		View.OnClickListener addressClick = new View.OnClickListener(){
			public void onClick(View v){
				Log.e("ADDRESS", holder.address1.getText().toString() + " " + holder.addressDetails1.getText().toString());
				// The map address joins the two visible address lines, with the full name as the
				// place label; for example, "12 Main St" and "Springfield, IL 62701" give "12 Main
				// St, Springfield, IL 62701".
				SearchResultAdapterPhone.this.startMapActivity (mContext, holder.address1.getText().toString() + 
						", " + holder.addressDetails1.getText().toString(), 
						holder.fullName.getText().toString());
			}
		};
		holder.addressLay1.setOnClickListener(addressClick);
		holder.pointBtn1.setOnClickListener(addressClick);
		holder.pointBtn2.setOnClickListener(addressClick);
		
		View.OnClickListener addClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The contact check runs at click time, so a contact added after the row was drawn
				// is still detected. If the contact exists, a warning is shown instead of the
				// confirmation.
				if(!contactExist(row)){
					SearchResultAdapterPhone.showAddContactMessage (
						mContext, 
						"Are you sure you want to add " + holder.fullName.getText().toString() + " to your contacts?", row);
				}
				else{
					DialogHelper.ShowMessageWindow(mContext,	"Warning",
						"This contact has already been added previously to your contacts list.");
				}
			}
		};
		holder.addBtn.setOnClickListener(addClick);
		holder.details1.setOnClickListener(addClick);
	}

	/**
	 * Builds "firstName lastName" and looks it up together with the phone when the result has a
	 * non-empty phone; otherwise it looks up by name alone, with an empty phone string. A missing
	 * name field makes getString throw, and the method then answers false.
	 */
	protected boolean contactExist(JSONObject row) {
		boolean result = false;
		try {
			String headerFullName = row.getString("firstName") + " " + row.getString("lastName");
			if ((row.optString("phone") != null) && !row.optString("phone").equals("")){
				if (ContactManager. contactExists(mContext, row.getString("phone"), headerFullName))
					result = true;
			} else if (ContactManager.contactExistsbyName(mContext, "", headerFullName))
				result =  true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Answers false as soon as any of the nine listed fields is non-empty; country and zip are not
	 * checked. For example, a result with only email filled gives false. If a field is missing
	 * before a non-empty one is found, the exception leaves the result true.
	 */
	private boolean jsonDataEmpty(JSONObject row){
		boolean result = true;
		try {
			if(row.getString("fullName").length() > 0
				   || row.getString("address1").length() > 0
				   || row.getString("city").length() > 0
				   || row.getString("state").length() > 0
				   || row.getString("phone").length() > 0
				   || row.getString("email").length() > 0
				   || row.getString("firstName").length() > 0
				   || row.getString("lastName").length() > 0
				   || row.getString("address2").length() > 0 )
					result = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public int getCount() {
		return matches.length();
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer, not the JSON object; callers that
		// need the data must read matches at that index.
		return (Object)position;
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}
	
	/**
	 * Child views of one inflated row, stored in the row's tag so that recycling skips
	 * findViewById. phonerect and phoneLay both point at the same Phone layout.
	 */
	private class ViewHolder {
		public Object nothing;
		public TextView fullName;
		public TextView address1;
		public TextView addressDetails1; // ADDRESS DETAILS (CITY, STATE, ZIP)
		public TextView phone, email, fistName, lastName, city, state, country, zip;
		public RelativeLayout phonerect, phoneLay, details1, addressLay1, addressLay2;
		public LinearLayout allDetailsLay, allViewedLay;
		public RelativeLayout headerLay; 
		public ImageButton headerBtn;
		public ImageView phoneBtn, addBtn, pointBtn1, pointBtn2;
		
		LinearLayout rowLayout;
	}
}
