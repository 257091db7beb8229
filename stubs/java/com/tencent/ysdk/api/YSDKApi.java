/*
 * Stand-in for Tencent's YSDK (sign-in, billing, share and crash report services, which are not
 * rebuilt here). Every call is written to the log under the tag "YSDK".
 * Sign-in: login answers the user listener at once; WeChat login answers flag 2000 while WeChat
 * (com.tencent.mm) is not installed. A successful login is kept in the app's preferences as the
 * record getLoginRecord fills in, with an openid kept per platform; logout drops the record.
 * Billing: there is no billing service here, so recharge always answers unpaid.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

/**
 * onCreate keeps the application context that login, logout, isInstalled and record read, so it
 * must run before them; getLoginRecord alone checks for a missing context, and then reports flag
 * -1. setUserListener must come before login, which calls that listener on the calling thread
 * before it returns. The openid is kept in a second preferences file that logout leaves alone, so
 * signing in again on the same platform gives the same openid, while pf_key and both tokens are
 * made anew at each login.
 */
public class YSDKApi {
    private static final String TAG = "YSDK";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static Context sContext;
    private static UserListener sUserListener;
    private static BuglyListener sBuglyListener;
    private static IScreenImageCapturer sScreenCapturer;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
        sContext = activity.getApplicationContext();
    }

    public static void handleIntent(Intent intent) {
        Log.i(TAG, "handleIntent " + intent);
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        sBuglyListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        sScreenCapturer = capturer;
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void login(ePlatform platform) {
        Log.i(TAG, "login " + platform);
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        if (platform == ePlatform.WX && !isInstalled(WECHAT_PACKAGE)) {
            ret.flag = 2000;
            ret.msg = "WeChat is not installed";
        } else {
            SharedPreferences openIds = sContext.getSharedPreferences("ysdk_open_ids", Context.MODE_PRIVATE);
            String openId = openIds.getString(platform.name(), newToken());
            openIds.edit().putString(platform.name(), openId).apply();
            record().edit()
                    .putInt("platform", platform.val())
                    .putString("open_id", openId)
                    .putString("pf", "ysdk_" + platform.name().toLowerCase())
                    .putString("pf_key", newToken())
                    .putString("access_token", newToken())
                    .putString("pay_token", newToken())
                    .apply();
            getLoginRecord(ret);
        }
        sUserListener.OnLoginNotify(ret);
    }

    /**
     * Fills ret from the kept record: flag 0 with the record, or flag -1 when there is none.
     */
    public static void getLoginRecord(UserLoginRet ret) {
        SharedPreferences prefs = sContext == null ? null : record();
        if (prefs == null || !prefs.contains("open_id")) {
            ret.flag = -1;
            ret.msg = "no login record";
            return;
        }
        ret.flag = 0;
        ret.msg = "success";
        ret.platform = prefs.getInt("platform", 0);
        ret.open_id = prefs.getString("open_id", null);
        ret.pf = prefs.getString("pf", null);
        ret.pf_key = prefs.getString("pf_key", null);
        ret.accessToken = prefs.getString("access_token", null);
        ret.payToken = prefs.getString("pay_token", null);
    }

    public static void logout() {
        Log.i(TAG, "logout");
        record().edit().clear().apply();
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
            String ysdkExt, PayListener listener) {
        Log.i(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " icon="
                + (appResData == null ? 0 : appResData.length) + " bytes ext=" + ysdkExt);
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.flag = -1;
        ret.payState = 2;
        ret.msg = "no billing service here: nothing was paid";
        listener.OnPayNotify(ret);
    }

    private static boolean isInstalled(String packageName) {
        try {
            sContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static SharedPreferences record() {
        return sContext.getSharedPreferences("ysdk_login_record", Context.MODE_PRIVATE);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
