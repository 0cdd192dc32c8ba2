/*
 * Holds permission name constants as static strings, grouped in a nested permission class.
 */
package zalnorix.asge.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="zalnorix.asge.activity.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}
