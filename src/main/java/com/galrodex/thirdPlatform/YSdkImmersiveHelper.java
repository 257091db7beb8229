/*
 * Runs the immersive-icon feature for the given tag on the current Unity activity's UI thread,
 * whatever thread the call comes from.
 */
package com.galrodex.thirdPlatform;

import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.unity3d.player.UnityPlayer;

public class YSdkImmersiveHelper {
    public static void performFeature(final String tag) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImmersiveIconApi.getInstance().performFeature(tag);
            }
        });
    }
}
