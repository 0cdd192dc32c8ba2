/*
 * Builds the settings menu screen: it inflates the menu layout, puts one generated button per
 * configured account HTML entry at the top, then wires the fixed buttons and hides those whose
 * feature or build-mode checks fail. Each menu button carries the fragment class it opens as its
 * tag, and every click passes through onClick, which hands the button and its label to the hosting
 * FragmentActivityPreference.showDetails. All menu buttons are collected in buttonList, which
 * setStatePress uses to keep only the pressed one disabled. The feedback button writes a
 * device-info text file and opens an email chooser with that file attached.
 */
package zalnorix.fragment.preference;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.config.BuildMode;
import zalnorix.bll.config.ConfigFactory;

public class FragmentPreference extends DetailsFragment implements View.OnClickListener {
	/**
	 * Root inflated in onCreateView; configButtons and addAccountHtmlDataRow look up their
	 * children here, so it must be set before either runs.
	 */
	View containerLayout;
	public View selectedView;
	/**
	 * Holds every menu button, including hidden ones, in the order they are added: the generated
	 * HTML buttons first, then the fixed ones.
	 */
	List<View> buttonList = new ArrayList<View>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		containerLayout = inflater.inflate(R.layout.lancher_account_new_layout, null, false);	
		// Runs before configButtons so the HTML entry buttons occupy the first slots of
		// buttonList, which onActivityCreated relies on when it clicks index 0.
		addAccountHtmlDataRow();
		configButtons();
		getActivity().setTitle(getString(R.string.activity_title_Account_Information));
		setFragmentTitle(getString(R.string.activity_title_Account_Information));
		return containerLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void configButtons(){
		View buttonDeviceInfo = containerLayout.findViewById(R.id.ButtonDeviceInfo);
		buttonList.add(buttonDeviceInfo);
		// The tag is the detail fragment class the host activity is expected to open for this
		// button.
		buttonDeviceInfo.setTag(DeviceInformationFragment.class);
		
		Button buttonLocale = (Button) containerLayout.findViewById(R.id.ButtonLocale);
		buttonList.add(buttonLocale);
		buttonLocale.setTag(LocaleSwitchFragment.class);
		
		View buttonSoftActicvation = containerLayout.findViewById(R.id.ButtonSoftwareActivation);
		buttonList.add(buttonSoftActicvation);
		buttonSoftActicvation.setTag(ActivationFragment.class);
		
		View buttonAddonsInfo = containerLayout.findViewById(R.id.ButtonAddonsinformation);
		buttonAddonsInfo.setTag(ProductManageFragment.class);
		buttonList.add(buttonAddonsInfo);
		
		View buttonAccountInfo = containerLayout.findViewById(R.id.ButtonMyAccount);
		buttonAccountInfo.setTag(AccountFragment.class);
		buttonList.add(buttonAccountInfo);
		
		// No tag here; it gets one only in debug mode further down.
		View buttonServers = containerLayout.findViewById(R.id.ButtonServers);
		buttonList.add(buttonServers);
		
		View buttonWebServices = containerLayout.findViewById(R.id.ButtonWebServices);
		buttonWebServices.setTag(WebServerSwitchFragment.class);
		buttonList.add(buttonWebServices);
		
		buttonDeviceInfo.setOnClickListener(this);
		containerLayout.findViewById(R.id.ButtonSendFeedBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only for the one brand name compared here does the subject put " App " between
				// the application name and the feedback text; for name X and text F this gives "X
				// App F" instead of "X F".
				if (getString(R.string.Brand_Name).equals("aafp")){
					sendFeedBack(
							ApplicationPDB.getInstance(getActivity()).getApplicationName() +
							" App " +
							getString(R.string.device_text_Feedback),getString(R.string.device_msgSend_text));
				}else{
					sendFeedBack(
							ApplicationPDB.getInstance(getActivity()).getApplicationName() +
							" " +
							getString(R.string.device_text_Feedback),getString(R.string.device_msgSend_text));
				}
				
				
			}
		});
				
		// The locale switch is shown only when the config value is exactly 1; any other value
		// hides it.
		if (ConfigFactory.getInstance(getActivity()).getNeedShowSwitchBetweenLocales()==1){
			buttonLocale.setOnClickListener(this);
		}else{
			buttonLocale.setVisibility(View.GONE);
		}
		
		if (!ApplicationPDB.getInstance(getActivity()).isAllowSoftwareActivation()) 
		{
			buttonSoftActicvation.setVisibility(View.GONE);
		}else{
			buttonSoftActicvation.setOnClickListener(this);
		}
		
		if (!ApplicationPDB.getInstance(getActivity()).isAllowCatalog()) 
		{
			buttonAddonsInfo.setVisibility(View.GONE);
		}else{
			buttonAddonsInfo.setOnClickListener(this);
		}
		
		if (!ApplicationPDB.getInstance(getActivity()).isAllowAccountInSystem()) 
		{
			buttonAccountInfo.setVisibility(View.GONE);
		}else{
			buttonAccountInfo.setOnClickListener(this);
		}
		
		// The server and web-service buttons exist only in debug builds; in any other mode both
		// are hidden.
		if (ConfigFactory.getInstance(getActivity()).getBuildModeState()==BuildMode.DEBUG) 
		{
			buttonServers.setTag(ServerSwitchFragment.class);
			buttonServers.setOnClickListener(this);
			// In debug mode the web-service button is shown only if at least one web server is
			// configured.
			if (ConfigFactory.getInstance(getActivity()).getWebServerVector().size()>0) {
				buttonWebServices.setOnClickListener(this);
			}else{
				buttonWebServices.setVisibility(View.GONE);
			}
			
		} 
		else
		{
			buttonServers.setVisibility(View.GONE);
			buttonWebServices.setVisibility(View.GONE);
		}
		 
		
	}

	/**
	 * Enables every other button in buttonList and disables the pressed one, so exactly one menu
	 * entry looks selected; selectedView remembers it.
	 */
	public void setStatePress(View pressedView)
	{
		for (View button : buttonList) {
			if (!button.equals(pressedView)) {
				button.setEnabled(true);
			}
		}
		pressedView.setEnabled(false);
		selectedView=pressedView;
	}
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		getActivity().setTitle(getString(R.string.activity_title_Account_Information));
		// In dual-pane layout the detail pane is filled at once by clicking the first button in
		// buttonList, which is the first HTML entry if any exist and the device-info button
		// otherwise.
		if (((FragmentActivityPreference)getActivity()).mDualPane) 
		{
			 // Make sure the correct item is selected
				((Button)buttonList.get(0)).performClick();
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bandle = new Bundle();
		// The button label is passed as "keyEntry"; detail fragments read it back to set their
		// titles.
		bandle.putString("keyEntry", ((Button)v).getText().toString());
		((FragmentActivityPreference)getActivity()).showDetails(v, bandle,true);

	}

	/****************** Account HTML *******************/
	private void addAccountHtmlDataRow() 
	{
		LinearLayout linearLayoutContainer = (LinearLayout) containerLayout.findViewById(R.id.LinearLayoutContainer);
		// The insertion index increases per key, so the generated buttons keep the map's iteration
		// order and sit above the layout's existing children.
		int position = 0;
		for (String key : ConfigFactory.getInstance(getActivity()).getAccoutHTMLSectionEntries().keySet()) 
		{
			Button buttun = new Button(getActivity());
			buttun.setGravity(Gravity.CENTER);
			buttun.setText(key);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Top margin is 10 scaled by the window scale and truncated to int, e.g. scale 1.5
			// gives 15.
			ll.topMargin=(int) (10*ApplicationPDB.getInstance().getWindowScale());
			buttun.setLayoutParams(ll);
			buttun.setId(new Random().nextInt());
			buttonList.add(buttun);
			// Every generated button opens the same fragment class; its label is what tells the
			// fragment which entry to show.
			buttun.setTag(AccountHtmlEntryFragment.class);
			buttun.setOnClickListener(this);
			linearLayoutContainer.addView(buttun,position++);
		}
		
	}

	/**
	 * Opens an email chooser with the given subject and body; the recipient is a fixed address for
	 * one brand name and the configured service email for every other brand. Any exception is
	 * printed and the screen stays as it is.
	 */
	public void sendEmail(String title,String msg)
	{
		
		try
		{
		 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("text/plain");
		 
		 if(getString(R.string.Brand_Name).equals("acog")){
			 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@brand.example"});
		 }
		 else{
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {ApplicationPDB.getInstance(getActivity()).getServiceEmail() });
		 }

		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		 
		 startActivity(Intent.createChooser(emailIntent,getString(R.string.device_choose_email_client)));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendFeedBack(String title,String msg)
	{	 
		// The info file is written to the SD card root returned by ApplicationPDB and later
		// attached by its file path.
		String strFile=ApplicationPDB.getInstance(getActivity()).getSDCardAbsolutePath().toString()+"/userInfo.txt";	
		try {
				
					// Lines are joined with the platform line separator: device id, model, Android
					// release, then version name followed by " / ", the git commit and the build
					// mode in brackets.
					String content="Device id:"+ApplicationPDB.getInstance(getActivity()).getSubscriptionId()+System.getProperty("line.separator")+
									"Model:"+android.os.Build.MODEL+System.getProperty("line.separator")+							
									"Operating system: "+"Android_"+ android.os.Build.VERSION.RELEASE+System.getProperty("line.separator")+
									"App version:"+ 
									this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName+
									" / "+
									getString(R.string.git_commit)+"["+getString(R.string.build_mode)+"]";
					File newTextFile = new File(strFile);
					FileWriter fileWriter;
					fileWriter = new FileWriter(newTextFile);
					try {
						fileWriter.write(content);
					} finally {
						// The writer is closed even if the write throws.
						fileWriter.close();
					}
			
			} catch (IOException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		 
				 
		try
		{
		 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.setType("text/plain");
		 if(getString(R.string.Brand_Name).equals("acog")){
			 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@brand.example"});
		 }
		 else{
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {ApplicationPDB.getInstance(getActivity()).getServiceEmail() });
		 }
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		 // The attachment is a file URI built from the same path written above.
		 Uri uri = Uri.parse("file://"+strFile);
		 emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		 
		 
		 startActivity(Intent.createChooser(emailIntent,getString(R.string.device_choose_email_client)));
		}catch (Exception e) {
		}
		
		 
	}
	
}
