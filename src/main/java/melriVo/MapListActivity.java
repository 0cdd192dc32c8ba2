/*
 * Shows a route as a list of steps between the start and end addresses and lets the user switch
 * between driving and walking. State is shared through static fields of WizMapActivityV2: the
 * current listSection, the cached listSectionDriving and listSectionWalking, the two coordinates,
 * that screen's buttons, and the map_btn_active, drive_btn_active and Walking flags, so every
 * toggle here also restyles the map screen. Each list refresh goes through setREsultList, which
 * wraps WizMapActivityV2.listSection in a new MapListAdapter. A travel mode is fetched through
 * getJSON only when its cache is empty. Closing returns result 120 from one button and 200 from
 * back.
 */
package melriVo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import route.JSONparser;
import route.Section;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.lancher.activity.BaseAppletActivity;

public class MapListActivity extends BaseAppletActivity {

	private Button walkinBtn;
	private Button driveBtn;
	/**
	 * Set by a row click in MapListAdapter just before MapButn_click, which passes it to the map
	 * screen.
	 */
	public LatLng newCoord = null;
	Context wContext;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	Handler handle = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findado_map_list);
		ApplicationPDB.configActivity(this);
		// Not cancelable, so the progress dialog goes away only when the code hides it.
		if(progress == null){
			  progress = new ProgressDialog(this);
			  progress.setMessage("Loading...");
			  progress.setCancelable(false);
		  }
		ListView resultList = (ListView) findViewById(R.id.MapList);
		// A transparent cache hint stops the list from drawing a solid colour behind rows while
		// scrolling.
		resultList.setCacheColorHint(0);	

		TextView textViewAdress = (TextView) findViewById(R.id.textViewAdress);
		
		Bundle bundle = getIntent().getExtras();
		
		// The address line is filled only when the launching intent carries an "address" extra.
		if (bundle.containsKey("address")) 
		{
			textViewAdress.setText(bundle.getString("address"));
		}
		
		walkinBtn = (Button) findViewById(R.id.WalkingButton);
		driveBtn = (Button) findViewById(R.id.DrivingButton);
		// The active mode gets the plain drawable and banner text colour, and the other mode gets
		// the inactive drawable and button colour; the same pairing is used by every toggle below.
		if(WizMapActivityV2.drive_btn_active){
			walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
			driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
			walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
		}else{
			walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right);
			driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
			driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			walkinBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
		}
		
		
		
		// Returns to the map view without passing a coordinate, unlike MapButn_click, and finishes
		// without setting a result.
		findViewById(R.id.ImageButton01_Document).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!WizMapActivityV2.map_btn_active) {
					
					WizMapActivityV2.mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
					WizMapActivityV2.listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
					WizMapActivityV2.listBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
					WizMapActivityV2.mapBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
					WizMapActivityV2.map_btn_active = true;
				}
				finish();
			}
		});

		
		findViewById(R.id.ImageButton05_Document).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(120);
				finish();
			}
		});
		ImageView imgV = (ImageView) findViewById(R.id.imgV);
		imgV.setImageResource(R.drawable.findado_banner_asge);
	}
	@Override
	protected void onStart() {
		super.onStart();
		setREsultList();
	}
	/**
	 * The adapter copies the sections into views when it is constructed here; setAdapter is posted
	 * to handle, so it runs on the main thread about 100 ms later.
	 */
	public void setREsultList() {
		
		final ListView resultList = (ListView) findViewById(R.id.MapList);
		final MapListAdapter mapListAdapter = new MapListAdapter(this);
		handle.postDelayed(new Runnable() {			
			@Override
			public void run() {
				resultList.setAdapter(mapListAdapter);
			}
		}, 100);		
	}
	
	/**
	 * Acts only while the list mode is active: it marks map mode on the map screen, asks it to
	 * draw newCoord if a row set one, and finishes. If map mode is already active, nothing
	 * happens.
	 */
	public void MapButn_click(View v){
		if (!WizMapActivityV2.map_btn_active) {
			WizMapActivityV2.mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
			WizMapActivityV2.listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
			WizMapActivityV2.listBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			WizMapActivityV2.mapBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			WizMapActivityV2.map_btn_active = true;
			wContext = WizMapActivityV2.getContext();
			if(newCoord != null){
				System.out.println("C = "+newCoord);
				((WizMapActivityV2)wContext).drowRoadPoint(newCoord);
			}
			finish();
		}
	}
	
	/**
	 * Only switches the map screen's flag and buttons to list mode; this screen stays open.
	 */
	public void ListButn_click(View v){
		if (WizMapActivityV2.map_btn_active) {
			WizMapActivityV2.mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
			WizMapActivityV2.listBtn.setBackgroundResource(R.drawable.findado_map_btn_right);
			WizMapActivityV2.mapBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			WizMapActivityV2.listBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			WizMapActivityV2.map_btn_active = false;
		}
	}
	private ProgressDialog progress;
	/**
	 * Acts only while walking is active. A cached driving route is copied into listSection;
	 * otherwise it is requested, and the buttons below switch to driving at once, before the
	 * request completes, with onError switching them back.
	 */
	public void DrivingButn_click(View v){
		if (!WizMapActivityV2.drive_btn_active) {
			
			if(progress != null )progress.show();
			
			if (WizMapActivityV2.listSectionDriving!=null && WizMapActivityV2.listSectionDriving.size()>0) {
				// clear plus addAll copies the cached sections, so the cache list is not changed
				// when listSection is cleared later.
				WizMapActivityV2.listSection.clear();
				WizMapActivityV2.listSection.addAll(WizMapActivityV2.listSectionDriving);
				setREsultList();
				progress.hide();
			}else{
				// The last argument of getUrl is false for driving here and true for walking in
				// WalkingButn_click.
				getJSON.IsEvalibleInterNetConnection(this,JSONparser.getUrl(
						WizMapActivityV2.myLatLng.latitude,
						WizMapActivityV2.myLatLng.longitude,
						WizMapActivityV2.destenitLatLng.latitude,
						WizMapActivityV2.destenitLatLng.longitude,
						false), new JSONparser.OnStepDecodeListner() {

					@Override
					public void onStepPointsDrow(final ArrayList<Section> listSection) {
						// The current route becomes the received list itself, while the driving
						// cache keeps its own copy of it.
						WizMapActivityV2.listSection = listSection;
						WizMapActivityV2.listSectionDriving.clear();
						WizMapActivityV2.listSectionDriving.addAll(listSection);
						setREsultList();
						
						// The dialog is hidden through runOnUiThread because this callback may not
						// run on the main thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.hide();
							}
						});

					}

					@Override
					public void onOverviewPpolylineDrow(LatLng from, LatLng to) {
					}
					@Override
					public void onError(final String error) {
						// Restores walking mode on both screens and shows the error, undoing the
						// switch made below.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.hide();
								WizMapActivityV2.InetAlert(MapListActivity.this, "Error", error);
								WizMapActivityV2.driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
								driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
								WizMapActivityV2.Walking = true;
								WizMapActivityV2.walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right);
								walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right);
								WizMapActivityV2.driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
								WizMapActivityV2.walkinBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
								driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
								walkinBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
								WizMapActivityV2.drive_btn_active = false;
							}
						});
					}
				});
			}
			// Runs right after the fetch is started, so the buttons show driving even while the
			// route is still loading.
			WizMapActivityV2.walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
			walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
			WizMapActivityV2.Walking = false;
			WizMapActivityV2.driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
			v.setBackgroundResource(R.drawable.findado_map_btn_left);

			WizMapActivityV2.walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			WizMapActivityV2.driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			WizMapActivityV2.drive_btn_active = true;
		}
	}

	/**
	 * Mirror of DrivingButn_click: acts only while driving is active, reuses the walking cache or
	 * requests a walking route, and switches the buttons to walking at once.
	 */
	public void WalkingButn_click(View v){
		if (WizMapActivityV2.drive_btn_active) {
			
			if(progress != null )progress.show();
			
			if (WizMapActivityV2.listSectionWalking!=null && WizMapActivityV2.listSectionWalking.size()>0) {
				WizMapActivityV2.listSection.clear();
				WizMapActivityV2.listSection.addAll(WizMapActivityV2.listSectionWalking);
				setREsultList();
				progress.hide();
			}else{
				getJSON.IsEvalibleInterNetConnection(this,JSONparser.getUrl(
						WizMapActivityV2.myLatLng.latitude,
						WizMapActivityV2.myLatLng.longitude,
						WizMapActivityV2.destenitLatLng.latitude,
						WizMapActivityV2.destenitLatLng.longitude,
						true), new JSONparser.OnStepDecodeListner() {

					@Override
					public void onStepPointsDrow(
							final	ArrayList<Section> listSection) {
						WizMapActivityV2.listSection = listSection;
						WizMapActivityV2.listSectionWalking.clear();
						WizMapActivityV2.listSectionWalking.addAll(listSection);
						setREsultList();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.hide();
							}
						});

					}

					@Override
					public void onOverviewPpolylineDrow(LatLng from, LatLng to) {
						}
					@Override
					public void onError(final String error) {
						// On failure, returns both screens to driving mode and shows the error.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progress.hide();
								WizMapActivityV2.InetAlert(MapListActivity.this, "Error", error);
								WizMapActivityV2.walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
								walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
								WizMapActivityV2.Walking = false;
								WizMapActivityV2.driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
								driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
								WizMapActivityV2.walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
								WizMapActivityV2.driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
								walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
								driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
								WizMapActivityV2.drive_btn_active = true;
							}
						});
					}
				});
			}
			WizMapActivityV2.driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
			driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
			WizMapActivityV2.Walking = true;
			WizMapActivityV2.walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right);
			v.setBackgroundResource(R.drawable.findado_map_btn_right);

			WizMapActivityV2.driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			WizMapActivityV2.walkinBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			walkinBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			WizMapActivityV2.drive_btn_active = false;
		}
	}
	@Override
	protected void onDestroy() {
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		if (progress != null) progress.dismiss();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back restores map mode on the map screen if the list mode was active, then returns
		// result 200.
		if (!WizMapActivityV2.map_btn_active) {
			
			WizMapActivityV2.mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
			WizMapActivityV2.listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
			WizMapActivityV2.listBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
			WizMapActivityV2.mapBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
			WizMapActivityV2.map_btn_active = true;
		}
		setResult(200);
		finish();
	}
}
