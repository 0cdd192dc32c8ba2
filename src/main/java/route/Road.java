package route;

// Represents a road
public class Road {

    /**
     * The arrays start empty rather than null, so their length can be read before any assignment.
     */
    public double[][] mRoute = new double[0][0]; // All the coordinates of the  route
    public Point[] mPoints = new Point[0];       // Point of the route
    public int mColor;                           // Color to display the Road
    public String mName;                         // Name of the  Road
    public int mWidth;                           // How large to display the Road
    public String mDescription;                  // Description of the  Road
}
