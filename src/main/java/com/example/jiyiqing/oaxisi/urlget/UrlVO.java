/*
 * Holds app-wide static state for reaching the backend: a host address, relative endpoint paths, a
 * session id string, and helpers around one SharedPreferences file named by SHARED_MAIN. Host_Url
 * ends in a slash and no path starts with one, so Host_Url + login_Url forms a full address. Each
 * preference helper reopens the file and overwrites the shared mShared field, so none depends on
 * an earlier call. isNetworkConnected uses none of this state.
 */
package com.example.jiyiqing.oaxisi.urlget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
public class UrlVO {

    public static final String SHARED_MAIN = "main";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NAME = "name";
    // Starts as an empty string; it is public and non-final, so it can be replaced at run time.
    public static String JSESSIONID = "";

    // Base prefix for every path below; its trailing slash is what separates host from path when
    // the two are concatenated.
    public static String Host_Url = "http://203.0.113.10:80/";
    public static String login_Url = "users/login";
    public static String person_Url = "users/getUserInfo";
    public static String uploadphoto_Url = "users/uploadImage";
    public static String updateinfo_Url = "users/updateUserInfo";
    public static String register_Url = "users/regist";
    public static String getcode_Url = "users/requestAuCode";
    public static String checkcode_Url = "users/checkAuCode";
    public static String changepwd_Url = "users/updatePassword";
    public static String forgetpwd_Url = "users/forget";
    public static String getperdevice_Url = "equipControl/readUserHas";
    public static String readInfo_Url = "equipControl/readSensorInfo";
    public static String sendsuggest_Url = "suggestion/send";
    public static String getversion_Url = "users/getVersion";
    public static String getdevice_Url = "equipControl/readEquipInfo";
    public static String unbindsn_Url = "equipControl/equipUnBinding";
    public static String unbinddevice_Url = "equipControl/userUnBinding";
    public static String binddevice_Url = "equipControl/userBinding";
    public static String sendnote_Url = "equipControl/changePs";
    public static String bindsn_Url = "equipControl/equipBinding";
    public static String readcityInfo_Url = "equipControl/getEnv";


    public final static String DATA_URL      = "/data/aoxisi/";
    public static final String SHARED_MAIN_XML        = "aoxisi.xml";

    // Reassigned at the start of every helper, so it only ever holds the most recently opened
    // preferences object.
    private static SharedPreferences mShared = null;
    // commit writes synchronously and its boolean result is discarded, so a failed write is not
    // reported to the caller.
    public static void saveShareData(String keyname,String key,Context context) {
        mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mShared.edit();
        editor.putString(keyname, key);
        editor.commit();
    }
    public static String getShareData(String keyname,Context context) {
        mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
        // A missing key yields the text "false" rather than null, so callers detect absence by
        // comparing against that string; the value read is also logged under tag devlog.
        String name = mShared.getString(keyname, "false");
        Log.i("devlog", "name:" + name);
        return name;
    }
    // Removing a key that is not stored changes nothing; like saveShareData, this commits
    // synchronously.
    public static void clearShareData(String keyname,Context context) {
        mShared = context.getSharedPreferences(SHARED_MAIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mShared.edit();
        editor.remove(keyname);
        editor.commit();
    }
    // Returns false for a null context or when there is no active network; otherwise it reports
    // whether the active network is available.
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
