/*
 * Stand-in for the GDT ad-tracking SDK (an ad service, not rebuilt here): init and each logged
 * action are written to the log under the tag "GDTAction", an action as "NAME {json}".
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String secretKey) {
        Log.i(TAG, "init " + context.getPackageName() + " " + userActionSetId);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.i(TAG, actionType + " " + actionParam);
    }
}
