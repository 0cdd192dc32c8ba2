/*
 * Tablet master/detail screen with a list fragment and a detail pane that shows either a web page
 * or a PDF fragment. When a row is picked, the entry's JSON is looked up through Web_list_Manager.
 * A folder (type 3) reloads the list, and any other entry swaps in a new detail fragment keyed by
 * row index. setConfogToScreen sizes both panes after layout, and in portrait the list is shown or
 * hidden by the left/right movement callbacks and by the detail pane's button listener. The last
 * title and a selection counter survive recreation through the saved-state bundle.
 */
package web_list.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import zalnorix.asge.activity.R;
import zalnorix.bll.lancher.Component;
import zalnorix.bll.target.TargetFactory;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;

import web_list.bll.Web_list_Manager;
import web_list.controll.RowItem;

public class WebMasterListActivity extends
		BaseAppletFragmentActivity implements
		MasterListFragment.OnListItemSelectedListener, DetailViewFragment.OnMoveSidesListener  {

	MasterListFragment listView;
	

	/**
	 * Title of the last entry whose JSON was found; it is saved and restored so the list can
	 * reopen at that entry after recreation.
	 */
	String last_title = "";
	/**
	 * Counts detail shows. In portrait the list is hidden only from the second selection on, so
	 * the first pick leaves it visible; showEmptyWebPage also raises it.
	 */
	int count = 0;

	private Component component;
	GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			last_title = savedInstanceState.getString("Title");
			count = savedInstanceState.getInt("Count", count);
		}
		setContentView(R.layout.web_list_activity_tablet);
		listView = (MasterListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_masterlist);
		// The launching intent must carry extras holding "UniqueID"; without extras getExtras
		// returns null and this line throws.
		component = TargetFactory.getInstance().getComponentFactory().getComponetByUID(getIntent().getExtras().getString("UniqueID"));
		
		// Runs here and on every configuration change so pane widths follow the current screen
		// size.
		setConfogToScreen();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setConfogToScreen();
	}

	public void setConfogToScreen() {
		
		final View fragmentList = (View) findViewById(R.id.fragment_masterlist);		
		Web_list_Manager.getInstance(this).setConfigs(this);
		// Posted to the list view so the sizing runs after the current layout pass, once the
		// window and display are ready.
		fragmentList.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Display d = getWindowManager().getDefaultDisplay();
				// The list gets a third of the display width, but at least 320 px. For example,
				// 1280 px gives 426 for the list and 854 for the detail; 800 px gives 266, raised
				// to 320, leaving 480.
				int width = d.getWidth() / 3;
				if (width < 320)
				{
					width = 320;
				}
				int widthBig = d.getWidth() - width;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.FILL_PARENT);
				
				fragmentList.setLayoutParams(lp);
				listView.setLayoutParams();
				
				fragmentList.invalidate();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.FILL_PARENT);
				// In portrait the detail spans the full width with no margin. In landscape it sits
				// to the right of the list, offset by a left margin equal to the list width.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					layoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
				} else {
					
					// In landscape the list is made visible again, since it may have been hidden
					// while in portrait.
					if (listView != null && listView.isInLayout()) {
						listView.make_visible();
					}
					layoutParams.width = widthBig;
					layoutParams.setMargins(width, 0, 0, 0);
				}

				View detailView = findViewById(R.id.fragment_detailview);
				detailView.setPadding(0, 0, 0, 0);
				detailView.setLayoutParams(layoutParams);
				detailView.requestLayout();
				if (detailView.findViewById(R.id.TextViewTitle) != null) {
					detailView.findViewById(R.id.TextViewTitle).requestLayout();
				}
				((RelativeLayout) findViewById(R.id.tablet_view)).invalidate();
			}
		});

	}
	
	/**
	 * Passed to every detail fragment this activity creates; on click it slides the list back in
	 * with the right-out animation.
	 */
	View.OnClickListener onClickListenerButtonACM = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listView = (MasterListFragment) getSupportFragmentManager().findFragmentById(
					R.id.fragment_masterlist);
			listView.setOutAnimation(AnimationUtils.loadAnimation(WebMasterListActivity.this, R.anim.web_list_right_out));	
			if(listView != null && listView.isInLayout()) {
				listView.make_visible();	
			}
			
		}
	};

	@Override
	public void onListItemSelected(int i, String title) {

		JSONObject jsonObject = null;
		// A row inside a folder is looked up within its parent's JSON by title; a top-level row is
		// looked up directly by its title.
		RowItem item = Web_list_Manager.getInstance(this).getParentForItem(i);
		if(item!=null){
			jsonObject = Web_list_Manager.getInstance(this).getJsonObjetByTitle(
					Web_list_Manager.getInstance(this).getJsonObjetByTitle(item.getTitle()),title);
		}else{
			jsonObject = Web_list_Manager.getInstance(this).getJsonObjetByTitle(title);
		}

		// A title with no matching JSON is ignored and leaves all state unchanged.
		if (jsonObject != null) {

			last_title = title;

			listView = (MasterListFragment) getSupportFragmentManager().findFragmentById(
					R.id.fragment_masterlist);

			try {
				// folder
				if (jsonObject.getInt("type") == 3) {

					listView.initListAdapter(title);
				} else {
					// Only a type 1 entry whose href ends in ".pdf" goes to the PDF fragment;
					// other entries, with or without href, use the web fragment.
					boolean isPdf = false;
					String url = "";
					if (jsonObject.has("href")) {
						url = jsonObject.getString("href");
						if (jsonObject.getInt("type") == 1) {
							Log.v("url", url);
							isPdf = url.endsWith(".pdf");
						}
					}
					showDatails(isPdf, i, title, url);

					// Portrait only: with count at 0 the first pick makes it 1 and the list stays;
					// the next pick makes it 2 and hides the list.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						count++;
						if (count > 1) {
							listView.make_invisible();
						}
					}

				}
			} catch (Exception e) {
				// Any JSON error, such as a missing "type", is printed and the selection is
				// dropped.
				e.printStackTrace();
			}
		}

	}
	

	public void showDatails(boolean isPdf, int i, String title, String url) {
		Fragment details = (Fragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_detailview);

		// A new fragment is built only when none is shown, it has no arguments, or it shows a
		// different row index; reselecting the same row keeps the current fragment.
		if (details == null 
				|| details.getArguments() == null 
				|| (((details instanceof DetailViewFragment) && ((DetailViewFragment) details).getShownIndex() != i) || ((details instanceof PdfViewFragment) && ((PdfViewFragment) details).getShownIndex() != i))) {
			// Make new fragment to show this selection.
			// Check what fragment is currently shown, replace if needed.
			FragmentTransaction ft = (FragmentTransaction) getSupportFragmentManager().beginTransaction();
			// The old fragment is removed and committed in its own transaction before the
			// replacing transaction is started.
			if (details != null) {
				details.onDestroy();
				ft.remove(details);
				ft.commit();
			}

			ft = getSupportFragmentManager().beginTransaction();
			if (isPdf) {
				details = PdfViewFragment.newInstance(WebMasterListActivity.this, i, title, url, onClickListenerButtonACM);
			} else {
				details = DetailViewFragment.newInstance(WebMasterListActivity.this, i, title, url, onClickListenerButtonACM);
			}
			// Execute a transaction, replacing any existing fragment
			// with this one inside the frame.
			ft.replace(R.id.fragment_detailview, details);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}

	}
	
	/**
	 * Replaces the detail pane with a blank DetailViewFragment that still carries the list-toggle
	 * listener, and raises count like a shown selection.
	 */
	public void showEmptyWebPage() {
		count++;
		Fragment details = (Fragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_detailview);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (details != null) {
			details.onDestroy();
			ft.remove(details);
			ft.commit();
		}
		ft = getSupportFragmentManager().beginTransaction();

		details = new DetailViewFragment();
		((DetailViewFragment) details).onClickListenerButtonACM = onClickListenerButtonACM;
		// Execute a transaction, replacing any existing
		// fragment
		// with this one inside the frame.
		ft.replace(R.id.fragment_detailview, details);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();

	}


	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Relies on listView having been set in onCreate; it reopens the list at the saved title
		// and highlights that row.
		listView.initListAdapter(last_title);
		listView.setColorSelectionInList(last_title);
	}

	@Override
	public void onBackPressed() {
		Fragment detailView = getSupportFragmentManager().findFragmentById(R.id.fragment_detailview);
		// Back first closes the detail fragment's custom view if one is showing; only otherwise
		// does it leave the screen.
		if(detailView instanceof DetailViewFragment && ((DetailViewFragment) detailView).isCustomViewShow()){
			((DetailViewFragment) detailView).hideCustomViewShow();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("Title", last_title);
		savedInstanceState.putInt("Count", count);

	}

	@Override
	protected void onDestroy() {
		// The detail fragment's loading progress is hidden before the activity is torn down.
		Fragment detailView = getSupportFragmentManager().findFragmentById(R.id.fragment_detailview);
		if(detailView != null && detailView instanceof DetailViewFragment){
			((DetailViewFragment) detailView).hideLoadingProgress();
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onLeftMovement() {
		// Acts only in portrait: a hidden list is slid back in with the right-out animation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		listView = (MasterListFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_masterlist);
		if (listView != null && listView.isInLayout() && !listView.check_visible()) {
			listView.setOutAnimation(AnimationUtils.loadAnimation(
					WebMasterListActivity.this, R.anim.web_list_right_out));
			listView.make_visible();
		}
		}
	}
	
	@Override
	public void onRightMovement() {
		// Acts only in portrait: a visible list is hidden and its out animation set to left-out.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		listView = (MasterListFragment) getSupportFragmentManager().findFragmentById(
				R.id.fragment_masterlist);
		if (listView != null && listView.isInLayout() && listView.check_visible()) {
			listView.make_invisible();
			listView.setOutAnimation(AnimationUtils.loadAnimation(
					WebMasterListActivity.this, R.anim.web_list_left_out));
		}
		}
	}
}
