/*
 * Application subclass that creates the shared BitmapManager and UIEngine in its constructor and
 * exposes them, and itself as a Context, through static getters. On creation it copies the
 * package's version name and code into Global, falling back to "1.0" and 1 if the lookup fails. On
 * low memory it clears AQuery's bitmap cache.
 */
package com.evvenix.brainpopfeaturedmovieandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.androidquery.callback.BitmapAjaxCallback;

public class EvveNixApp extends Application {
	private static EvveNixApp instance;
	private static BitmapManager _bitmapManager; 
	private static UIEngine _UIEngine;
	public static BitmapManager getBitmapManager() {
		return _bitmapManager;
	}
	public static UIEngine UI() {
		return _UIEngine;
	}
	/**
	 * The statics are set when the application object is constructed, before onCreate, so the
	 * getters return null until then.
	 */
	public EvveNixApp() {
		instance = this;
		_bitmapManager = new BitmapManager();
		_UIEngine = new UIEngine();
	}
	@Override
	public void onLowMemory() {
		Logger.write("BwainPOP","Low Memory Warning");
		BitmapAjaxCallback.clearCache();
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.write("EvveNixApp.onCreate: Starting EvveNix app");
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			Global.appVersion = info.versionName;
			Global.appVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Global.appVersionCode = 1;
			Global.appVersion = "1.0";
			e.printStackTrace();
		}			
	}

	public static Context getContext() {
		return instance;
	}
}
