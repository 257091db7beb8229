/*
 * Stand-in for YSDK's share module (a sign-in service's share, not rebuilt here): it keeps the
 * callback the game registers.
 */
package com.tencent.ysdk.module.share;

import android.util.Log;

public class ShareApi {
    private static final ShareApi sInstance = new ShareApi();
    private ShareCallBack mShareCallBack;

    public static ShareApi getInstance() {
        return sInstance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        Log.i("YSDK", "regShareCallBack");
        mShareCallBack = callBack;
    }
}
