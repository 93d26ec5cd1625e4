/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package mobi.caldaza.threekingdomsgo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mobi.caldaza.threekingdomsgo.permission.C2D_MESSAGE";
    }
}
