/*
 * Stand-in for the JPush (JiGuang push) Android SDK. No registry here serves that SDK, and its
 * real client needs a push service and native code that cannot run under Robolectric, so this
 * class only keeps, in static fields, what the app sets: whether push is stopped and the alias
 * and tags it registered.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    /** Value last given to setDebugMode. */
    public static boolean debugMode;
    /** True once init has been called. */
    public static boolean initialized;
    /** True between stopPush and resumePush. */
    public static boolean stopped;
    /** Alias last given to setAliasAndTags, or null. */
    public static String alias;
    /** Tags last given to setAliasAndTags (may be null). */
    public static Set<String> tags;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Only sets the flag; the real JPush init starts its push service and registers the device.
     */
    public static void init(Context context) {
        initialized = true;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        alias = newAlias;
        tags = newTags;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }
}
