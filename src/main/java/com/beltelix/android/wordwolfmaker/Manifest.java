/*
 * Declares the app's C2D_MESSAGE permission name as a constant string.
 */
package com.beltelix.android.wordwolfmaker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.beltelix.android.wordwolfmaker.permission.C2D_MESSAGE";
    }
}
