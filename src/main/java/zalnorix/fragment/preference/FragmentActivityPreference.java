/*
 * Hosts a preference menu fragment in FrameLayoutMenu and opens detail fragments whose class is
 * stored in the tag of the tapped menu view. On phones one pane is used and details are added over
 * the menu in that same container with back stack entries; otherwise details replace
 * FrameLayoutContent beside the menu. Titles and back and search presses are routed to the parent
 * tab activity. An Intent extra "redirectTo" opens a specific detail at start, and a locale change
 * rebuilds the menu.
 */
package zalnorix.fragment.preference;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseTabActivity;

public class FragmentActivityPreference extends FragmentActivity {

	/**
	 * Id of the view most recently passed to showDetails.
	 */
	int mCurCheckPosition = 0;
	/**
	 * True for the tablet layout; picks the detail container, how titles are shown and when the
	 * menu selection is marked.
	 */
	boolean mDualPane;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getParent() must be a BaseTabActivity, as both branches cast it.
		if (ApplicationPDB.getInstance().isPohone()) {
			setContentView(R.layout.launcher_preferences_layout);
			mDualPane = false;
			setTitle(getString(R.string.activity_title_Account_Information));
			((BaseTabActivity) getParent()).showTitleBar();

		} else {
			setContentView(R.layout.launcher_preferences_tab_layout);
			mDualPane = true;
			TextView title = (TextView) findViewById(R.id.TextView01_TitleBar);
			title.setText(getString(R.string.activity_title_Account_Information));
			getParent().setTitle("");
			((BaseTabActivity) getParent()).hideTitleBar();

		}
		if (!mDualPane) {
			// Because details share FrameLayoutMenu in single-pane mode, the fragment found there
			// after any back stack change is the one now visible, and the cast requires it to be a
			// DetailsFragment.
			getSupportFragmentManager().addOnBackStackChangedListener(
					new FragmentManager.OnBackStackChangedListener() {

						@Override
						public void onBackStackChanged() {
							DetailsFragment f = (DetailsFragment) getSupportFragmentManager()
									.findFragmentById(
											R.id.FrameLayoutMenu);
							if (f != null)
								setTitle(f.getFragmentTitle());

						}
					});
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start; the redirect is consumed so it is applied only once.
		startFragmentOnDemand(getIntent());
		getIntent().removeExtra("redirectTo");
	}

	public void startFragmentOnDemand(Intent intent) {
		// "redirectTo" must hold a Class; if no menu button's tag matches, a fresh View with no
		// tag and NO_ID is passed on and getDetailFragment returns null, so nothing opens.
		if (intent.getExtras() != null
				&& intent.getExtras().containsKey("redirectTo")) {
			Class<?> redirectClass = (Class<?>) intent.getExtras().get(
					"redirectTo");
			View view = new View(this);
			// find the view by the tag

			FragmentPreference fragment = (FragmentPreference) getSupportFragmentManager()
					.findFragmentById(R.id.FrameLayoutMenu);
			// The menu fragment must already be in FrameLayoutMenu when this runs; if several
			// buttons match, the last one wins.
			for (View viewButton : fragment.buttonList) {
				Class<?> classView = (Class<?>) viewButton.getTag();
				if (classView != null && classView.equals(redirectClass))
					view = viewButton;
			}
			// isRoot true makes the detail the base of the content pane rather than a back stack
			// entry.
			this.showDetails(view, intent.getExtras(), true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();

		super.onConfigurationChanged(newConfig);

		// The menu is rebuilt only when the locale changed, so its texts reload in the new
		// language.
		if (!newConfig.locale.equals(conf.locale)) {
			if (mDualPane) {

				// popBackStack is asynchronous, so the count stays the same during the loop and
				// one pop is queued per entry.
				for (int i = 0; i < getSupportFragmentManager()
						.getBackStackEntryCount(); i++) {
					getSupportFragmentManager().popBackStack();
				}

				FragmentPreference fragmentPreference = (FragmentPreference) getSupportFragmentManager()
						.findFragmentById(R.id.FrameLayoutMenu);
				// Id of the selected menu view, -1 when none, so the rebuilt menu can disable the
				// same item; findViewById(-1) yields null.
				int selectedID = -1;
				if (fragmentPreference.selectedView != null) {
					selectedID = fragmentPreference.selectedView.getId();
				}
				FragmentPreference currentFragment = new FragmentPreference();
				FragmentTransaction fragTransaction = getSupportFragmentManager()
						.beginTransaction();
				// Replace so the new menu takes the old one's place in the same container.
				fragTransaction.replace(R.id.FrameLayoutMenu, currentFragment);
				fragTransaction.commit();
				getSupportFragmentManager().executePendingTransactions();

				// Pending transactions are executed first, so this lookup finds the new
				// fragment's views.
				View selected = findViewById(selectedID);
				if (selected != null)
					selected.setEnabled(false);

				TextView title = (TextView) findViewById(R.id.TextView01_TitleBar);
				title.setText(getString(R.string.activity_title_Account_Information));
			} else {
				for (int i = 0; i < getSupportFragmentManager()
						.getBackStackEntryCount(); i++) {
					getSupportFragmentManager().popBackStack();
				}

				// Single pane rebuilds the menu without running pending transactions or restoring
				// a selection.
				FragmentPreference fragmentPreference = new FragmentPreference();
				FragmentTransaction fragTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragTransaction.replace(R.id.FrameLayoutMenu, fragmentPreference);
				fragTransaction.commit();

			}

		}
	}

	@Override
	public void onBackPressed() {
		// Both modes pop while the stack has entries and hand the back press to the parent once
		// the stack is empty.
		if (mDualPane) {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			} else {
				getParent().onBackPressed();
			}
		} else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			} else {
				getParent().onBackPressed();
			}
		}
	}

	public void showDetails(View view, Bundle bundle, boolean isRoot) {
		mCurCheckPosition = view.getId();

		if (mDualPane) {
			DetailsFragment details = (DetailsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.FrameLayoutContent);

			// Skips the transaction when the shown detail was created for this same view id.
			if (details == null
					|| details.getShownIndex() != view.getId()) {
				// Make new fragment to show this selection.
				details = getDetailFragment(view, bundle);
				if (details != null) {
					// Execute a transaction, replacing any existing
					// fragment
					// with this one inside the frame.
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.FrameLayoutContent, details);
					// A back stack entry lets back return to the previous detail.
					if (!isRoot) {
						ft.addToBackStack(null);
					} else {

						FragmentPreference fragmentPreference = (FragmentPreference) getSupportFragmentManager()
								.findFragmentById(R.id.FrameLayoutMenu);
						fragmentPreference.setStatePress(view);

						// These pops are queued before the commit below, so earlier entries are
						// cleared and then this detail replaces the content.
						for (int i = 0; i < getSupportFragmentManager()
								.getBackStackEntryCount(); i++) {
							getSupportFragmentManager().popBackStack();
						}
					}

					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
				}
			}
		} else {
			// Added over the menu in the same container with a back stack entry, so back removes
			// it and shows the menu again.
			DetailsFragment details = getDetailFragment(view, bundle);

			if (details != null) {
				FragmentTransaction beginTransaction = getSupportFragmentManager()
						.beginTransaction();
				beginTransaction.add(R.id.FrameLayoutMenu, details);
				beginTransaction.addToBackStack(null);
				beginTransaction.commit();
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Dual pane shows the title in the details header and keeps the activity and parent bar
		// blank; single pane sets it on both the activity and the parent.
		if (mDualPane) {
			super.setTitle("");
			((TextView) findViewById(R.id.TextViewdDetailsTitle))
					.setText(title);

			((BaseTabActivity) getParent()).hideTitleBar();

		} else {
			super.setTitle(title);
			getParent().setTitle(title);

		}
	}

	/**
	 * The view tag must be a DetailsFragment subclass or null; a null tag gives null, and a
	 * non-null bundle is set as the new fragment's arguments.
	 */
	public DetailsFragment getDetailFragment(View view, Bundle bundle) {
		// Cast the tag to the appropriate class
		Class<? extends DetailsFragment> detailClass = (Class<? extends DetailsFragment>) view
				.getTag();
		DetailsFragment detail = null;
		if (detailClass != null) {
			detail = DetailsFragment.newInstance(detailClass, view.getId());
			if (bundle != null)
				detail.setArguments(bundle);
		}
		return detail;
	}

	public void push(String id, Intent intent) {
	}

	/**
	 * Search is handed to the parent activity.
	 */
	@Override
	public boolean onSearchRequested() {
		return getParent().onSearchRequested();
	}

}
