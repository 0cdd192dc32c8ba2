/*
 * Lets the user pick the app language from a single-choice list filled from the
 * supported-languages resource array. Row 0 is treated as French and any other row as US English;
 * the stored language picks the checked row. A selection sets the default locale, updates the
 * resources' configuration, saves the language code in shared preferences, reloads the components,
 * records a telemetry entry and notifies both the activity and its parent.
 */
package zalnorix.fragment.preference;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalnolin.fmslib.telemetry.factory.DataStorageFactory;

import java.util.Locale;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.target.TargetFactory;

public class LocaleSwitchFragment extends DetailsFragment  {

	View contentView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// With no container there is no view to show, so null is returned and contentView stays
		// unset.
		if (container == null)
		{
			return null;
		}
		else{
			contentView = inflater.inflate(R.layout.lancher_server_list_layout, null, false);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
		}
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The title comes from the "keyEntry" argument, which the menu fills with the label of the
		// clicked button.
		String keyEntry = getArguments().getString("keyEntry");

		getActivity().setTitle(keyEntry);
		setFragmentTitle(keyEntry);
		
		ListView listView = (ListView) contentView.findViewById(R.id.list);
		
        String [] locales = getResources().getStringArray(R.array.supportLanguagesArray);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.lancher_server_list_item,locales));
        
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
		// The checked row mirrors the click mapping below: row 0 when the stored language is "fr",
		// row 1 for anything else.
		if(ApplicationPDB.getInstance(getActivity()).getLocale_lang().equals("fr"))
		{
			listView.setItemChecked(0, true);
		}
		else
		{
			listView.setItemChecked(1, true);
		}
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Log.v(ApplicationPDB.LOG_TAG, "Locale"+position);
				Configuration appConfig = new Configuration();
				// Only position 0 selects French; every other position falls to US English.
				if(position==0)
				{
					Locale.setDefault(Locale.FRENCH);
					saveAppLang("fr");
					appConfig.locale = Locale.FRENCH; 
				}
				else
				{
					Locale.setDefault(Locale.US);
					saveAppLang("en");
					appConfig.locale = Locale.US;
				}
				
				// The activity is notified before the resources get the new configuration.
				getActivity().onConfigurationChanged(appConfig);
				getResources().updateConfiguration(appConfig,getResources().getDisplayMetrics());
				
				// Reload the components for the new locale
				TargetFactory.getInstance().getComponentFactory().loadCompotents(getActivity());
				
				DataStorageFactory.getInstance(getActivity()).addTelemetryEntry("Change Locale", "new_locale", appConfig.locale.toString());
				
				getActivity().getParent().onConfigurationChanged(appConfig);
			}
		});
    }
		
	
	/** Saves the app language to the shared preferences */
	public void saveAppLang(String lang)
	{	
		SharedPreferences pref = getActivity().getSharedPreferences(getResources().getString(R.string.Brand_Name),0);
		SharedPreferences.Editor edtr = pref.edit();
		edtr.putString("app_lang", lang);
		edtr.commit();
	}
}
