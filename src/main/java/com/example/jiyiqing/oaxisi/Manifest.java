/*
 * Holds the custom permission name used for JPush messages as a constant.
 */
package com.example.jiyiqing.oaxisi;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.jiyiqing.oaxisi.permission.JPUSH_MESSAGE";
    }
}
