/*
 * Holds the app's custom C2D message permission name as a constant.
 */
package org.cyberel.sing;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "org.cyberel.sing.permission.C2D_MESSAGE";
    }
}
