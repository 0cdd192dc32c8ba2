/*
 * Loads a country dictionary as JSON and keeps it in memory, reading a cache file in a temp folder
 * on external storage when present and otherwise requesting it from the server and writing the
 * cache. It rearranges the search screen's views into a side-by-side or stacked layout depending
 * on the current orientation. It also turns a free-text address into coordinates and a country
 * code with the platform Geocoder, and falls back to an HTTP geocoding request when the Geocoder
 * throws. Every result is reported asynchronously as a Handler message, distinguished by its what
 * code, and one shared instance is reached through getInstance.
 */
package melriVo.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.model.LatLng;

import melriVo.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.net.ClientServerFactory;
import zalnorix.bll.net.ResponseListener;

/**
 * Manager class. View managment for different rotations for example.
 */
public class FinAdo_Manager {
	private Context mContext;
	/**
	 * Stays null until loadDataToJsons parses or downloads the dictionary, and is set back to null
	 * when the server request fails.
	 */
	private JSONObject countryJson = null;
	private String cachFolder;
	
	public JSONObject getCountryJson() {
		return countryJson;
	}
	public FinAdo_Manager(Context mContext) {
		this.mContext = mContext;
		// The cache folder sits under the SD card path; mkdir creates only the last directory, so
		// the parent path must already exist for the folder to appear.
		cachFolder = ApplicationPDB.getInstance(mContext).getSDCardAbsolutePath()+"/temp";
		if(!new File(cachFolder).exists()){
    		new File(cachFolder).mkdir();
    	}
	}

	/**
	 * Created lazily by getInstance with the context of the first caller; contexts passed on later
	 * calls are ignored.
	 */
	static private FinAdo_Manager inctance;
	static public  FinAdo_Manager getInstance(Context mContext)
	{
		if (inctance==null)
			inctance = new FinAdo_Manager(mContext);
		return inctance;
	}

	/**
	 * Reports through the handler with what 1 when countryJson holds a non-empty object and 0
	 * otherwise. The cached branch runs on the caller's thread and sends before returning, while
	 * the network branch sends from the response listener.
	 */
	public void loadDataToJsons(final Handler handler){
		if(new File(cachFolder+"/countries").exists()){
			String result = ClientServerFactory.getStringFromFile(new File(cachFolder+"/countries"));
			try {
				countryJson = new JSONObject(result);
				// An empty JSON object counts as failure, so an empty cache file yields message 0.
				if(countryJson!=null&&countryJson.length() > 0){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(0);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
		}else{
			ClientServerFactory cf = new ClientServerFactory();
			cf.sendRequest(RequestBuilder.reqestForDictinory(RequestBuilder.getUrlCountries()), new ResponseListener() {

				@Override
				public void onResponseReceivedSuccess(InputStream inputStream) {
					String result = "";
					try {
						result = ClientServerFactory.getJsonFromInputStream(inputStream);
					} catch (UnsupportedEncodingException e1) {
						handler.sendEmptyMessage(0);
						e1.printStackTrace();
						return;
					} catch (IOException e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(0);
						return;
					}
					try {

						JSONObject countries = new JSONObject(result);
						// Only a response carrying success equal to 1 is accepted; any other
						// response sends 0 and leaves countryJson with its previous value.
						if(countries.has("success")&&countries.getInt("success") == 1){
							countryJson = countries.getJSONObject("countries");

							// Writing the cache makes later calls take the file branch, so the
							// server is asked only while the file is absent.
							ClientServerFactory.saveStringToFile(new File(cachFolder+"/countries"), countryJson.toString());

							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void onResponseReceivedError(
						String errorMessage) {
					Log.v("succees", "error");
					countryJson = null;
					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * Work is posted to fragment_view so it runs on the UI thread after the view is attached. In
	 * landscape the search fields take 0.4 and the matches 0.6 of the row width, with a
	 * 3-pixel-high separator. In portrait the parts stack at full width, and the separator becomes
	 * 3 pixels wide.
	 */
	public void setConfigAccordingScreen(final Activity mContext){
			final View fragmentView = mContext.findViewById(R.id.fragment_view);
			final Display d = mContext.getWindowManager().getDefaultDisplay(); 
			fragmentView.post(new Runnable() {
				public void run() {
					LinearLayout fragmentLL = (LinearLayout)mContext.findViewById(R.id.all_items_view);
					ScrollView search_fields = (ScrollView)mContext.findViewById(R.id.search_fields);
					LinearLayout searchMatchesLayout = (LinearLayout)mContext.findViewById(R.id.searchMatchesLayout);
					LinearLayout  search_filedLL = (LinearLayout)mContext.findViewById(R.id.search_filedLL);
					LinearLayout  search_separator = (LinearLayout)mContext.findViewById(R.id.search_separator);
					FrameLayout search_map_view  = (FrameLayout)mContext.findViewById(R.id.search_map_view);

					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						fragmentLL.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams lp =
							new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
						lp.setMargins(10, 10, 3,2);
						lp.weight = 0.4f;

						search_fields.setLayoutParams(lp);
						search_filedLL.setOrientation(LinearLayout.VERTICAL);

						LinearLayout.LayoutParams lp2 =
							new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);  
						lp2.setMargins(10, 10, 10, 10);
						lp2.weight = 0.6f;
						searchMatchesLayout.setLayoutParams(lp2);
						LinearLayout.LayoutParams lp3 =
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,3);  
						lp3.setMargins(0, 10, 0, 10);
						search_separator.setLayoutParams(lp3);
						// The map is 40% of the display width minus 150 pixels; for a width of
						// 1280 this gives 512 - 150 = 362.
						search_map_view.getLayoutParams().height  = (int) (d.getWidth()*0.4f) -150;
						fragmentView.invalidate();
					}else{
						fragmentLL.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams lp =
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
						lp.setMargins(10, 10, 10, 10);
						search_filedLL.setOrientation(LinearLayout.HORIZONTAL);
						search_fields.setLayoutParams(lp);
						LinearLayout.LayoutParams lp2 =
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
						lp2.setMargins(10, 10, 10, 10);
						searchMatchesLayout.setLayoutParams(lp2);

						LinearLayout.LayoutParams lp3 =
							new LinearLayout.LayoutParams(3,LayoutParams.MATCH_PARENT);  
						lp3.setMargins(10, 0, 10, 0);
						search_separator.setLayoutParams(lp3);
						search_map_view.getLayoutParams().height  = LayoutParams.MATCH_PARENT;
						fragmentView.invalidate();
					}
				}
			}); 

	}
	
	
	/**
	 * Same layout switch as the Activity variant, but views are looked up inside v, the separator
	 * is also coloured, and the landscape bottom margin is 10 instead of 2.
	 */
	public void setConfigAccordingScreen(final Activity mContext, final View v){
		final View fragmentView = v.findViewById(R.id.fragment_view);
		final Display d = mContext.getWindowManager().getDefaultDisplay(); 
		fragmentView.post(new Runnable() {
			public void run() {
				LinearLayout fragmentLL = (LinearLayout)v.findViewById(R.id.all_items_view);
				ScrollView search_fields = (ScrollView)v.findViewById(R.id.search_fields);
				LinearLayout searchMatchesLayout = (LinearLayout)v.findViewById(R.id.searchMatchesLayout);
				LinearLayout  search_filedLL = (LinearLayout)v.findViewById(R.id.search_filedLL);
				LinearLayout  search_separator = (LinearLayout)v.findViewById(R.id.search_separator);
				FrameLayout search_map_view  = (FrameLayout)v.findViewById(R.id.search_map_view);

				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.v("orientation landscape", "true");
					fragmentLL.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp =
						new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
					lp.setMargins(10, 10, 3,10);
					lp.weight = 0.4f;

					search_fields.setLayoutParams(lp);
					search_filedLL.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams lp2 =
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);  
					lp2.setMargins(10, 10, 10, 10);
					lp2.weight = 0.6f;
					searchMatchesLayout.setLayoutParams(lp2);
					LinearLayout.LayoutParams lp3 =
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,3);  
					lp3.setMargins(0, 10, 0, 10);

					search_separator.setBackgroundColor(mContext.getResources().getColor(R.color.searchResultRowColor));
					search_separator.setLayoutParams(lp3);
					search_map_view.getLayoutParams().height  = (int) (d.getWidth()*0.4f) -150;
					fragmentView.invalidate();
				}else{
					fragmentLL.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp =
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
					lp.setMargins(10, 10, 10, 10);
					search_filedLL.setOrientation(LinearLayout.HORIZONTAL);
					search_fields.setLayoutParams(lp);
					LinearLayout.LayoutParams lp2 =
						new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
					lp2.setMargins(10, 10, 10, 10);
					searchMatchesLayout.setLayoutParams(lp2);

					LinearLayout.LayoutParams lp3 =
						new LinearLayout.LayoutParams(3,LayoutParams.MATCH_PARENT);  
					lp3.setMargins(10, 0, 10, 0);
					search_separator.setBackgroundColor(mContext.getResources().getColor(R.color.searchResultRowColor));
					search_separator.setLayoutParams(lp3);
					search_map_view.getLayoutParams().height  = LayoutParams.MATCH_PARENT;
					fragmentView.invalidate();
				}
			}
		}); 

}

	/**
	 * Each of these opens an asset file, and the caller owns the returned stream and must close
	 * it.
	 */
	public InputStream getInputStramOfCountries() throws IOException{
		return mContext.getAssets().open("components/findAdo/countries.txt");
	}

	public InputStream getInputStramOfStatesUSA() throws IOException{
		return mContext.getAssets().open("components/findAdo/statesUSA.txt");
	}

	public InputStream getInputStramOfStatesCanada() throws IOException{
		return mContext.getAssets().open("components/findAdo/statesCanada.txt");
	}
	
	/**
	 * The handler gets what 1 with a LatLng in obj and the country code under "country", or 0 when
	 * nothing matched. The returned string is always empty, because country is never assigned.
	 */
	public String getPointByAddress(String address,Handler hGotData) {

	    Geocoder geoCoder = new Geocoder(mContext,Locale.getDefault());
	    String country = "";
	    Message msg = new Message();
	    try {
	        List<Address> addresses =  geoCoder.getFromLocationName(address, 5);
	        int count = 0;
	        // When nothing matches, leading words are dropped one at a time. For "12 Main St" the
	        // Geocoder is asked for "Main St", then "St", then "". The outer loop restarts from
	        // the full address until a match is found or count reaches 5.
	        while (addresses.size() == 0 && count<5) {
	            StringTokenizer stringTokenizer = new StringTokenizer(address," ");
	            // nothing left to drop from the address
	            if(!stringTokenizer.hasMoreTokens()){
	            	break;
	            }
	            String new_search = address;
	            while(stringTokenizer.hasMoreTokens()&&(addresses.size() == 0)){
					String n_adress = stringTokenizer.nextToken();
					// When the token is the whole remainder, only its length is cut because no
					// trailing space follows, which leaves an empty string.
					new_search = new_search.substring(n_adress.length() < new_search.length() ? n_adress.length()+1 : n_adress.length());
					addresses =  geoCoder.getFromLocationName(new_search, 5);
					count++;
				}
	        }
	        if (addresses.size() > 0) {
	            	// Only the first of up to five matches is used.
	            	msg.obj = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
					msg.what = 1;
					Bundle b = new Bundle(1);
					 b.putString("country", addresses.get(0).getCountryCode());
					msg.setData(b);
	            }else{
	            	msg.what = 0;
	            }
	        hGotData.sendMessage(msg);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        getFromLocation(address, hGotData);
	    }


	    return country;
	}
	
	/**
	 * Sends what 1 with a LatLng and a country bundle when a result is found, and 0 when the
	 * status is not OK or there are no results. It sends -1 on request, read or parse errors, and
	 * 2 when offline, in which case no request is made.
	 */
	public void getFromLocation(final String address,final Handler hGotData) {

		String addr;
		try {
			// The address is URL-encoded as UTF-8 so that spaces and non-ASCII characters survive
			// in the query string.
			addr = "http://maps.google.com/maps/api/geocode/json?address=" +
				URLEncoder.encode(address, "UTF-8") + "&ka&sensor=false";

			HttpGet httpGet = new HttpGet(addr);

			ClientServerFactory cf = new ClientServerFactory(); 
			if(ClientServerFactory.isOnline(mContext)){
				cf.sendRequest( httpGet, new ResponseListener() {

					@Override
					public void onResponseReceivedSuccess(InputStream inputStream) {
			         Message msg = new Message();
						try {
							String response = ClientServerFactory.getJsonFromInputStream(inputStream);
							JSONObject jsonObject = new JSONObject(response);
							// Results are read only when the status field equals OK, ignoring
							// case.
							if("OK".equalsIgnoreCase(jsonObject.getString("status"))){

								JSONArray results = jsonObject.getJSONArray("results");
								if(results.length()>0){
						               msg.obj = getLatLng(jsonObject);
							            msg.what = 1;
										Bundle b = new Bundle(1);
										b.putString("country", getCountry(jsonObject));
									msg.setData(b);
								}else{
									msg.what = 0;
								}

							}else{
								msg.what = 0;
							}
							hGotData.sendMessage(msg);
						} catch (ClientProtocolException e) {
							msg.what = -1;
							hGotData.sendMessage(msg);
							Log.e("Error", "Error calling Google geocode webservice.", e);
						} catch (IOException e) {
							msg.what = -1;
							hGotData.sendMessage(msg);
							Log.e("Error", "Error calling Google geocode webservice.", e);
						} catch (JSONException e) {
							msg.what = -1;
							hGotData.sendMessage(msg);
							Log.e("Error", "Error parsing Google geocode webservice response.", e);
						}
					}

					@Override
					public void onResponseReceivedError(String errorMessage) {
						Message msg = new Message();
				    	msg.what = -1;
				    	hGotData.sendMessage(msg);
					}
				});
			}
			else{
				Message msg = new Message();
		    	msg.what = 2;
		    	hGotData.sendMessage(msg);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Message msg = new Message();
        	
	    	msg.what = -1;
	    	hGotData.sendMessage(msg);
		}
	} 

 /**
  * Reads results[0].geometry.location. If parsing fails, any field not yet read stays 0, so a
  * failure on lat after lng succeeds gives (0, lng).
  */
 public LatLng getLatLng(JSONObject jsonObject) {

   Double lon = new Double(0);
   Double lat = new Double(0);

   try {

      lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
      .getJSONObject("geometry").getJSONObject("location")
      .getDouble("lng");

      lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
      .getJSONObject("geometry").getJSONObject("location")
      .getDouble("lat");

   } catch (JSONException e) {
      e.printStackTrace();
   }

   return new LatLng(lat,lon);
 }
 
 /**
  * Scans the address_components of the first result for the first component whose types include
  * "country" and returns its short_name. It returns an empty string when no such component exists
  * or parsing fails.
  */
 public static String getCountry(JSONObject jsonObject) {

	 String counryName = "";
	   try {

	     JSONArray addrComponents = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	     .getJSONArray("address_components");
	     
	     for(int i=0;i<addrComponents.length();i++){
	    	 JSONObject item = addrComponents.getJSONObject(i);  
	    	 JSONArray arrTypes = item.getJSONArray("types");
	    	 for(int j=0;j<arrTypes.length();j++){
	    		 if(arrTypes.get(j).toString().equals("country")){
	    			 
	    			 counryName = item.getString("short_name");
	    			 break;
	    		 }
	    	 }
	    	 // Stops the outer scan once a country is found, because the inner break leaves only
	    	 // the types loop.
	    	 if(counryName.length()>0){
	    		 break;
	    	 }
	     }
	     
	   } catch (JSONException e) {
	      e.printStackTrace();
	   }

	   return counryName;
	}
}
