/*
 * Shows one configured server, chosen by the "serverPosition" argument as an index into the server
 * vector, with its catalog URL, updater URL and description. The use button carries the server as
 * its tag; clicking it opens a prompt naming the current and the chosen server, and confirming
 * switches the server mode, destroys the ApplicationPDB instance and exits the application via the
 * parent activity. Without that argument the fields stay empty and the use button does nothing.
 */
package zalnorix.fragment.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.bll.config.ConfigFactory;
import zalnorix.bll.config.Server;
import zalnorix.lancher.activity.LancherTabActivity;

public class ServerDetailFragment extends DetailsFragment
{
	 private View contentView;
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			contentView=inflater.inflate(R.layout.lancher_server_description_layout, null, false);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
			Server server=null;
			Bundle bandle = getArguments();
			Button buttonUse=(Button)contentView.findViewById(R.id.ButtonUseServer);
			Button buttonDismiss=(Button)contentView.findViewById(R.id.ButtonDismiss);
			
			// The server is looked up only when the argument is present; otherwise it stays null.
			if (bandle != null&&bandle.containsKey("serverPosition"))
			{
				server = (Server) ConfigFactory.getInstance(getActivity()).getServerVector().get(bandle.getInt("serverPosition"));
				getActivity().setTitle(server.getDisplayName());
				setFragmentTitle(server.getDisplayName());
				// If the chosen server is already the current one, the use button is relabelled to
				// reset to defaults.
				if(server.equals(ConfigFactory.getInstance(getActivity()).getCurrentServer()))
				{
					buttonUse.setText("Reset to Defaults");
				}
			}
			
			TextView textViewUpdateUrl=(TextView)contentView.findViewById(R.id.TextViewUpdateUrl);
			TextView textViewCatalogUrl=(TextView)contentView.findViewById(R.id.TextViewCatalogUrl);
			TextView textViewDescription=(TextView)contentView.findViewById(R.id.TextViewDescriptionServer);
			if (server!=null) 
			{
				textViewCatalogUrl.setText(server.getCatalogUrl());
				textViewUpdateUrl.setText(server.getUpdaterUrl());
				textViewDescription.setText(server.getDescription());
			}
			// A null tag is how the click handler knows that no server was chosen.
			buttonUse.setTag(server);
			buttonUse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag()!=null) 
					{
						// Held in a final local so the confirm listener below can use it.
						final Server selectedServer =(Server)v.getTag();
						/// changing mode
						DialogHelper.showPromptChangeServer(getActivity(),
								ConfigFactory.getInstance(v.getContext()).getCurrentServer().getDisplayName(),
								((Server)v.getTag()).getDisplayName(),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// The new mode is stored first, then the application
										// instance is destroyed and the app exits, so the next
										// start uses the chosen server.
										ConfigFactory.getInstance(view.getContext()).chengeServerMode(selectedServer);
										ApplicationPDB.destroy();
										((LancherTabActivity)getActivity().getParent()).exitApplication();
									}
								});
					}
				}
			});
			
			buttonDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss behaves exactly like the back button.
					getActivity().onBackPressed();
				}
			});
			return contentView;
		}
}
