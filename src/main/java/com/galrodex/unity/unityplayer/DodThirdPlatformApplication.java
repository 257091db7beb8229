/*
 * At process start, runs the base Application setup, logs that creation happened, then initializes
 * GDTAction with an action set ID and a secret key.
 */
package com.galrodex.unity.unityplayer;

import android.util.Log;

import com.qq.gdt.action.GDTAction;

public class DodThirdPlatformApplication extends DodSDKApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("unity", "DodThirdPlatformApplication onCreate");
		GDTAction.init(this, "YOUR_GDT_ACTION_SET_ID", "YOUR_GDT_SECRET_KEY");
	}

}
