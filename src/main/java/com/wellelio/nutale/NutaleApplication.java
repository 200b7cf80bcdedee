/*
 * Application singleton that, on creation, sets up the database, Crashlytics, the date-time
 * library, storage directories under external storage, the crash log handler and push. It also
 * follows activity lifecycles through a stack of activity simple names and the last lifecycle
 * event seen. A memory trim while that event is "stopped" marks the app as backgrounded and sends
 * NutaleService a background action. A later activity start while still flagged sends a foreground
 * action.
 */
package com.wellelio.nutale;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.wellelio.nutale.db.DatabaseHolder;
import com.wellelio.nutale.push.PushManager;
import com.wellelio.nutale.service.NutaleService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Stack;

public class NutaleApplication extends Application implements Application.ActivityLifecycleCallbacks,
		ComponentCallbacks2 {

	/**
	 * Built when the class loads; the trailing slash lets subdirectory names be appended directly.
	 */
	public static final String appDir = Environment.getExternalStorageDirectory() + File.separator + "Nutale/";

	private static NutaleApplication instance;

	private Stack<String> activityStack;
	/**
	 * Empty until the first activity event, so a trim before any activity exists never counts as
	 * going to the background.
	 */
	private static String lifecycleState = "";
	/**
	 * Starts true, but onActivityCreated clears it before onActivityStarted runs, so the first
	 * launch sends no foreground action.
	 */
	public static boolean appInBackground = true;

	private String logDir;
	private String fileDir;

	public NutaleApplication() {
		activityStack = new Stack<>();
		logDir = null;
		fileDir = null;
	}

	public static synchronized NutaleApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes from secondary dex files are reachable during all later
		// setup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance returns this object for the rest of startup; it is null before
		// onCreate runs.
		instance = this;
		registerActivityLifecycleCallbacks(this);

		initDatabase();

		Fabric.with(this, new Crashlytics());
		com.jakewharton.threetenabp.AndroidThreeTen.init(this);

		initEmpty();
		// The app directory must come first, because mkdir does not create missing parents for the
		// file and log subdirectories.
		createAppDir();
		createFileDir();
		// Installed last, so a crash earlier in onCreate is not written by this handler.
		setupCrashHandler();

		PushManager.getInstance().init(this);
	}

	private void initEmpty() {
	}

	private void setupCrashHandler() {
		createLogDir();
		Thread.UncaughtExceptionHandler handler = new CrashReportHandler(getApplicationContext(), logDir);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	private void createLogDir() {
		logDir = appDir + "log/";
		File dir = new File(logDir);
		if (!dir.exists()) {
			// The result of mkdir is ignored; if it fails, the directory is simply absent.
			dir.mkdir();
		}
	}

	private void createAppDir() {
		File dir = new File(appDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	private void createFileDir() {
		fileDir = appDir + "file/";
		File dir = new File(fileDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	public String getFileDir() {
		return fileDir;
	}

	public PackageInfo getAppPackageInfo() {
		String myPkgName = getPackageName();
		PackageInfo myPkgInfo = null;
		// Flags 0 requests only basic package data; if the package is not found, null is returned
		// after logging.
		try {
			myPkgInfo = getPackageManager().getPackageInfo(myPkgName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			timber.log.Timber.e(e.toString());
		}
		return myPkgInfo;
	}

	private void initDatabase() {
		DatabaseHolder.getInstance().init(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		appInBackground = false;
		lifecycleState = "created";
		// One name is pushed per created activity and one popped per destroyed one, so the stack
		// size tracks how many activities are alive.
		activityStack.push(activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		lifecycleState = "started";
		// A stopped activity started again after the background trim: NutaleService clears the flag
		if (appInBackground) {
			Intent intent = new Intent(this, NutaleService.class);
			intent.setAction("com.wellelio.nutale.action.app.foreground");
			startService(intent);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		lifecycleState = "resumed";
	}

	@Override
	public void onActivityPaused(Activity activity) {
		lifecycleState = "paused";
	}

	@Override
	public void onActivityStopped(Activity activity) {
		lifecycleState = "stopped";
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		lifecycleState = "destroyed";
		activityStack.pop();
	}

	@Override
	public void onTrimMemory(int level) {
		// A trim while the last activity is stopped means the app went to the background
		if (lifecycleState.equals("stopped")) {
			appInBackground = true;
			startBackgroundService();
		}
		// The flag and service update happen before the superclass handles the trim.
		super.onTrimMemory(level);
	}

	private void startBackgroundService() {
		Intent intent = new Intent(this, NutaleService.class);
		intent.setAction("com.wellelio.nutale.action.app.background");
		startService(intent);
	}

}
