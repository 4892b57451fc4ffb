/*
 * Application subclass that, on startup, stores itself in static fields and initializes the Baidu
 * map SDK, Fresco and JPush, with JPush in debug mode. StaticData's scaling helpers reach shared
 * data through getInstance, so they work only after onCreate has run. Activities register through
 * addActivity, and exit finishes each one still alive before ending the process.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyApplication extends Application {

	private static final String TAG = "JPush";
	public static Context applicationContext;
	private static MyApplication instance;
	private static ArrayList<WeakReference<Activity>> allactivity = new ArrayList<>();

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		applicationContext = this;
		instance = this;
		SDKInitializer.initialize(this);//百度地图的
		Fresco.initialize(applicationContext);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * The list holds the activities weakly, so finished ones can be freed before exit().
	 */
	public static void addActivity(Activity activity) {
		allactivity.add(new WeakReference<>(activity));
	}

	public static void exit() {
		for (WeakReference<Activity> reference : allactivity) {
			Activity activity = reference.get();
			if (activity != null) {
				activity.finish();
			}
		}
		// Ends the whole process with status 0 after the finish calls, so nothing after exit() in
		// the caller runs.
		System.exit(0);
	}
}
