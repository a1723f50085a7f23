/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package app.isc.sn.job221;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "app.isc.sn.job221.permission.C2D_MESSAGE";
    }
}
