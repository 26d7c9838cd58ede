/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package tv.superawesome.sdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sd.itunes.helloKittyFoodTown.permission.C2D_MESSAGE";
    }
}
