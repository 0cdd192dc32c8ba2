/*
 * Hosts four numbered tabs (library, search, account, update) and fills a tab by pushing an intent
 * for its screen through the base class when the tab changes. onCreate picks the opening tab: on
 * first load the library plus the terms-of-service dialog, otherwise the update tab if an update
 * was called for, else the library. The static showUpdate flag, which DialogActivity raises, is
 * read and cleared in onStart to open the update screen. Other screens call the start methods to
 * jump to a tab with a specific intent.
 */
package zalnorix.lancher.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import zalnorix.activity.DetailBayActivity;
import zalnorix.activity.UpdateActivity;
import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.netUpdate.UpdateFactory;
import zalnorix.bll.push.GCMManager;
import zalnorix.bll.reminder.ReminderManager;
import zalnorix.fragment.preference.AccountFragment;
import zalnorix.fragment.preference.FragmentActivityPreference;
import zalnorix.plist.util.Stringer;

public class LancherTabActivity extends BaseTabActivity implements
TabHost.OnTabChangeListener {

	/**
	 * Static, so it outlives instances: set true elsewhere, then consumed once by the next
	 * onStart.
	 */
	public static boolean showUpdate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lancher_tab_layout);
		ApplicationPDB.configActivity(this);

		// The GCM manager is obtained before the tabs are built but configured only after them.
		GCMManager.getInstance(this);
		initTabs();
		GCMManager.getInstance(this).messagerConfig();
		if (ApplicationPDB.getInstance(this).isApplicationFirstLoad()) {
			Intent intent = new Intent(this, LibraryActivity.class);
			push(String.valueOf(0), intent);
			getTabHost().setCurrentTab(0);
			setTabColorFace(0);
			// On first load, update checks are not started here; they start once the terms are
			// accepted.
			ReminderManager.getInstance(this).setFirstAppInstallData();
			showTermOfService();
		} else {
			ReminderManager.getInstance(this).startCheckingLastUpdatesTime();
			if (ApplicationPDB.getInstance(this)
					.isApplicationUpdateWasCall()) {
				// Unlike the library branch, nothing is pushed here, and the update screen is
				// pushed by onTabChanged when the tab switches to 3.
				getTabHost().setCurrentTab(3);
				setTabColorFace(3);
			} else {
				Intent intent = new Intent(this, LibraryActivity.class);
				push(String.valueOf(0), intent);
				getTabHost().setCurrentTab(0);
				setTabColorFace(0);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (showUpdate) {
			// 2 reaches UpdateActivity as "flag_to_update", and the flag is cleared afterwards so
			// the redirect happens once per raise.
			startUpdateActivity(2);
			showUpdate = false;
		}

		// This runs on every start, so the update tab's mark follows the current count from
		// UpdateFactory.
		showMarkOnUpdate(UpdateFactory.getInstance().getUpdateCount());

	}

	protected void initTabs() {
		// Clearing before setup lets initTabs run again without leaving duplicate tabs.
		getTabHost().clearAllTabs();
		getTabHost().setup();
		addTab(0, R.string.lancher_tab_Library, R.drawable.lancher_tab_home);
		addTab(1, R.string.lancher_tab_Search, R.drawable.lancher_tab_search);
		addTab(2, R.string.lancher_tab_Account, R.drawable.lancher_tab_pref);
		addTab(3, R.string.lancher_tab_Update, R.drawable.lancher_tab_update);
		getTabHost().setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.i("onTabChanged", tabId);
		// Tab ids must be decimal numbers; for example, "3" maps to UpdateActivity. A non-numeric
		// id throws NumberFormatException, and an id outside 0 to 3 leaves tabIntent null for
		// push.
		int id = Integer.parseInt(tabId, 10);
		setTabColorFace(id);
		Intent tabIntent = null;
		switch (id) {
		case 0:
			tabIntent = new Intent(this, LibraryActivity.class);
			break;
		case 1:
			tabIntent = new Intent(this, ActivityStackSearch.class);
			break;
		case 2:
			tabIntent = new Intent(this,
					FragmentActivityPreference.class);
			break;
		case 3:
			tabIntent = new Intent(this, UpdateActivity.class);
			break;
		}

		push(String.valueOf(id), tabIntent);
	}

	/**
	 * Terms-of-service dialog with only an accept button. Accepting clears the first-load flag,
	 * starts update checks and opens the update tab. Cancelling keeps first load true, clears the
	 * app's storage and exits the process.
	 */
	public void showTermOfService() {
		final Dialog dialogBox = new Dialog(this, R.style.DialogStyle);
		dialogBox.setContentView(R.layout.lancher_web_view_custom_dialog);
		dialogBox.setTitle(R.string.dialog_title_tos);
		WebView descriptionView = (WebView) dialogBox
				.findViewById(R.id.webViewCustomDealog);
		Stringer convert = null;
		try {
			convert = Stringer.convert(ApplicationPDB.getInstance(this)
					.getInputStramOfTermOfService(), "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (convert != null) {
			descriptionView.loadDataWithBaseURL(null, convert.getBuilder().toString(),
					"text/html", "utf-8", null);
		}
		Button button = (Button) dialogBox
				.findViewById(R.id.customCloseButton);
		button.setText(R.string.dialog_button_I_not_Agree);
		// With the decline button gone and the accept button stretched to full width, cancelling
		// the dialog is the only way to refuse.
		button.setVisibility(View.GONE);
		Button buttonAgree = (Button) dialogBox
				.findViewById(R.id.ButtonCustomDialogOk);
		buttonAgree.setText(R.string.dialog_button_I_Accept);
		RelativeLayout.LayoutParams e = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonAgree.setLayoutParams(e);
		buttonAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the first-load flag sends the next onCreate down the update-checking
				// branch instead of showing these terms again.
				ApplicationPDB.getInstance(v.getContext()).setFirstLoad(false);
				dialogBox.dismiss();
				ReminderManager.getInstance(v.getContext())
				.startCheckingLastUpdatesTime();
				getTabHost().setCurrentTab(3);
				setTabColorFace(3);
			}
		});
		dialogBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				dialogBox.dismiss();
				// Refusing leaves first load true and wipes app storage before exiting, so the
				// terms appear again on the next start.
				ApplicationPDB.getInstance(getContext()).setFirstLoad(true);
				ApplicationPDB.getInstance(LancherTabActivity.this)
				.cleanApplicationStorage();
				System.exit(0);
			}
		});
		dialogBox.show();

	}

	@Override
	public void onBackPressed() {

		// Back is routed to the base class's pop() instead of the default Activity handling.
		pop();
	}

	@Override
	public boolean onSearchRequested() {
		// Search first switches to tab 1 and colors it, then lets the system search proceed.
		getTabHost().setCurrentTab(1);
		setTabColorFace(1);
		return super.onSearchRequested();
	}

	/**
	 * 
	 * Redirect to a account activity
	 * 
	 * @param flag_go_to_update
	 *            passed on to the account activity as "flag_go_to_update"
	 */
	public void startAccountActivity(int flag_go_to_update) {
		Intent intent = new Intent(this,
				FragmentActivityPreference.class);
		intent.putExtra("redirectTo", AccountFragment.class);
		intent.putExtra("keyEntry", getString(R.string.account_label));
		intent.putExtra("flag_go_to_update", flag_go_to_update);
		push(String.valueOf(2), intent);
		getTabHost().setCurrentTab(2);
		setTabColorFace(2);

	}

	/**
	 * Pushes the update screen for tab 3 with k as "flag_to_update", then shows and colors that
	 * tab.
	 */
	public void startUpdateActivity(int k) {
		Intent intent = new Intent(this, UpdateActivity.class);
		intent.putExtra("flag_to_update", k);
		push(String.valueOf(3), intent);
		getTabHost().setCurrentTab(3);
		setTabColorFace(3);
	}

	public void startCatalogDetailBayActivity(String UniqueID) {

		Intent intent = new Intent(this, ActivityStackCatalog.class);
		intent.putExtra("redirectTo", DetailBayActivity.class);
		intent.putExtra("pdav-uniqueid", UniqueID);
		// The tab shows first, so that the store takes the place of the tab's own screen.
		getTabHost().setCurrentTab(2);
		setTabColorFace(2);
		push(String.valueOf(2), intent);

	}

	public void startHomeActivity() {

		Intent intent = new Intent(this, LibraryActivity.class);
		push(String.valueOf(0), intent);
		getTabHost().setCurrentTab(0);
		setTabColorFace(0);
	}

	@Override
	protected void onDestroy() {
		// GCM registration state is released before the activity is torn down.
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}

}
