/*
 * Turns a directions JSON response into map data and pushes it out through a listener. parse takes
 * the first leg of the first route and first emits the route's overview polyline as point pairs
 * via onOverviewPpolylineDrow. It then passes the addresses, distance and duration text to
 * WizMapActivityV2.setRoadInfo. Last, it builds one Section per step and hands the list to
 * onStepPointsDrow. decodePoints turns encoded polyline strings into LatLng lists, and getUrl
 * builds the request URL.
 */
package route;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import melriVo.WizMapActivityV2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONparser {

    /**
     * Only the first route and its first leg are used. The opt lookups return null for a missing
     * key or an empty array. A missing route or leg is reported through onError; other missing
     * keys make the next lookup throw a NullPointerException.
     */
    public static void parse(JSONObject mapsInfo, OnStepDecodeListner listner) throws AuthenticationException {
        final JSONArray routes = mapsInfo.optJSONArray("routes");
        final JSONObject route = routes == null ? null : routes.optJSONObject(0);
        final JSONArray legs = route == null ? null : route.optJSONArray("legs");
        final JSONObject leg = legs == null ? null : legs.optJSONObject(0);
        if (leg == null) {
            // optString returns an empty string when status is absent, so onError never receives
            // null here.
            listner.onError(mapsInfo.optString("status"));
            return;
        }
        //  distance
        final JSONObject distanceInfo = leg.optJSONObject("distance");
        final String distancestring = distanceInfo.optString("text");


        // time needed
        final JSONObject duration = leg.optJSONObject("duration");
        final String timestring = duration.optString("text");

        final String end_address = leg.optString("end_address");
        final String start_address = leg.optString("start_address");

        //polyline to overlay
        drowOverViewPolline(listner, route);


        WizMapActivityV2.setRoadInfo(start_address,end_address,distancestring,timestring);


        //================= setting the list of step for step view and step navigation =================
        getDetailStepsPoints(listner, leg);


    }


    /**
     * Builds one Section per entry of leg.steps, in array order, with the step's start coordinate,
     * decoded polyline and html_instructions text. The list goes out in one onStepPointsDrow call
     * after the loop, so the listener gets no steps if any step throws. A missing lat or lng
     * becomes NaN through optDouble.
     */
    private static void getDetailStepsPoints(final OnStepDecodeListner listner, final JSONObject leg) {
        final JSONArray steps = leg.optJSONArray("steps");
        final ArrayList<Section> listSection = new ArrayList<Section>();
        for (int i = 0; i < steps.length(); i++) {
            final JSONObject step = steps.optJSONObject(i);
            final String instruction = step.optString("html_instructions");

            //start location of the step
            final JSONObject startP = step.optJSONObject("start_location");
            //stepPolyline
            final JSONObject stepPolyline = step.optJSONObject("polyline");
            final String encodedPoints = stepPolyline.optString("points");
            final Location startGeo = new Location("");
            startGeo.setLatitude(startP.optDouble("lat"));
            startGeo.setLongitude(startP.optDouble("lng"));

            //draw step polyline and adding it to arraylist
            listSection.add( new Section(startGeo.getLatitude(),
                    startGeo.getLongitude(),
                    decodePoints(encodedPoints),
                    instruction));

        }
        listner.onStepPointsDrow(listSection);
    }


    /**
     * Emits n-1 segments for n decoded points: for points A, B, C the listener gets (A,B) then
     * (B,C). With zero or one point, no call is made.
     */
    private static void drowOverViewPolline(final OnStepDecodeListner listner, final JSONObject route) {
        JSONObject overviewPolylines = null;
        try {
            overviewPolylines = route.getJSONObject("overview_polyline");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encodedString = null;
        try {
            encodedString = overviewPolylines.getString("points");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<LatLng> routePoints = decodePoints(encodedString);
        for (int j = 0; j < routePoints.size() - 1; j++) {
            final LatLng src = routePoints.get(j);
            final LatLng dest = routePoints.get(j + 1);
            final LatLng ps = new LatLng(src.latitude,
                    src.longitude);
            final LatLng pe = new LatLng(dest.latitude,
                    dest.longitude);
            listner.onOverviewPpolylineDrow(ps, pe);
        }
    }

    /**
     * Each coordinate is a signed delta in 1e-5 degrees, stored as 5-bit chunks, least significant
     * first. Each character is offset by 63, and the 0x20 bit flags that another chunk follows.
     * Latitude and longitude deltas alternate and are added into the running totals lat and lng.
     */
    public static List<LatLng> decodePoints(final String encoded_points) {
        int index = 0, lat = 0, lng = 0;
        final List<LatLng> decodedPointsList = new ArrayList<LatLng>();
        try {
            int len = encoded_points.length();
            // Each pass reads one latitude chunk run and one longitude chunk run and adds exactly
            // one point.
            while (index < len) {
                int shift = 0, b, result = 0;
                do {
                    b = encoded_points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                // The low bit marks the sign: result 4 gives 2, and result 3 gives ~1 = -2.
                int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lat += dlat;
                shift = 0;
                result = 0;
                do {
                    b = encoded_points.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);

                int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                lng += dlng;
                // The totals are in 1e-5 degree units, so a lat total of 3850000 becomes 38.5.
                LatLng p = new LatLng(((double) lat / 1E5), ((double) lng / 1E5));
                decodedPointsList.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodedPointsList;
    }

    // googlemaps getting map with (currentlocation and destination)
    public static String getUrl(double from_lat, double from_lon, double to_lat, double to_lon, boolean Walking) {

        // Origin and destination go in as lat,lng pairs in Double.toString form. mode=walking is
        // appended only when Walking is true; otherwise no mode parameter is sent.
        StringBuffer urlString = new StringBuffer();
        urlString.append("http://maps.googleapis.com/maps/api/directions/json?language=en");
        urlString.append("&origin=");// from
        urlString.append(Double.toString(from_lat));
        urlString.append(",");
        urlString.append(Double.toString(from_lon));
        urlString.append("&destination=");// to
        urlString.append(Double.toString(to_lat));
        urlString.append(",");
        urlString.append(Double.toString(to_lon));

        if (Walking)
            urlString.append("&mode=walking");

        urlString.append("&sensor=false");
        Log.e("url", urlString.toString());

        return urlString.toString();
    }


    /**
     * onError is called when the response has no route or no leg.
     */
    public interface OnStepDecodeListner {
        public void onError(String error);

        /**
         * Called once per parse, with the sections of the first leg in step order.
         */
        public void onStepPointsDrow(ArrayList<Section> sections);

        /**
         * Called once per pair of consecutive overview points, before setRoadInfo and before the
         * step list.
         */
        public void onOverviewPpolylineDrow(LatLng startPoint, LatLng endPoint);
    }


}
