/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package torvivan.strangermeet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "torvivan.strangermeet.permission.C2D_MESSAGE";
    }
}
