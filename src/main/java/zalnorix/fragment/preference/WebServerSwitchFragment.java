/*
 * Builds one card per configured web server, showing a capitalised name and a description, and
 * inside each card one row per server entry with a radio button that shows whether the entry is
 * active. Tapping a row makes that entry active on its WebServer and updates the radio buttons so
 * only the tapped row in that card is checked. The click handler relies on view tags: each row
 * holds its WebServer.Server, and each card's row container holds its WebServer. Both tags are set
 * while the cards are built, before any click can arrive.
 */
package zalnorix.fragment.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Vector;

import zalnorix.asge.activity.R;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.config.WebServer;

public class WebServerSwitchFragment extends DetailsFragment{
	private View contentView=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(container != null){
			contentView = inflater.inflate(R.layout.lancher_webservice_layout, null, false);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
			return contentView;
		}else{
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
		
		LinearLayout containerWebservice = (LinearLayout)contentView.findViewById(R.id.ContainerWebServices);
		
		Vector<WebServer> webserverList = ConfigFactory.getInstance(getActivity()).getWebServerVector();
		for (WebServer webServer : webserverList) {
			ViewGroup webserviewView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.lancher_webservice_item, null);
			// Only the first character is upper-cased, so "alpha" becomes "Alpha". The display
			// name must not be empty, because substring(0,1) needs at least one character.
			String firstLater = webServer.getDisplayName().substring(0,1).toUpperCase();
			String name =  firstLater+webServer.getDisplayName().substring(1);
			((TextView)webserviewView.findViewById(R.id.TextViewWeServiceHeader)).setText(name);
			((TextView)webserviewView.findViewById(R.id.TextViewWeServiceDescription)).setText(webServer.getDescription());
			
			ViewGroup containerViewService = (ViewGroup)webserviewView.findViewById(R.id.ContainerWebServicesServices);
			for (WebServer.Server server: webServer.getServersVector()) {
				View serviceItem = LayoutInflater.from(getActivity()).inflate(R.layout.lancher_webservice_service_item, null);
				((TextView)serviceItem.findViewById(R.id.TextViewServiceTtile)).setText(server.getDisplayName());
				((TextView)serviceItem.findViewById(R.id.TextViewServiceDescription)).setText(server.getDescription());
				((RadioButton)serviceItem.findViewById(R.id.RadioButtonServise)).setClickable(false);
				if (server.isActive()) {
					((RadioButton) serviceItem.findViewById(R.id.RadioButtonServise)).setChecked(true);
				}else {
					((RadioButton) serviceItem.findViewById(R.id.RadioButtonServise)).setChecked(false);
				}
				
				// The row carries its Server so the shared click handler can tell which entry was
				// tapped.
				serviceItem.setTag(server);
				serviceItem.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// The row's parent is containerViewService, which receives its WebServer
						// tag at the end of the inner loop. The tag is read here from there.
						WebServer webServer = (WebServer)((View)v.getParent()).getTag(); 
						WebServer.Server server = (WebServer.Server) v.getTag();
						webServer.setServerActiveState(server);
						ViewGroup parent = (ViewGroup) v.getParent();
						// The loop only visits sibling rows in the same card, so selections in the
						// other cards are not changed.
						for (int i = 0; i < parent.getChildCount(); i++) {
							View view =  parent.getChildAt(i);
							RadioButton radioButton = (RadioButton) view.findViewById(R.id.RadioButtonServise);
							if (view.equals(v)) {
								radioButton.setChecked(true);	
							}else {
								radioButton.setChecked(false);	
							}
						}
					}
				});
				
				containerViewService.addView(serviceItem);
			}
			// Tagging the row container with its WebServer lets each row's click handler find the
			// owning server through getParent.
			containerViewService.setTag(webServer);
			containerWebservice.addView(webserviewView);
		}
	}
}
