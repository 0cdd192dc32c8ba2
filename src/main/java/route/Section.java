/*
 * Holds one route step: its start coordinate, its instruction text and its decoded points. The
 * constructor replaces the default empty list with the list passed in, without copying it.
 */
package route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Section {
    public List<LatLng> list = new ArrayList<LatLng>();
    public double startLatitude;
    public double startLongitude;
    public String instructions;

    public Section(final double startLatitude, final double startLongitude, final List<LatLng> list, final String instructions) {
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.list = list;
        this.instructions = instructions;
    }
}
