/*
 * Caches the application's manifest meta-data Bundle in a static field so other code can read it
 * after Init has run.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PlatformConfig {
	/**
	 * Stays null until Init succeeds, and stays null if the package lookup throws.
	 */
	static private Bundle mMetaData = null;

	static public Bundle GetMetaData() {
		return mMetaData;
	}
	
	static public void Init(Activity activity) 
	{
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
				.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			mMetaData = appInfo.metaData;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
