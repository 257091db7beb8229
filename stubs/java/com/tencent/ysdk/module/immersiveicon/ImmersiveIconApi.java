/*
 * Stand-in for YSDK's immersive icon (a sign-in service's floating menu, not rebuilt here): each
 * feature asked for is written to the log under the tag "YSDK", with the thread it ran on.
 */
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi sInstance = new ImmersiveIconApi();

    public static ImmersiveIconApi getInstance() {
        return sInstance;
    }

    public void performFeature(String tag) {
        Log.i("YSDK", "performFeature " + tag + " on " + Thread.currentThread().getName());
    }
}
