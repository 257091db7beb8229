package com.galrodex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.unity.unityplayer.DodUnityPlayerNativeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity player's part. Android builds the manifest's Application and the
 * launcher activity, the game's start-up scripts call the plug-in, and the login screen that
 * doSdkLogin opens is built from its intent. Prints what the game receives.
 * Run: mvn -q test -Dtest=AppStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {
    @Test
    public void run() throws ClassNotFoundException {
        ActivityController<DodUnityPlayerNativeActivity> launcher =
                Robolectric.buildActivity(DodUnityPlayerNativeActivity.class).setup();
        launcher.windowFocusChanged(true);

        PlatformInterface.SetListener("PlatformListener");
        System.out.println("quickLogin() -> " + PlatformInterface.quickLogin());
        System.out.println("doSdkLogin() -> " + PlatformInterface.doSdkLogin());

        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen shown: " + screen.getClass().getName());

        List<ShadowLog.LogItem> received = ShadowLog.getLogsForTag("UnitySendMessage");
        System.out.println("messages to the game: " + received.size());
        for (ShadowLog.LogItem item : received) {
            System.out.println("game received: " + item.msg);
        }
    }
}
