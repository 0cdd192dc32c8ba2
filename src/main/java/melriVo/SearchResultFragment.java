/*
 * Shows the search results passed in the fragment arguments as a JSON string: a heading with the
 * match count, a banner, and a list whose adapter is built on a background thread. A progress
 * dialog covers the build and is dismissed and cleared on the UI thread. Two buttons leave the
 * screen, one by finishing the activity and one by the activity's back handling.
 */
package melriVo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;

public class SearchResultFragment extends Fragment{	
	
	ProgressDialog progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		ApplicationPDB.configActivity(getActivity());
		
		View v = inflater.inflate(R.layout.melrivo_searchresult, container, false);
		InitScreen(v);
		return v;
	}
	
	public void InitScreen(View v)
	{
		// Records page 2 as the active page through StateManager each time the screen is built.
		StateManager.saveActivePage(getActivity(), 2);

		JSONObject json = null;
		Bundle bundle = getArguments();
		try
		{
			// If parsing fails, json stays null; the heading is then left unset and no adapter is
			// created later.
			json = new JSONObject(bundle.getString("json"));
			 JSONArray jsonMatches = json.getJSONArray("matches");
			 String matchesString = jsonMatches.length()+" "+getString(R.string.findado_matches_found);
			 // Picks the singular string only for exactly one match; zero and two or more use the
			 // plural, as in "0 " plus the matches-found text.
			 if(jsonMatches.length() == 1)
			 {
				 matchesString = jsonMatches.length()+" "+getString(R.string.findado_match_found);
			 }
	    	 TextView txV_title = (TextView)v.findViewById(R.id.searchMatches);
	    	 txV_title.setText(matchesString);				
			
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		final ListView resultList = (ListView)v.findViewById(R.id.listView1);
		// A color hint of 0 is fully transparent.
		resultList.setCacheColorHint(0);
		
		ImageView imgV = (ImageView)v.findViewById(R.id.imgV);
		imgV.setImageResource(R.drawable.findado_banner_asge);		
			
		// progress is set to null once dismissed, so each load creates a fresh dialog.
		if (progress == null) {
			progress = new ProgressDialog(getActivity());
			progress.setMessage("Loading...");
			progress.setCancelable(false);
		}			
		progress.show();			
		final JSONObject json2 = json;					
		final Activity activity = getActivity();
		// The adapter is built off the UI thread; only the dismissal and setAdapter are posted
		// back with runOnUiThread, because views may only be touched there.
		new Thread() {
			@Override
			public void run() {				
					SearchResultAdapter adapter = null;
					try {
						if (json2 != null)
							adapter = new SearchResultAdapterPhone(activity, json2.getJSONArray("matches"));
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					final SearchResultAdapter adapter2 = adapter;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							progress.dismiss();
							progress = null;	
							// With no adapter the list stays empty, but the dialog is still
							// dismissed.
							if (adapter2 != null)
								resultList.setAdapter(adapter2);							
							}
					});				
			    }
		  }.start();
			

		v.findViewById(R.id.ImageButton01_Document).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StateManager.saveActivePage(getActivity(), 2);
				// Saves page 2 again and finishes the activity, unlike the close button, which
				// goes through the activity's onBackPressed.
				getActivity().finish();
			}
		});
		v.findViewById(R.id.searchMatchesClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FindADoFragmentActivity)getActivity()).onBackPressed();	    	  
		    }
		});
	  }      
}
