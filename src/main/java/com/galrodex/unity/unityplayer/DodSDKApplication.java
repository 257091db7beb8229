/*
 * An empty Application subclass that other application classes extend.
 */
package com.galrodex.unity.unityplayer;

import android.app.Application;

public class DodSDKApplication extends Application {
}
