/*
 * Application subclass that stores itself and an encrypted SharedPreferences instance in static
 * fields for app-wide access. attachBaseContext runs before onCreate; it installs MultiDex and
 * sets the startup flag that requests a master-data refresh. getApp and
 * getEncryptedSharedPreferences return null until onCreate has run.
 */
package com.tellatec.WebexpensesUI3;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.tellatec.WebexpensesUI3.util.EncryptedSharedPreferencesUtil;

public class SubApp extends Application {

	private static Context app;
	private static SharedPreferences encryptedSharedPreferences;

	// Set to true at startup to force a master data refresh
	private static Boolean startupForceMasterDataRefresh = false;

	@Override
	public void onCreate() {

		super.onCreate();

		app = this;
		encryptedSharedPreferences = EncryptedSharedPreferencesUtil.getEncryptedSharedPreferences(this, getPackageName());
	}

	public static Context getApp() {
		return app;
	}

	public static Boolean getStartupForceMasterDataRefresh() {
		return startupForceMasterDataRefresh;
	}

	public static void setStartupForceMasterDataRefresh(Boolean startupForceMasterDataRefresh) {
		SubApp.startupForceMasterDataRefresh = startupForceMasterDataRefresh;
	}

	public static SharedPreferences getEncryptedSharedPreferences() {
		return encryptedSharedPreferences;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
		setStartupForceMasterDataRefresh(true);
	}
}
