package route;

/**
 * Plain coordinate holder whose fields are set directly without range checks.
 */
public class Point {
    public double mLatitude;
    public double mLongitude;
    public String mName; // Name of the point
    String mDescription; // Description
    String mIconUrl;
}
