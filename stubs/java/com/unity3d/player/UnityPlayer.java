/*
 * Stand-in for Unity's player (the engine host), which can't be had here. It is a plain view where
 * the game would render, and UnitySendMessage writes each message the game would receive to the
 * log under the tag "UnitySendMessage", as "object.method message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + "." + method + " " + message);
    }
}
