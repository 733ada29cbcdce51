/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.tordarix.lombard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.tordarix.lombard.permission.C2D_MESSAGE";
    }
}
