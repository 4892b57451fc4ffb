/*
 * Stand-in for the Baidu Map SDK's initializer. No registry here serves the Baidu Map SDK (and
 * its native libraries cannot load under Robolectric); the app only calls initialize, so this
 * records that it was called and does nothing else.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** True once initialize has been called. */
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
