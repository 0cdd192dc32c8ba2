/*
 * Drives a practitioner search form: it restores saved name, location and country fields, lets the
 * user pick a country and state from server-backed lists, and sends the entered criteria with the
 * session login to a search service. Setup must run in order: the layout is inflated, initControl
 * binds the fields and sets the request host, and only then are saved values loaded, with
 * flag_initialising guarding focus handlers until that load ends. Search replies arrive on
 * handlerGetData, which hands parsed JSON to giveMatchesCount. That method either opens a separate
 * results fragment on phones or, on tablets, fills an in-page list and a map whose markers come
 * from geocoding each match in the background.
 */
package melriVo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import melriVo.controls.ClerableEdittext;
import melriVo.controls.FinAdo_Manager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import selteRen.AuthSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

/**
 * Keeps two layouts apart with isTablet: only the tablet path sets mMap, mMapFragment and
 * searchMatchesStateTextView, so every use of those fields is placed behind an isTablet check or a
 * null check.
 */
public class FindADoSearchFragment extends Fragment {
	/**
	 * Holds the six field texts joined together by sendDataFromFilds; it is used only to tell
	 * whether every field is blank before a search is sent.
	 */
	private String CurrentEditBuf = "";
	/**
	 * State and country fields also carry a JSON tag of the form built by makeJsonPutData; the
	 * visible text is the label, while the tag's selectedKey is what gets saved and sent.
	 */
	private ClerableEdittext lNameEdit, fNameEdit, stateEdit, countryEdit, cityEdit, zipEdit;
	Context mContext;
	boolean isTablet;
	/**
	 * True shows only the name fields and sends names only; false shows the advanced layout and
	 * adds state, city, zip and country to the request.
	 */
	boolean isSearchTypeRegular = true;
	ProgressBar pbMapSearching;
	
	/**
	 * Last search reply parsed by handlerGetData.
	 */
	JSONObject searchJson = null;
	private ListView resultList;
	private GoogleMap mMap;
	private View v;
	private SupportMapFragment mMapFragment;
	private TextView searchMatchesStateTextView;
	/**
	 * Stays true until fillSeachFildsFromPref finishes, so restoring text into the zip field does
	 * not pop up the keyboard through its focus listener.
	 */
	private boolean flag_initialising = true;
    /**
     * Shared between the states request callback and the dialog shown from the state field's click
     * handler; it is written on the response thread and read after message 1 arrives.
     */
    private JSONObject temp_states = null;
     
    /**
     * Chooses the tablet or phone layout, binds the controls, then restores saved values.
     * initControl has to come before fillSeachFildsFromPref, because the edit fields are null
     * until initControl looks them up.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationPDB.configActivity(getActivity());
        mContext = getActivity();
        isTablet = FindADoFragmentActivity.isTablet();
        // Inflate the layout for this fragment
        if(isTablet)
        {
        	v = inflater.inflate(R.layout.findado_search_tab, container, false);
        	// The map fragment is looked up in the activity's fragment manager, not inside this
        	// fragment's view, and is kept hidden until there are results to plot.
        	mMapFragment = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map));
        	mMap = mMapFragment.getMap();
        	mMapFragment.getView().setVisibility(View.GONE);
        	v.findViewById(R.id.findado_txt).setVisibility(View.GONE);
        	FinAdo_Manager.getInstance(mContext).setConfigAccordingScreen((Activity)mContext, v);
        	
        	searchMatchesStateTextView = (TextView)v.findViewById(R.id.searchMatches);
        	
        }
        else
        { 
        	v = inflater.inflate(R.layout.findado_search, container, false);
        }
        
        initControl(v);
        fillSeachFildsFromPref(getActivity());
        return v;
    }    

    /**
     * Restores the saved search into the fields and rebuilds the state and country tags from the
     * stored key and label pairs. On a first run it saves United States as the default country.
     * Either way, an empty country text afterwards, for example one saved after a clear, is reset
     * to United States, and the initialisation flag is cleared last.
     */
    public void fillSeachFildsFromPref(Context mContext)
    {
    	if(StateManager.isFindadoPrefExist(mContext))
    	{
    		HashMap<String, String> values = StateManager.loadSearchData(mContext);
    		lNameEdit.setText(values.get("lastname"));
    		// The stored key is spelled "fistname", and saveDataFromSeachFilds and removePrefs use
    		// the same spelling, so all three have to change together.
    		fNameEdit.setText(values.get("fistname"));
    		stateEdit.setText(values.get("state"));
    		countryEdit.setText(values.get("country"));
    		cityEdit.setText(values.get("city"));
    		zipEdit.setText(values.get("zip"));
    		
    		stateEdit.setTag(makeJsonPutData(values.get("statek"), values.get("state")));
    		countryEdit.setTag(makeJsonPutData(values.get("countryk"), values.get("country")));
    	}else{
    		
    		//first start
    		countryEdit.setText("United States");
    		countryEdit.setTag(makeJsonPutData("United States","United States"));
    		HashMap<String, String> values = new HashMap<String, String>();
    		values.put("country", "United States");
    		values.put("countryk", "United States");
    		StateManager.saveSearchData(fNameEdit.getContext(), values);
    	}
    	
    	if( countryEdit.getText().toString().length() == 0)
    	{
    		countryEdit.setText("United States");
    		countryEdit.setTag(makeJsonPutData("United States","United States"));
    	}
    	flag_initialising = false;
    }
    
    
    
    /**
     * Stores the current field texts together with the selected state and country keys read from
     * the tags. It is called only after a search returns matches, so a search that fails or finds
     * nothing does not replace the saved criteria.
     */
    public void saveDataFromSeachFilds()
    {
		HashMap<String, String> values = new HashMap<String, String>();
		
		values.put("lastname",lNameEdit.getText().toString());
		values.put("fistname", fNameEdit.getText().toString());
		values.put("state", stateEdit.getText().toString());
		values.put("country",countryEdit.getText().toString());
		values.put("zip", zipEdit.getText().toString());
		values.put("city", cityEdit.getText().toString());
		
		String state = "";
		String country ="";
		String chapter = "";
		String section = "";
		// State is read with optString, which yields "" when the key is missing, but country uses
		// getString, which throws in that case; the catch then leaves country as "".
		try{
			if(stateEdit.getTag() != null)
				state = ((JSONObject)stateEdit.getTag()).optString("selectedKey", "");
			else
				state="";

			if(countryEdit.getTag() != null)
				country = ((JSONObject)countryEdit.getTag()).getString("selectedKey");
			else
				country ="";
		
		}catch(JSONException e){e.printStackTrace();} 
		
		values.put("statek",state);
		values.put("countryk",country);
		// Chapter and section keys are always stored as empty strings.
		values.put("chapterk",chapter);
		values.put("sectionk",section);
		
		StateManager.saveSearchData(fNameEdit.getContext(), values);
    	
    }
    /**
     * Hands StateManager.clearSearchData every key with an empty value; it is called only from the
     * clear button after the fields themselves are emptied.
     */
    public void removePrefs()
    {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("statek", "");
		values.put("countryk", "");
		values.put("lastname","");
		values.put("fistname", "");
		values.put("city", "");

		values.put("state", "");
		values.put("country", "");
		values.put("zip", "");
		values.put("city", "");
		StateManager.clearSearchData(getActivity(), values);    	
    }
    
    /**
     * Builds the tag object used by the state and country fields. selectedKey is what later code
     * reads, while selectedVal holds the label shown to the user.
     */
    private JSONObject makeJsonPutData(String key, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("selectedKey",key);
			json.put("selectedVal",value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
    
    /**
     * Sets the shared request host before any states or search request can be sent, then wires up
     * each control. Every listener here reads the edit fields, so they must be assigned before any
     * of them runs.
     */
    private void initControl(final View main_view) {
    	
    	RequestBuilder.serviceHost = ConfigFactory.getInstance(mContext).getWebServerVectorByName("findapractitioner").getActiveServer().getUrl();
    	
    	// Records page 1 as the active page before closing the activity.
    	main_view.findViewById(R.id.ImageButton01_Document).setOnClickListener(new View.OnClickListener(){
    		@Override public void onClick(View v) {
    			StateManager.saveActivePage(getActivity(),1);
    			getActivity().finish();
    			}
    		});
    	
    	lNameEdit = ((ClerableEdittext) main_view.findViewById(R.id.LastName));
        fNameEdit = ((ClerableEdittext) main_view.findViewById(R.id.FirstName));
        stateEdit = ((ClerableEdittext) main_view.findViewById(R.id.State));
        countryEdit = ((ClerableEdittext) main_view.findViewById(R.id.Country));
        cityEdit = ((ClerableEdittext)main_view.findViewById(R.id.City));
        zipEdit = ((ClerableEdittext)main_view.findViewById(R.id.Zip));
        
    	Button clear_btn = (Button) main_view.findViewById(R.id.ClearButton);
        Button submit_btn = (Button) main_view.findViewById(R.id.SubmitButton);
        
        cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// Compares the country text exactly, so only the labels Canada and United
					// States send keyboard navigation from City to State; any other country skips
					// straight to Zip.
					if (countryEdit.getText().toString().equals("Canada")||countryEdit.getText().toString().equals("United States"))
						cityEdit.setNextFocusDownId(R.id.State);
					else
						cityEdit.setNextFocusDownId(R.id.Zip);
				}
				
			}
		});
        
        zipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Opens the keyboard only on user focus, not while saved values are being
				// restored.
				if(hasFocus)
				{
					if(flag_initialising == false)
						showVirturalKeyboard();
				}
				
			}
		});
        
        // Fetches the states for whatever country text is shown at click time and lists them once
        // the reply arrives. The Handler is created inside the click, so its messages run on the
        // UI thread, where the dialog can be shown; message 1 means temp_states now holds the
        // states object.
        stateEdit.setOnClickListener(new View.OnClickListener() {
    	@Override
    	public void onClick(final View view)
    	{
    	((FindADoFragmentActivity)mContext).hideVirtualKeyboard(v);
    	// The country label, not its tag key, is what gets passed to the states request.
    	final String countryToSend = countryEdit.getText().toString();
    	
    	((FindADoFragmentActivity)mContext).showProgress();
    	sendRequestToGetStates(countryToSend,new Handler(){
    		  @Override
        		public void handleMessage(Message msg) { 
        			((FindADoFragmentActivity)mContext).hideProgress();
        			if(msg.what==1)
        			((FindADoFragmentActivity)mContext).showDialogList(view, temp_states,getString(R.string.findado_select_state),
            				getString(R.string.findado_any_state),"",null);
        			else
        				DialogHelper.showMessageError(mContext, getString(R.string.findado_title_failed), getString(R.string.findado_states_failed));
    	}});
    	}});
        
        // Uses the country list cached in FinAdo_Manager when it is present, and otherwise loads
        // it first and opens the list only on a success message of 1.
        countryEdit.setOnClickListener(new View.OnClickListener() {
  		@Override
  		public void onClick(final View v) {
  			
  			((FindADoFragmentActivity)mContext).hideVirtualKeyboard(v);
  			if(FinAdo_Manager.getInstance(mContext).getCountryJson() != null)
  				setCountryList(v);
  			else
  			{
  				((FindADoFragmentActivity)mContext).showProgress();
  				FinAdo_Manager.getInstance(mContext).loadDataToJsons(new Handler(){
  					  @Override
  		        		public void handleMessage(Message msg) { 
  		        			((FindADoFragmentActivity)mContext).hideProgress();
  		        			if(msg.what==1)
  		        				setCountryList(v);
  		        			else
  		        				DialogHelper.showMessageError(mContext, getString(R.string.findado_title_failed), getString(R.string.findado_country_failed));
  		        			}
  				});
  			}
  		}});
        
        // The regular and advanced buttons only restyle and show or hide the advanced block when
        // the mode really changes, so a second tap on the selected button leaves the views as they
        // are.
        final LinearLayout advancedSearchLayout = (LinearLayout)main_view.findViewById(R.id.AdvancedSearchLayout); 
        final Button searchTypeRegular = (Button)main_view.findViewById(R.id.RegularButton);
        final Button searchTypeAdvanced = (Button)main_view.findViewById(R.id.AdvancedButton);
        searchTypeRegular.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(final View v) {
      			if(!isSearchTypeRegular)
      			{
      				advancedSearchLayout.setVisibility(View.GONE);
      				searchTypeRegular.setBackgroundResource(R.drawable.findado_result_type_regular_selected_mathes_btn);
      				searchTypeRegular.setTextColor(Color.WHITE);
      				searchTypeAdvanced.setBackgroundResource(R.drawable.findado_result_type_advanced_mathes_btn);
      				searchTypeAdvanced.setTextColor(getResources().getColor(R.color.searchBtnTextColor));
      			}
      			isSearchTypeRegular = true;
      		}
        });
        searchTypeAdvanced.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(final View view) {
      			if(isSearchTypeRegular)
      			{
      				advancedSearchLayout.setVisibility(View.VISIBLE);
      				searchTypeRegular.setBackgroundResource(R.drawable.findado_result_type_regular_mathes_btn);
      				searchTypeRegular.setTextColor(getResources().getColor(R.color.searchBtnTextColor));
      				searchTypeAdvanced.setBackgroundResource(R.drawable.findado_result_type_advanced_selected_mathes_btn);
      				searchTypeAdvanced.setTextColor(Color.WHITE);
      			}
      			isSearchTypeRegular = false;
      		}
        });

        // Clears every field and tag, empties the result list and the tablet panel, and wipes the
        // saved search. It does nothing when isNotEmpty is false, so in regular mode the form is
        // only cleared when a name field has text.
        clear_btn.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(final View v) {
      			if(isNotEmpty()){
      				lNameEdit.setText("");
      		        fNameEdit.setText("");
      		        countryEdit.setText("");
      		        countryEdit.setTag(null);
      		        zipEdit.setText("");
      		        cityEdit.setText("");
      		      	stateEdit.setText("");
      		      	stateEdit.setTag(null);
      		      	// On tablets, passing null hides the result list and the map and shows the
      		      	// placeholder text again.
      		      	setSearchResult(null);
      		      	if(resultList!=null)
      		      		resultList.setAdapter(null);
      		      	removePrefs();
      		      	
      		      	if(isTablet)
      		      		searchMatchesStateTextView.setText("");
      		      	
      			}
      		}
        });

        // Sends a search only when isNotEmpty allows it; the tablet first switches its panel to a
        // searching state. When the form counts as empty, the tablet panel is reset and nothing is
        // sent.
        submit_btn.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(final View v) {
      			if(isNotEmpty()){
      				if(isTablet)
      	  			{
      					searchMatchesStateTextView.setText(getString(R.string.findado_searching));
      					main_view.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
      					main_view.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
      					mMapFragment.getView().setVisibility(View.GONE);
      	  			}
      				sendDataFromFilds();
      			}
      			else
      				if(isTablet)
      	  			{
      					searchMatchesStateTextView.setText("");
     	  	        	main_view.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
     	  	        	main_view.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
     	  	        	mMapFragment.getView().setVisibility(View.GONE);
      	  			}
      				  	        	
      			
      		}
        });
        
        
    }
    /**
     * Asks the dictionary service for the states of one country and reports through handler: 1
     * when the reply has success equal to 1 and a states object, and 0 for an error reply, a read
     * or parse failure, or any other success value.
     */
    protected void sendRequestToGetStates(String countryToSend,final Handler handler) {
    	
    	ClientServerFactory cf = new ClientServerFactory();
        cf.sendRequest(RequestBuilder.reqestForDictinory(RequestBuilder.getUrlStates(countryToSend)), new ResponseListener() {
			
			@Override
			public void onResponseReceivedSuccess(InputStream result) {
		    	try {
		    	String res =  ClientServerFactory.getJsonFromInputStream(result);
		    	
		    	// temp_states gets the whole reply first and is replaced by its states object only
		    	// on success, so after a failed reply it still holds the full response.
		    	temp_states = new JSONObject(res);
		    	if(temp_states.has("success")&&temp_states.getInt("success") == 1)
		    	{
		    		temp_states = temp_states.getJSONObject("states");
		    		handler.sendEmptyMessage(1);
		    		Log.v("States", temp_states.toString());
		    	}else
		    		handler.sendEmptyMessage(0);
		    		
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			    	handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
			    	handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
			    	handler.sendEmptyMessage(0);
				}
		    	
			}
			
			@Override
			public void onResponseReceivedError(String errorMessage) {
		    	handler.sendEmptyMessage(0);
			}
		});
		
	}

	/**
	 * Shows the country picker. When a new country is chosen, the state text and tag are cleared,
	 * since a state key from the old country would no longer match.
	 */
	public void setCountryList(View edittext) {
    	
    
		((FindADoFragmentActivity)mContext).showDialogList(edittext, FinAdo_Manager.getInstance(mContext).getCountryJson(),getString(R.string.findado_select_country),getString(R.string.findado_any_country),"",
            	new FindADoFragmentActivity.OnChengedSettings(){
					@Override
					public void stateChenged(String key,String val) {
				  		stateEdit.setText("");
				  		stateEdit.setTag(null);
				  		// v here is the fragment's root view, not the picker's edit field, so
				  		// focus moves off the country field.
				  		v.requestFocus();
					}});
    }
	

	
	
    /**
     * Checks connectivity, builds the search request from the fields and sends it to
     * DataFromServer.searchMatches, with the reply going to handlerGetData. Any branch with no
     * usable network hides the progress indicator and shows the connection alert instead.
     */
    protected void sendDataFromFilds() {
	    		ConnectivityManager ConMgr = (ConnectivityManager) v.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	            if(ConMgr!=null){
	            	NetworkInfo netInfo = ConMgr.getActiveNetworkInfo();
	                if (netInfo == null || !netInfo.isConnected()) {
	        				((FindADoFragmentActivity) getActivity()).hideProgress();
	        				((FindADoFragmentActivity) getActivity()).InetAlert(getActivity(),"Check your internet connection or try again later!", 0);
	                    }
	        	else if ((ConMgr.getActiveNetworkInfo() != null && ConMgr.getActiveNetworkInfo().isAvailable() && ConMgr.getActiveNetworkInfo().isConnected()) == true){
	               
	                			CurrentEditBuf = lNameEdit.getText().toString();
	                			CurrentEditBuf = CurrentEditBuf+fNameEdit.getText().toString();
	                			CurrentEditBuf = CurrentEditBuf+stateEdit.getText().toString();
	                			CurrentEditBuf = CurrentEditBuf+countryEdit.getText().toString();
	                			CurrentEditBuf = CurrentEditBuf+cityEdit.getText().toString();
	                			CurrentEditBuf = CurrentEditBuf+zipEdit.getText().toString();
	                			
	                			// Uses the raw text, not trimmed text, so a field holding only
	                			// spaces still lets the request go out.
	                			if(CurrentEditBuf.length() == 0){
	                				Log.e("Stop Search!",CurrentEditBuf);
	                				return;
	                			}
	        			Log.e("Start Search!",CurrentEditBuf);
	        			JSONObject json = new JSONObject();
	        			try{
	        				String state ="";
	        				try{
	        					if(stateEdit.getTag() != null)
	        						state = ((JSONObject)stateEdit.getTag()).getString("selectedKey");
	        					else
	        						state="";
	        				}catch(Exception e){}
		        			// Tag read failures are swallowed, so a missing or malformed tag
		        			// leaves that key as "".
		        			String country ="";
	        				try{
		        				if(countryEdit.getTag() != null)
		        					country = ((JSONObject)countryEdit.getTag()).getString("selectedKey");
		        				else
		        					country ="";
	        				}catch(Exception e){}
	        				// Location fields are added only in advanced mode; in regular mode the
	        				// request carries names and credentials only.
	        				if (!isSearchTypeRegular)
	        				{
			    	    		json.put("state", state);
								json.put("city", cityEdit.getText());
								json.put("zip", zipEdit.getText());
								json.put("country", country);
								// Zip is sent only when it has exactly five characters: "12345" is
								// kept, while "1234" or "12345-6789" is removed from the request.
								if (zipEdit.getText().length()!=5){
									json.remove("zip");	
								}
	        				}
							json.put("lastname",lNameEdit.getText());
		    	    		json.put("firstname", fNameEdit.getText());
		    	    		// Credentials come from the current AuthSession and go with every
		    	    		// search.
		    	    		json.put("username", AuthSession.getInstatnce().getLogin());
							json.put("password", AuthSession.getInstatnce().getPassword());
	        			}
		    	    	catch(JSONException e){e.printStackTrace();} 
	        			
	        			// keep the password out of the log
	        			Object password = json.remove("password");
	        			Log.i("json Reqest:",json.toString());
	        			try {
	        				// putOpt adds nothing when password is null, so a session without a
	        				// password sends no password key.
	        				json.putOpt("password", password);
	        			} catch (JSONException e) {
	        				e.printStackTrace();
	        			}
	        			// Only phones show the progress overlay here; tablets already show
	        			// searching text in the results panel.
	        			if(!isTablet)
	        				((FindADoFragmentActivity) getActivity()).showProgress();
	        			DataFromServer.searchMatches(json, handlerGetData);
	        		}
	        	else {
	        				((FindADoFragmentActivity) getActivity()).hideProgress();
	        				((FindADoFragmentActivity) getActivity()).InetAlert(getActivity(),"Check your internet connection or try again later!", 0);
	        		}
	            }
	            else {
	            	((FindADoFragmentActivity) getActivity()).hideProgress();
	            	((FindADoFragmentActivity) getActivity()).InetAlert(getActivity(),"Check your internet connection or try again later!", 0);
	            }
    		}
    
	
	
	/**
	 * Created as a field, so it is bound to the thread that builds the fragment and handles
	 * replies there. what 1 carries the reply body in obj, -1 means too many matches, 2 means the
	 * search failed, and any other value is ignored.
	 */
	final Handler handlerGetData = new Handler() {  
		  @Override
		public void handleMessage(Message msg) { 
			switch(msg.what){
			
			case 1:{ //All good
				Log.e("GETMATCHES","result from server = "+msg.obj.toString());
	    		// Progress is hidden before parsing, so it is also dismissed when the reply is not
	    		// valid JSON.
	    		try {((FindADoFragmentActivity) getActivity()).hideProgress();
					searchJson = new JSONObject(msg.obj.toString());
			    	giveMatchesCount(searchJson);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that cannot be parsed resets the tablet panel without showing any
					// message.
					if(isTablet)
			  			{
							v.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
		  					v.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
		  					mMapFragment.getView().setVisibility(View.GONE);
			  			}
				}
				break;
			}
			case -1:{// Many 
				((FindADoFragmentActivity) getActivity()).hideProgress();
				if(isTablet)
	  			{
					v.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
  					v.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
  					mMapFragment.getView().setVisibility(View.GONE);
	        		searchMatchesStateTextView.setText(getString(R.string.findado_to_many_matches));
	  			}
				else
					Toast.makeText(getActivity(), getString(R.string.findado_to_many_matches), Toast.LENGTH_SHORT).show();
				break;
			}
			
			case 2:{//Failed	
				((FindADoFragmentActivity) getActivity()).hideProgress();
				if(isTablet)
					searchMatchesStateTextView.setText(getString(R.string.findado_search_failed));
				else
					Toast.makeText(getActivity(), getString(R.string.findado_search_failed), Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};      
    private Handler mHandler = new Handler();
	/**
	 * Turns a parsed reply into a user outcome. success must read as "1", which getString also
	 * returns for a numeric 1. A totalMatched over 100 is reported as too many: 150 gives the
	 * message, while exactly 100 goes on to the matches. A non-empty matches array saves the
	 * criteria and shows results, an empty one reports no matches, and a reply without matches is
	 * also reported as too many. A reply with no success key throws and is only logged.
	 */
	public void giveMatchesCount(JSONObject json)
    {
    	try {
			if(json.getString("success").equals("1"))
			{
				if(json.has("matches"))
    			{
					JSONArray matches = json.getJSONArray("matches");
					if(json.has("totalMatched") && json.getInt("totalMatched")>100)
					{
						if(isTablet)
							searchMatchesStateTextView.setText(getString(R.string.findado_to_many_matches));
						else
							Toast.makeText(getActivity(), getString(R.string.findado_to_many_matches), Toast.LENGTH_SHORT).show();
					}
					else
						if(matches.length() != 0)
						{
							// The criteria are saved before showing results, so the form reopens
							// with the search that last found something.
							saveDataFromSeachFilds();
							if(!isTablet)
								openSearchResult(json.toString());
							else
								setSearchResult(json);
						}
						else
						{
							if(isTablet)
								searchMatchesStateTextView.setText(getString(R.string.findado_no_matches));
							else
								Toast.makeText(getActivity(), getString(R.string.findado_no_matches), Toast.LENGTH_SHORT).show();
						}	
    			}
				else
					if(isTablet)
						searchMatchesStateTextView.setText(getString(R.string.findado_to_many_matches));
					else
						Toast.makeText(getActivity(), getString(R.string.findado_to_many_matches), Toast.LENGTH_SHORT).show();
				
			}
			else 
				if(isTablet)
					searchMatchesStateTextView.setText(getString(R.string.findado_search_failed));
				else
					Toast.makeText(getActivity(), getString(R.string.findado_search_failed), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
    }
	/**
	 * Fills the tablet results area and does nothing on phones. A null json resets the list and
	 * map to the placeholder; otherwise it shows a count label, plots the matches when a map
	 * exists and builds the list adapter in the background.
	 */
	private void setSearchResult(JSONObject json) {
		
		if(isTablet)
		{
			if(json != null){
				v.findViewById(R.id.searchMatches_listView1).setVisibility(View.VISIBLE);
				v.findViewById(R.id.mapTextView).setVisibility(View.GONE);
				JSONArray jsonMatches;
				try {
					jsonMatches = json.getJSONArray("matches");
					// The singular string is used only for exactly one match: 1 gives the
					// match-found text, while 0 or 3 give the plural text.
					String matchesString = jsonMatches.length()+" "+getString(R.string.findado_matches_found);
					if(jsonMatches.length()==1)
						matchesString = jsonMatches.length()+" "+getString(R.string.findado_match_found);
					
					((TextView)v.findViewById(R.id.searchMatches)).setText(matchesString);
					if(mMap != null)
						setSearchResultToMap(jsonMatches);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				resultList = (ListView) v.findViewById(R.id.searchMatches_listView1);
				// Cache colour hint 0 is a transparent hint.
				resultList.setCacheColorHint(0);
					
				try {
					// An empty matches array hides the list and map again instead of starting the
					// adapter task.
					if(json.getJSONArray("matches").length() > 0){
						new adapterFilling().execute(json.getJSONArray("matches"));
						}else{
							v.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
							v.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
							mMapFragment.getView().setVisibility(View.GONE);
							
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				v.findViewById(R.id.searchMatches_listView1).setVisibility(View.GONE);
				v.findViewById(R.id.mapTextView).setVisibility(View.VISIBLE);
				mMapFragment.getView().setVisibility(View.GONE);
			}	
		}
	}
	
	/**
	 * Builds the result list adapter off the UI thread and then posts setAdapter through mHandler,
	 * since the ListView may only be touched on the thread that owns it.
	 */
	private class adapterFilling extends AsyncTask<JSONArray, String, String>
	{
		SearchResultTabAdapter adapter;
		@Override
		protected String doInBackground(JSONArray... params) {
			final JSONArray jsonMatches = params[0];
			adapter = new SearchResultTabAdapter(getActivity(),jsonMatches);

			adapter.setOnSelectItemListner(new SearchResultTabAdapter.OnSelectItemListner(){
	    		@Override
	    		public void onSelectItem(final int position,boolean isOpen) {
	    			// When a row is expanded, the list scrolls it to the top after a 10 ms delay,
	    			// giving the row time to lay out at its new size first.
	    			if(isOpen)
	    				resultList.postDelayed(
	    						new Runnable() {

	    						    @Override
	    						    public void run() {
	    						    	resultList.setSelectionFromTop( position, 0 );
	    							  }}
	    				, 10);
	    		}});
			
			mHandler.post(new Runnable() {
            	@Override
                    public void run() {
            		resultList = (ListView) v.findViewById(R.id.searchMatches_listView1);
            		resultList.setAdapter(adapter);
                    }
                });

			return "Done";
		}
		
	}
	
	private Handler mHandler2 = new Handler();
	private Handler mHandler3 = new Handler();
	/**
	 * Shows the map, removes markers from any earlier search and starts geocoding the matches in
	 * the background. A marker tap opens WizMapActivityV2 with the marker's address snippet and
	 * name title, also saving the address to StateManager.
	 */
	private void setSearchResultToMap(final JSONArray jsonMatches) {
		mMapFragment.getView().setVisibility(View.VISIBLE);
		mMap.clear();
		mMap.setMyLocationEnabled(false);
		
		
		new addMapPoints().execute(jsonMatches);
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
    			Intent intent = new Intent(getActivity(), WizMapActivityV2.class);
    			intent.putExtra("address",arg0.getSnippet());
    			intent.putExtra("name",arg0.getTitle());
    			StateManager.saveAddress(getActivity(), arg0.getSnippet());
    			getActivity().startActivity(intent);
				// Returning true consumes the tap, so the map's default marker handling does not
				// run alongside the new activity.
				return true;
			}
		});
	}
	
	/**
	 * Geocodes each match address in the background, adds each point to a bounds builder and posts
	 * a marker for it to mHandler2. When the task ends it posts a camera move that fits every
	 * placed point.
	 */
	private class addMapPoints extends AsyncTask<JSONArray, String, String>
	{
		LatLngBounds.Builder builder;
		@Override
		protected String doInBackground(JSONArray... params) {
			final JSONArray jsonMatches = params[0];
			builder = new LatLngBounds.Builder();
			
			try {
			// The catch sits outside the loop, so an exception on one match stops geocoding for
			// all later matches; points already posted still appear.
			for (int i = 0; i < jsonMatches.length(); i++) {
				String adr;
				String title;
				adr = getAddress(jsonMatches.getJSONObject(i));
				title = getTitle(jsonMatches.getJSONObject(i));
				// Matches with no address fields get no marker.
				if(adr.equals(""))
					continue;
				
				final LatLng latLon = getPointByAddress(adr);
				if(latLon != null){
					builder.include(latLon);
					final String addr = adr;
					final String tit = title;
					
					mHandler2.post(new Runnable() {
		            	@Override
		                    public void run() {
		            		addMapPoints(latLon,addr,tit);
		                    }
		                });
				}
			}
			return "Done";
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return "Done";
		}
		@Override
		protected void onPostExecute(String result) {
			// Both handlers belong to the thread that created the fragment, so this camera update
			// is queued after every marker posted during the loop. Padding is 30 pixels around the
			// bounds.
			mHandler3.post(new Runnable() {
            	@Override
                    public void run() {
            		try {
            			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
            		} catch (IllegalStateException e) {
            			// no point could be placed on the map
            			e.printStackTrace();
            		}
        	        mMap.setOnCameraChangeListener(null);
                    }
                });

		}
		
	}
	
	
	/**
	 * Gives "first last" from the match; when either name key is missing it returns "".
	 */
	private String getTitle(JSONObject jsonMatche) {
		String headerFullName = "";
		try {
			headerFullName = jsonMatche.getString("firstName")+ " " + jsonMatche.getString("lastName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return headerFullName;
	}
	/**
	 * Joins the non-empty address parts with ", " in the order address1, address2, city, state,
	 * zip, country. For example, "12 Main St", "", "Austin", "TX", "78701", "" gives "12 Main St,
	 * Austin, TX, 78701". A missing key throws, and what was built up to that point is returned.
	 */
	private String getAddress(JSONObject jsonMatches) {
		String totalAddress = "";
		try {
			totalAddress += jsonMatches.getString("address1").length() >0  && !jsonMatches.getString("address1").equals("") ? jsonMatches.getString("address1") : "";
			if (totalAddress.length() > 0)
				totalAddress += jsonMatches.getString("address2").length() > 0 ? ", " + jsonMatches.getString("address2") : "";
			else
				totalAddress += jsonMatches.getString("address2").length() > 0 ? jsonMatches.getString("address2") : "";
			totalAddress += jsonMatches.getString("city").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatches.getString("city") : "";
			totalAddress += jsonMatches.getString("state").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatches.getString("state") : "";
			totalAddress += jsonMatches.getString("zip").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatches.getString("zip") : "";
			totalAddress += jsonMatches.getString("country").length() > 0 ? (totalAddress.length() > 0 ? ", " : "") + jsonMatches.getString("country") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return totalAddress;
	}

	// when nothing is found, retry with leading words dropped from the address
	private LatLng getPointByAddress(String adress) {
	// Takes the first geocoder result only. When the full address finds nothing, each pass cuts
	// leading words one at a time and retries. count is checked only between passes, so a
	// seven-word address gets seven suffix tries in one pass. A three-word address runs a second
	// full pass, since count is 3, and stops at 6. Null results are treated as empty, and an
	// IOException from the geocoder yields null, the same as no match.
	Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
	try {
		List<Address> addresses = geoCoder.getFromLocationName(adress, 1);
		if (addresses == null) addresses = new ArrayList<Address>();
		int count = 0;
		while (addresses.size() == 0 && count < 5) {
			String n_adress;
			String new_search = adress;
			StringTokenizer stringTokenizer = new StringTokenizer(adress, " ");
			while (stringTokenizer.hasMoreTokens() && addresses.size() == 0) {
				n_adress = stringTokenizer.nextToken();
				// The offset n_adress.length() + 1 counts one space after each word, so this
				// relies on single spaces between words. The last word leaves an empty string.
				new_search = new_search.substring(n_adress.length() < new_search.length() ? n_adress.length() + 1 : n_adress.length());
				addresses = geoCoder.getFromLocationName(new_search, 1);
				if (addresses == null) addresses = new ArrayList<Address>();
				count++;
			}
		}
		if (addresses.size() > 0){
		    return new LatLng((double) (addresses.get(0).getLatitude()), (double) (addresses.get(0).getLongitude()));
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
		return null;
	
}
	/**
	 * Builds a marker whose snippet is the address and whose title is the name. The tap handler
	 * sends exactly these two values on to the map activity, so they must keep this meaning.
	 */
	public void addMapPoints(final LatLng point, final String adr, final String title) {
		
		final MarkerOptions positiondest = new MarkerOptions().position(point);
		positiondest.snippet(adr);
		positiondest.title(title);
		positiondest.icon(BitmapDescriptorFactory.fromResource(R.drawable.findado_btn_point));
		if(mMap!=null)
			mMap.addMarker(positiondest);
	}

    /**
     * Phone-only path: passes the raw reply JSON as the "json" argument to SearchResultFragment
     * and adds the swap to the back stack, so Back returns to the filled form.
     */
    public void openSearchResult(String param) {
      	 
        Bundle bundle = new Bundle();
        bundle.putString("json", param);
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainFragmentContainer,
                		searchResultFragment)
                .addToBackStack("searchResultFragment")
                .commit();
    }
    /**
     * Decides whether the form has enough to search or clear. In regular mode only the last or
     * first name count; in advanced mode any of the six fields does. Text is trimmed, so a field
     * with only spaces counts as empty.
     */
    protected boolean isNotEmpty()
    {
    	boolean result = false;
    	if (isSearchTypeRegular)
    	{
			if (!lNameEdit.getText().toString().trim().equals("")) result = true;
			else if (!fNameEdit.getText().toString().trim().equals("")) result =true;
    	}
    	else{
		    	if ( !lNameEdit.getText().toString().trim().equals("")) result =true;
		    	else if  (!fNameEdit.getText().toString().trim().equals("")) result =true;
		    		else if  (!zipEdit.getText().toString().trim().equals(""))result =true;
		    			else if (!cityEdit  .getText().toString().trim().equals(""))result =true;
		    				else if (!stateEdit.getText().toString().trim().equals(""))result =true;
		    					else if (!countryEdit.getText().toString().trim().equals("")) result = true;
    	}
    	return result;
    }
    
    /**
     * Toggles the soft keyboard 100 ms later from a Timer thread, after the focus change has
     * settled; it toggles instead of forcing a show, so it relies on the keyboard being closed at
     * that moment.
     */
    public void showVirturalKeyboard()
	{
		Timer time = new Timer();
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (m != null) {
				    m.toggleSoftInput(0, 1);
				}
			}
		}, 100);
	}
}
