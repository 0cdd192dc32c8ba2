/*
 * Shows a single-choice list of the configured server names, with the active position already
 * checked, under the title passed in the "keyEntry" argument. Tapping a row opens
 * ServerDetailFragment for that row through the hosting FragmentActivityPreference. onCreateView
 * must have inflated contentView before onActivityCreated runs, because the list is looked up
 * inside it.
 */
package zalnorix.fragment.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import zalnorix.asge.activity.R;
import zalnorix.bll.config.ConfigFactory;

public class ServerSwitchFragment extends DetailsFragment{
	private View contentView=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initialize the view from the src xml
		if(container != null){
			// The view is inflated without attaching it to the parent, and it is made focusable in
			// touch mode so that requestFocus can give it focus on touch devices.
			contentView = inflater.inflate(R.layout.lancher_server_list_layout, null, false);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
			return contentView;
		}else{
			// With no container nothing is inflated and contentView stays null, so
			// onActivityCreated would have no list to fill.
			return null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//getting tittle 
		String keyEntry = getArguments().getString("keyEntry");
		
		//seting the tittle to actionbar
		getActivity().setTitle(keyEntry);
		
		//seting the title in the TextView 
		setFragmentTitle(keyEntry);
		
		ListView lw = (ListView) contentView.findViewById(R.id.list);
		
		// The adapter rows come straight from the server-name vector, so a row's position is also
		// the index of that server in the config.
		ArrayAdapter vectorAdapter = new ArrayAdapter(getActivity(), R.layout.lancher_server_list_item, ConfigFactory.getInstance(getActivity()).getServerNameVector());
		lw.setAdapter(vectorAdapter);
		lw.setItemsCanFocus(false);
		lw.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The checked row is the position the config reports as active, so the list opens with the
		// current server marked.
		lw.setItemChecked(ConfigFactory.getInstance(getActivity()).getActivePosition(), true);
		
		lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				Bundle args = new Bundle();
				// The clicked position is passed on as "serverPosition" so the detail fragment can
				// find the same server in the config.
				args.putInt("serverPosition", arg2);
				
				// set the class which should open when clicking on an item
				arg1.setTag(ServerDetailFragment.class);
				// open the fragment
				((FragmentActivityPreference) getActivity()).showDetails(arg1, args, false);
	            
			}
		});
	}
}
