/*
 * Shows a map with a destination found from the address in the launching intent and, on request,
 * draws a driving or walking route to it from the device's position. onCreate resets the shared
 * route state, checks Google Play services, sets up the map and asks FinAdo_Manager to resolve the
 * address; the reply reaches hGotData, which places the destination marker. A route request goes
 * from startGetRoute or a mode button to startBuildPath(Context), which finds a position, then to
 * startBuildPath(Location), which passes this activity as listener for the route callbacks that
 * fill listOverViewRoot and listSection. Each camera move calls showDetailRoot, which draws either
 * the coarse overview segments or, when zoomed in, only the visible part of the detailed route.
 * Public static fields hold the route, positions and tab state, so they outlive any single
 * instance and other classes can read them.
 */
package melriVo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import melriVo.controls.FinAdo_Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import route.JSONparser;
import route.Section;

import zalnorix.asge.activity.R;
import zalnorix.bll.ApplicationPDB;
import zalnorix.bll.DialogHelper;
import zalnorix.lancher.activity.BaseAppletFragmentActivity;

public class WizMapActivityV2 extends BaseAppletFragmentActivity implements JSONparser.OnStepDecodeListner {

    /**
     * Result code from the list screen; in onActivityResult it makes the toggle button click
     * itself, which leaves route mode when it is on.
     */
    protected static final int HIDE_DRIVE_WLK_MODE = 120;
    protected static final String TAG_ERROR_DIALOG_FRAGMENT = "errorDialog";

    /**
     * Detailed route sections of the latest route, set by onStepPointsDrow; null until a route
     * arrives and set back to null in each onCreate, which keeps showDetailRoot on the overview
     * branch.
     */
    public static ArrayList<Section> listSection;
    /**
     * Copy of the sections of the latest walking route; onStepPointsDrow picks this list or the
     * driving one from Walking at the moment the callback runs.
     */
    public static ArrayList<Section> listSectionWalking = new ArrayList<Section>();
    public static ArrayList<Section> listSectionDriving = new ArrayList<Section>();

    private GoogleMap mapView;
    /**
     * Set to the newest instance in onCreate; closeScreen, getContext and the static dialogs
     * depend on it, so it points at whichever instance was created last.
     */
    private static Context mContext;
    /**
     * Device position used for the current route, set in startBuildPath(Location); redraw code
     * checks it for null because it stays unset until a position is known.
     */
    public static LatLng myLatLng;
    /**
     * Destination from geocoding, set by setDestenMapPoint; it must be non-null before
     * startBuildPath(Location) runs, because that method builds the bounds and route URL from it.
     */
    public static LatLng destenitLatLng;

    private ProgressDialog progress;

    public static Button walkinBtn;
    public static Button driveBtn;
    private RelativeLayout btnArea;
    public static Button listBtn;
    public static Button mapBtn;
    private ImageView toggleMapButton;
    public static String mStartAdress;
    public static String mEndAdress;
    public static String coord = null;

    public static Context getContext() {
        return mContext;
    }

    private String address = "";
    private String name = "";
    private TextView textAdress;
    /**
     * Options of the last point drawn by drowRoadPoint; every full redraw re-adds it after
     * mapView.clear(), so the marker survives mode and zoom changes.
     */
    MarkerOptions lastRoadParker;
    /**
     * Width of the overview segments; FilterGeoPointsTask draws the detailed route with the same
     * literal width 4.
     */
    private static final int roteWidth = 4;

    private int routeColor = Color.BLUE;
    /**
     * True while route mode is on; the toggle button flips it, and each press shows or hides the
     * drive/walk button area to match.
     */
    private boolean switchToDrivingWalkingMode = false;

    /**
     * Finishes the instance held in mContext, i.e. the one created last, so other classes can
     * close this screen without a reference to it.
     */
    public static void closeScreen() {
        ((WizMapActivityV2) mContext).finish();
    }

    /**
     * Nothing but the progress dialog is prepared when readyToGo fails, so hGotData and the
     * buttons are used only after the check passes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findado_map_layout);
        ApplicationPDB.configActivity(this);
        mContext = this;
        // A new doctor: the route and the destination of the previous one are dropped.
        listSection = null;
        // The static lists outlive the activity, so without clearing them a new screen would show
        // the previous destination's route.
        listSectionWalking.clear();
        listSectionDriving.clear();
        destenitLatLng = null;


        // Built before the Play services check so that hGotData and the route callbacks, which
        // call progress.hide(), always find a dialog.
        progress = new ProgressDialog(mContext);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        if (readyToGo()) {
            setUpMapIfNeeded();
            // Records page 3 as the active page; onBackPressed records page 2 instead.
            StateManager.saveActivePage(mContext, 3);

            ImageView homeButton = (ImageView) findViewById(R.id.ImageButton01_Document);
            toggleMapButton = (ImageView) findViewById(R.id.ImageButton05_Document);
            walkinBtn = (Button) findViewById(R.id.WalkingButton);
            driveBtn = (Button) findViewById(R.id.DrivingButton);
            mapBtn = (Button) findViewById(R.id.MapButton);
            listBtn = (Button) findViewById(R.id.ListButton);
            btnArea = (RelativeLayout) findViewById(R.id.ButtonArea);

            // Initial tab state: Map and Driving highlighted, matching map_btn_active and
            // drive_btn_active being true.
            mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
            mapBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
            listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
            listBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));

            drive_btn_active = true;
            walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
            walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
            driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
            driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));

            // Missing "address" or "name" extras leave the fields as empty strings.
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("address")) {
                address = bundle.getString("address");
            }
            if (bundle.containsKey("name")) {
                name = bundle.getString("name");
            }

            textAdress = (TextView) findViewById(R.id.textViewAdress);

            if (progress == null) {
                progress = new ProgressDialog(mContext);
                progress.setMessage("Loading...");
                progress.setCancelable(false);
            }

            // Resolves the address asynchronously; the outcome comes back as a message to
            // hGotData.
            FinAdo_Manager.getInstance(mContext).getPointByAddress(address, hGotData);

            // With name "Clinic" and address "Main St 1" the label reads "Clinic, Main St 1"; with
            // an empty name it shows only the address.
            if (name.length() > 0) {
                textAdress.setText(name + ", " + address);
            } else {
                textAdress.setText(address);
            }

            // Closes the FindADoFragmentActivity screen through its static closeScreen as well as
            // this one, and, unlike onBackPressed, saves no page state.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FindADoFragmentActivity.closeScreen();
                    finish();
                }
            });

            toggleMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First press enters route mode: shows the mode buttons, marks the Map tab
                    // active, requests a driving route and records that a route is shown.
                    if (!switchToDrivingWalkingMode) {
                        btnArea.setVisibility(View.VISIBLE);
                        listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
                        mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
                        map_btn_active = true;
                        startGetRoute();
                        StateManager.saveHasRoute(mContext, 1);
                        switchToDrivingWalkingMode = true;
                    } else {
                        if (mapView != null) {
                            mapView.clear();
                        }
                        btnArea.setVisibility(View.GONE);
                        switchToDrivingWalkingMode = false;
                        // Cleared so the overview preview in showDetailRoot does not redraw the
                        // old route.
                        listOverViewRoot.clear();
                        if (destenitLatLng != null) {
                            addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                        }
                        if (mapView != null) {
                            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(destenitLatLng, 10));
                        }
                    }
                }
            });

            setVisibleBaner();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS; a recoverable error shows
     * ErrorDialogFragment, whose dismissal finishes the activity, and any other error shows a
     * toast and finishes at once.
     */
    protected boolean readyToGo() {
        boolean checkConn = false;
        //check the status of google services availability.
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (statusCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                ErrorDialogFragment.newInstance(statusCode).show(getSupportFragmentManager(), TAG_ERROR_DIALOG_FRAGMENT);
            } else {
                Toast.makeText(this, R.string.common_google_play_services_install_text_tablet, Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            checkConn = true;
        }
        return checkConn;
    }

    /**
     * Created during construction on the main thread, so its messages are handled there. Codes: 1
     * carries the destination LatLng in obj and an optional "country" string in data; -1 is a
     * parse error, 0 an unknown address, 2 a connection error; any other code only hides the
     * progress dialog.
     */
    Handler hGotData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden on every reply even when it was never shown.
            progress.hide();
            switch (msg.what) {
                case 1:
                    LatLng destination = (LatLng) msg.obj;
                    setDestenMapPoint(destination, "doctor");

                    Bundle b = msg.getData();
                    if (b != null && b.containsKey("country")) {
                        String country = b.getString("country");
                        if (country.length() > 0) {
                            // For a label "Clinic, Main St 1" and country "X" the label becomes
                            // "Clinic, Main St 1, X"; address is updated too, so the info window
                            // and the native map search use the longer text.
                            address = textAdress.getText() + ", " + country;
                            textAdress.setText(address);
                        }
                    }
                    break;
                case -1:
                    DialogHelper.ShowMessageWindow(mContext, getString(R.string.dialog_title_error),
                            "Error parsing Google geocode webservice response.");
                    // Each failure hides and disables the toggle button, so no route can be
                    // requested without a destination.
                    toggleMapButton.setEnabled(false);
                    toggleMapButton.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    ShowUnknownAddressDialog();
                    toggleMapButton.setEnabled(false);
                    toggleMapButton.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    DialogHelper.ShowMessageWindow(mContext, getString(R.string.dialog_title_error),
                            getString(R.string.error_connection));
                    toggleMapButton.setEnabled(false);
                    toggleMapButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    private void setVisibleBaner() {
        ImageView banner = (ImageView) findViewById(R.id.imgV);
        banner.setImageResource(R.drawable.findado_banner_asge);
    }

    /**
     * Geocodes address with the platform Geocoder and, while nothing matches, retries after
     * dropping the leading word each time: "12 Main Street Springfield" is tried as is, then as
     * "Main Street Springfield", "Street Springfield" and "Springfield". Returns the first match's
     * country code, or the passed-in country when nothing matches or an exception is thrown.
     */
    private String getPointByAddress(ImageView nextButton, String country) {
        Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocationName(address, 5);
            int count = 0;
            // count grows once per retry, but the inner loop is checked only against the tokens,
            // so one pass can go past 5; the outer check only stops a further restart from the
            // full address.
            while (addresses.size() == 0 && count < 5) {
                StringTokenizer stringTokenizer = new StringTokenizer(address, " ");
                String n_adress;
                String new_search = address;
                while (stringTokenizer.hasMoreTokens() && addresses.size() == 0) {
                    n_adress = stringTokenizer.nextToken();
                    // Cuts the token plus the following space; the split assumes single spaces
                    // between words.
                    new_search = new_search.substring(n_adress.length() < new_search.length() ? n_adress.length() + 1 : n_adress.length());
                    addresses = geoCoder.getFromLocationName(new_search, 5);
                    count++;
                }
            }
            if (addresses.size() > 0) {
                country = addresses.get(0).getCountryCode();
                if (mapView != null) {
                    setDestenMapPoint(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()), "doctor");
                }
            } else {
                // With no match the passed button is hidden and disabled and the user is offered
                // the native map app.
                nextButton.setEnabled(false);
                nextButton.setVisibility(View.INVISIBLE);

                ShowUnknownAddressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            nextButton.setEnabled(false);
            nextButton.setVisibility(View.INVISIBLE);

            ShowUnknownAddressDialog();
        }
        return country;
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
     * installed) and the map has not already been instantiated.
     * <p/>
     * If it isn't installed {@link SupportMapFragment} (and
     * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for the user to
     * install/update the Google Play services APK on their device.
     */
    private void setUpMapIfNeeded() {
        // Runs its setup only once; listOverViewRoot is created here, before getMap, so the list
        // exists even when the map does not.
        if (mapView == null) {
            listOverViewRoot = new ArrayList<PolylineOptions>();
            // getMap can return null when the map is not available; then no listeners are set, and
            // the later null checks on mapView skip drawing.
            mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
            if (mapView != null) {
                mapView.setMyLocationEnabled(true);
                mapView.getUiSettings().setZoomControlsEnabled(true);
                // Every camera move, including the animations in startBuildPath and drowRoadPoint,
                // makes showDetailRoot choose between the detailed and the overview drawing.
                mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {
                        showDetailRoot();
                    }
                });

                // Every marker gets the same window, filled from the activity's current name and
                // address rather than from the marker; because getInfoWindow returns a view,
                // getInfoContents is not used.
                mapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        View v = getLayoutInflater().inflate(R.layout.findado_map_marker, null);
                        TextView title = (TextView) v.findViewById(R.id.markerTitle);
                        TextView address = (TextView) v.findViewById(R.id.markerAddress);
                        title.setText(name);
                        address.setText(WizMapActivityV2.this.address);
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });

                // Tapping the info window requests a route as the toggle does, but leaves
                // switchToDrivingWalkingMode unchanged.
                mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        startGetRoute();
                        StateManager.saveHasRoute(mContext, 1);
                    }
                });

                // Returning false keeps the default tap behaviour (centre and info window) for the
                // "doctor" marker; returning true consumes taps on all other markers, so the
                // position and road markers open no window.
                mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (marker.getTitle().equals("doctor"))
                            return false;
                        else
                            return true;
                    }
                });
            }
        }
    }

    /**
     * type becomes the marker title, which the marker click listener compares with "doctor";
     * nothing is drawn when the map is null.
     */
    public void addMapPoints(LatLng point, int idRes, String type) {
        MarkerOptions positiondest = new MarkerOptions().position(point);
        positiondest.title(type);
        positiondest.icon(BitmapDescriptorFactory.fromResource(idRes));
        if (mapView != null) {
            mapView.addMarker(positiondest);
        }
    }

    /**
     * True while the overview drawing is on the map, so camera moves at low zoom do not redraw it
     * every time; the detail branch resets it.
     */
    private boolean showingPreview;

    /**
     * Above zoom 10 with a known route, e.g. zoom 12, the detailed route is rebuilt for the
     * visible region; at zoom 10 or below the markers and overview segments are drawn once. Only
     * the camera listener calls it, and that listener is set only when mapView is non-null.
     */
    public void showDetailRoot() {
        if (listSection != null && listSection.size() > 0 && mapView.getCameraPosition().zoom > 10) {
            showingPreview = false;
            if (filterAndShowDetailRoute != null) {
                // Cancelling the previous task lets only the newest viewport reach the map; its
                // loops stop early through isCancelled.
                filterAndShowDetailRoute.cancel(true);
            }
            filterAndShowDetailRoute = new FilterGeoPointsTask();
            // The task reads the section list on a background thread through this reference.
            filterAndShowDetailRoute.execute(mapView.getProjection().getVisibleRegion(), listSection);
        } else {
            if (!showingPreview) {
                mapView.clear();
                if (myLatLng != null) {
                    addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
                }
                if (destenitLatLng != null) {
                    addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                }

                if (listOverViewRoot != null) {
                    for (PolylineOptions option : listOverViewRoot) {
                        mapView.addPolyline(option);
                    }
                }

                if (lastRoadParker != null) {
                    mapView.addMarker(lastRoadParker);
                }
                showingPreview = true;
            }
        }
    }

    FilterGeoPointsTask filterAndShowDetailRoute;

    /**
     * Builds the route polyline from the points that lie in the visible region
     * (plus one neighbouring point on each side).
     */
    class FilterGeoPointsTask extends AsyncTask<Object, Void, PolylineOptions> {
        @Override
        protected PolylineOptions doInBackground(Object... params) {
            PolylineOptions options = null;

            if (!isCancelled()) {
                VisibleRegion region = (VisibleRegion) (params[0]);
                LatLngBounds latLngBounds = region.latLngBounds;

                ArrayList<LatLng> listPoints = new ArrayList<LatLng>();
                ArrayList<Section> sections = (ArrayList<Section>) params[1];
                ArrayList<LatLng> allPoints = new ArrayList<LatLng>();

                // The sections are joined in order into one point list, so the line runs on across
                // section boundaries.
                for (Section section : sections) {
                    if (isCancelled()) {
                        return options;
                    }
                    allPoints.addAll(section.list);
                }

                LatLng latLngNextLastPoint = null;
                // Each point inside the bounds is kept; the first kept point also brings its
                // predecessor, and the successor of the last kept point is added after the loop,
                // so the line runs out past the screen edges. For P0..P5 with P2 and P3 visible
                // the result is P1,P2,P3,P4; with only P1 and P4 visible it is P0,P1,P4,P5, which
                // joins P1 straight to P4.
                for (int i = 0; i < allPoints.size(); i++) {
                    if (isCancelled()) {
                        return options;
                    }

                    LatLng latLng = allPoints.get(i);
                    LatLng latLngPrev = null;
                    if (i - 1 >= 0) {
                        latLngPrev = allPoints.get(i - 1);
                    }

                    if (latLngBounds.contains(latLng)) {
                        if (listPoints.size() == 0 && latLngPrev != null) {
                            listPoints.add(latLngPrev);
                        }
                        listPoints.add(latLng);
                        if (i + 1 < allPoints.size()) {
                            latLngNextLastPoint = allPoints.get(i + 1);
                        } else {
                            // When the last visible point is also the final route point, no
                            // successor is added.
                            latLngNextLastPoint = null;
                        }
                    }
                }

                if (latLngNextLastPoint != null) {
                    listPoints.add(latLngNextLastPoint);
                }

                PolylineOptions options1 = new PolylineOptions();

                options1.width(4).color(routeColor);
                options1.addAll(listPoints);
                // A task cancelled during the build still returns null, so no stale line is drawn.
                if (!isCancelled()) {
                    options = options1;
                }
            }

            return options;
        }

        /**
         * Redraws the whole map (markers, detailed line and road marker) but not the overview
         * segments, which appear only in the low-zoom preview.
         */
        @Override
        protected void onPostExecute(PolylineOptions options) {
            if (!isCancelled()) {
                if (mapView != null) {
                    mapView.clear();
                    if (myLatLng != null) {
                        addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
                    }

                    if (destenitLatLng != null) {
                        addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                    }

                    if (options != null) {
                        mapView.addPolyline(options);
                    }

                    if (lastRoadParker != null) {
                        mapView.addMarker(lastRoadParker);
                    }
                }
            }
        }
    }

    /**
     * Stores the destination, adds its marker and centres the camera on it at zoom 10.
     */
    private void setDestenMapPoint(LatLng latLon, String type) {
        destenitLatLng = latLon;
        addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, type);
        if (mapView != null) {
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(destenitLatLng, 10));
        }
    }

    /**
     * Always requests a driving route: if walking was selected, the Driving tab is highlighted
     * again first.
     */
    private void startGetRoute() {
        if (progress == null) {
            progress = new ProgressDialog(mContext);
            progress.setMessage("Loading...");
            progress.setCancelable(false);
        }
        if (!drive_btn_active) {
            walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
            driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left);
            walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
            driveBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
            drive_btn_active = true;
            Walking = false;
        }
        Walking = false;
        startBuildPath(mContext);
    }

    /**
     * True while the Map tab is selected; ListButn_click sets it to false, and MapButn_click and
     * the toggle button set it back.
     */
    public static boolean map_btn_active = true;

    /**
     * Only changes tab highlights; v gets the active Map background.
     */
    public void MapButn_click(View v) {
        if (!map_btn_active) {
            listBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
            v.setBackgroundResource(R.drawable.findado_map_btn_left);
            listBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
            mapBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
            map_btn_active = true;
        }
    }

    /**
     * Opens MapListActivity with the shown address label; its result comes back to
     * onActivityResult under LIST_ACTIVITY.
     */
    public void ListButn_click(View v) {
        if (map_btn_active) {
            mapBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
            v.setBackgroundResource(R.drawable.findado_map_btn_right);
            mapBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
            listBtn.setTextColor(getResources().getColor(R.color.findado_map_banner_color));
            map_btn_active = false;

            Intent intent = new Intent(mContext, MapListActivity.class);
            intent.putExtra("address", textAdress.getText().toString());
            startActivityForResult(intent, LIST_ACTIVITY);
        }
    }

    public static boolean drive_btn_active = true;

    /**
     * Works only when walking is selected and the map exists: clears the map, redraws the
     * endpoints, switches the tab highlight and requests a driving route.
     */
    public void DrivingButn_click(View v) {
        if (!drive_btn_active) {
            if (mapView != null) {
                mapView.clear();
                if (myLatLng != null) {
                    addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
                }
                if (destenitLatLng != null) {
                    addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                }
                walkinBtn.setBackgroundResource(R.drawable.findado_map_btn_right_inactive);
                v.setBackgroundResource(R.drawable.findado_map_btn_left);
                walkinBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
                ((Button) v).setTextColor(getResources().getColor(R.color.findado_map_banner_color));
                drive_btn_active = true;
                Walking = false;
                startBuildPath(mContext);
            }
        }
    }

    /**
     * Counterpart of DrivingButn_click: works only when driving is selected and switches to a
     * walking route request.
     */
    public void WalkingButn_click(View v) {
        if (drive_btn_active) {
            if (mapView != null) {
                mapView.clear();
                if (myLatLng != null) {
                    addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
                }
                if (destenitLatLng != null) {
                    addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                }
                driveBtn.setBackgroundResource(R.drawable.findado_map_btn_left_inactive);
                v.setBackgroundResource(R.drawable.findado_map_btn_right);
                driveBtn.setTextColor(getResources().getColor(R.color.findado_btn_color));
                ((Button) v).setTextColor(getResources().getColor(R.color.findado_map_banner_color));
                drive_btn_active = false;
                Walking = true;
                startBuildPath(this);
            }
        }
    }

    /**
     * A geo URI at 0,0 with a q parameter asks the map app that handles it to search for the
     * query; the address is appended as it is.
     */
    protected void startNativeMap() {
        String uri = "geo:0,0?q=" + address;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri)));
    }

    /**
     * Shown when the address cannot be placed; the positive button hands the search to the native
     * map app.
     */
    private void ShowUnknownAddressDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage("Try find this address in native map.").setTitle(
                "Unknown address");
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.setPositiveButton("Go native map", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startNativeMap();
                dialog.dismiss();
            }
        });
        alertBuilder.show();
    }

    /**
     * Travel mode for the next route request; it is passed to JSONparser.getUrl and read by
     * onStepPointsDrow to choose the list that receives the sections.
     */
    static boolean Walking = false;

    /**
     * Replaces the road marker and keeps its options, so full redraws re-add it; the camera zooms
     * to three levels below the map maximum, e.g. 18 when the maximum is 21.
     */
    public void drowRoadPoint(LatLng coord) {
        if (lastRoadParker != null) {
            lastRoadParker.visible(false);
        }
        lastRoadParker = new MarkerOptions().position(coord).title("");
        lastRoadParker.icon(BitmapDescriptorFactory.fromResource(R.drawable.findado_btn_point));
        mapView.addMarker(lastRoadParker);
        mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, mapView.getMaxZoomLevel() - 3));
    }

    /**
     * Request code of the location settings screen opened by LocationAlert.
     */
    private static final int NAVIGATION = 4321;

    /**
     * Finds a start position: the map's own location first, then the last known fix of an allowed
     * provider, and otherwise a listener on the network and GPS providers that handles a single
     * update. When no provider is allowed, the user is asked to enable one.
     */
    public void startBuildPath(Context context) {
        // The progress dialog shown here is hidden by the route callbacks, onError, or while
        // waiting for a fix.
        if (mapView != null && progress != null && !progress.isShowing()) {
            progress.show();
        }

        if (mapView != null) {
            if (mapView.getMyLocation() == null) {
                // Getting LocationManager object from System Service LOCATION_SERVICE
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // A comma-separated list of enabled providers, such as "gps,network"; it is empty
                // when location is switched off.
                String provider = Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                Log.e("Provider", provider);
                if (provider.length() != 0) {
                    Location mLocation;
                    // With both providers allowed, the best provider for empty criteria is used;
                    // false lets getBestProvider also return disabled providers.
                    if (provider.contains("gps") && provider.contains("network")) {
                        String strLocationProvider = locationManager.getBestProvider(criteria, false);
                        mLocation = locationManager.getLastKnownLocation(strLocationProvider);
                    } else {
                        if (provider.contains("network")) {
                            mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } else {
                            // Any other non-empty list, such as just "gps", falls back to the GPS
                            // provider.
                            mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                    if (mLocation == null) {
                        // no last known location: wait for the first update
                        progress.hide();
                        // The previous listener is removed so that only one update listener is
                        // ever registered.
                        if (impl != null) {
                            locationManager.removeUpdates(impl);
                        }
                        impl = new LocationListenerImpl();
                        // Minimum time 0 and distance 0 ask for every update; the listener
                        // unregisters itself after the first one.
                        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, impl);
                        }
                        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, impl);
                        }
                    } else {
                        startBuildPath(mLocation);
                    }

                } else {
                    LocationAlert(mContext);
                }

            } else {
                startBuildPath(mapView.getMyLocation());
            }
        }
    }

    /**
     * Requires destenitLatLng to be set: it goes into the camera bounds and the route URL. Clears
     * the map, places both endpoints, frames them with 100 px padding, shows the mode buttons and
     * requests the route with this activity as listener.
     */
    private void startBuildPath(Location mLocation) {
        if (mapView != null) {
            mapView.clear();
            myLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());

            addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
            if (destenitLatLng != null) {
                addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(myLatLng);
            builder.include(destenitLatLng);

            mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            btnArea.setVisibility(View.VISIBLE);

            getJSON.IsEvalibleInterNetConnection(mContext, JSONparser.getUrl(myLatLng.latitude, myLatLng.longitude,
                    destenitLatLng.latitude, destenitLatLng.longitude, Walking), this);
        }
    }

    /**
     * The error dialog and progress dialog are handled on the UI thread through runOnUiThread.
     */
    @Override
    public void onError(final String error) {
        runOnUiThread(new Runnable() {
            public void run() {
                progress.hide();
                InetAlert(mContext, "Error", error);
            }
        });
    }

    /**
     * Coarse route segments, one per onOverviewPpolylineDrow call; the low-zoom preview redraws
     * them, and the toggle-off and list-return paths clear them.
     */
    private ArrayList<PolylineOptions> listOverViewRoot;

    /**
     * Each call adds one two-point segment with the route width and colour, draws it at once and
     * keeps it for later preview redraws; the first call hides the progress dialog.
     */
    @Override
    public void onOverviewPpolylineDrow(final LatLng from, final LatLng to) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (progress.isShowing()) {
                    progress.hide();
                }

                PolylineOptions poliline = new PolylineOptions();
                poliline.add(from, to);
                poliline.width(roteWidth).color(routeColor);
                listOverViewRoot.add(poliline);

                if (mapView != null) {
                    mapView.addPolyline(poliline);
                }
            }
        });
    }

    private LocationListenerImpl impl;

    /**
     * Keeps the reference as the current route and copies its sections into the list for the
     * active mode; nothing is drawn here, as the next camera change shows the sections.
     */
    @Override
    public void onStepPointsDrow(ArrayList<Section> listSection) {
        WizMapActivityV2.listSection = listSection;
        if (Walking) {
            listSectionWalking.clear();
            listSectionWalking.addAll(listSection);
        } else {
            listSectionDriving.clear();
            listSectionDriving.addAll(listSection);
        }
    }

    /**
     * Request code for MapListActivity.
     */
    private static final int LIST_ACTIVITY = 5586;

    /**
     * From the list screen, HIDE_DRIVE_WLK_MODE toggles route mode through the toggle button; any
     * other result clears the map and requests the route again from the known position. From the
     * settings screen, RESULT_CANCELED makes it check the providers again and either retry or
     * report that none is selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LIST_ACTIVITY:
                if (resultCode == HIDE_DRIVE_WLK_MODE) {
                    toggleMapButton.performClick();
                } else {
                    mapView.clear();
                    listOverViewRoot.clear();
                    if (myLatLng != null) {
                        // The route is requested again only when a start position is already
                        // known, with the same travel mode as before.
                        getJSON.IsEvalibleInterNetConnection(mContext, JSONparser.getUrl(myLatLng.latitude, myLatLng.longitude,
                                destenitLatLng.latitude, destenitLatLng.longitude, Walking), this);
                        addMapPoints(myLatLng, R.drawable.findado_btn_point, "");
                    }
                    if (destenitLatLng != null) {
                        addMapPoints(destenitLatLng, R.drawable.findado_btn_point_green, "doctor");
                    }
                    if (lastRoadParker != null) {
                        mapView.addMarker(lastRoadParker);
                    }
                }
                break;
            case (NAVIGATION):
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i("navigation data", "" + data);
                    String provider = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (provider.length() == 0) {
                        progress.cancel();
                        InetAlert(this, "Location detector", getString(R.string.location_not_select));
                    } else {
                        startBuildPath(mContext);
                    }
                }
                break;
        }
    }

    /**
     * Static, so any screen can show this one-button, cancelable message with its own context.
     */
    public static void InetAlert(Context mContext, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setCancelable(true).setTitle(title)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable: "Yes" opens the location settings under NAVIGATION, so onActivityResult
     * retries, and "No" cancels the progress dialog. The parameter shadows the static mContext
     * field.
     */
    private void LocationAlert(final Context mContext) {
        final Context context = mContext;
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(R.string.location_fail)).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                ((Activity) mContext).startActivityForResult(intent, NAVIGATION);
                                Toast.makeText(mContext, "Select GPS or network", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                progress.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unregisters the pending one-shot listener so that no location update reaches a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (impl != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(impl);
        }
        super.onDestroy();
    }

    /**
     * Records page 2 as active and that no route is shown before finishing, which the home button
     * does not do.
     */
    @Override
    public void onBackPressed() {
        StateManager.saveActivePage(mContext, 2);
        StateManager.saveHasRoute(mContext, 0);
        finish();
    }

    /**
     * One-shot listener: the first fix builds the route on the UI thread, then the listener
     * removes itself from all providers.
     */
    private class LocationListenerImpl implements LocationListener {

        @Override
        public void onLocationChanged(final Location location) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startBuildPath(location);
                }
            });
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged.
            Log.e("", "status = " + status);
        }

    }

    /**
     * The default error dialog fragment displaying Google PlayServices error codes.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Argument key under which the Play services status code travels to onCreateDialog.
         */
        static final String ARG_STATUS = "status";

        /**
         * Creates a new instance of ErrorDialogFragment.
         *
         * @param errorCode is the status code as the results of {@link GooglePlayServicesUtil#isGooglePlayServicesAvailable(android.content.Context)}
         *
         * @return new instance of ErrorDialogFragment.
         */
        static ErrorDialogFragment newInstance(int errorCode) {
            Bundle args = new Bundle();
            args.putInt(ARG_STATUS, errorCode);
            ErrorDialogFragment result = new ErrorDialogFragment();
            result.setArguments(args);
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reading the status from the arguments lets the dialog be rebuilt after the fragment
            // is recreated.
            int status = getArguments().getInt(ARG_STATUS);
            return GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0 /* default request code */);
        }

        /**
         * Dismissing the dialog finishes the host activity, since readyToGo did not set up the
         * screen.
         */
        @Override
        public void onDismiss(DialogInterface dlg) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Stores the route's start and end addresses in the public static fields.
     */
    public static void setRoadInfo(String start_address, String endaddress, String distanceStr, String durationStr) {
        mStartAdress = start_address;
        mEndAdress = endaddress;
    }

}
