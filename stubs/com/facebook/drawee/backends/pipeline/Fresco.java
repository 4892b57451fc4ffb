/*
 * Stand-in for Facebook Fresco's entry point. Fresco's real AARs depend on support-v4 23 and on
 * native code that cannot load under Robolectric, so this only records the context it was
 * initialized with; SimpleDraweeView does its own loading.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    /** Context last given to initialize, or null before it is called. */
    public static Context context;

    public static void initialize(Context initContext) {
        context = initContext;
    }
}
