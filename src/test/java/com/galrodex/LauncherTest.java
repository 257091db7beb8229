package com.galrodex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.unity.unityplayer.DodUnityPlayerNativeActivity;
import com.tencent.ysdk.api.YSDKApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does (the manifest's Application, then the launcher activity) and
 * names the game's listener, as the game's first script does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTest {
    protected static final String LISTENER = "GameListener";
    protected ActivityController<DodUnityPlayerNativeActivity> controller;
    protected DodUnityPlayerNativeActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(DodUnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        PlatformInterface.SetListener(LISTENER);
    }

    /** The messages the game received for method, in order. */
    protected static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        String prefix = LISTENER + "." + method + " ";
        for (String line : logs("UnitySendMessage")) {
            if (line.startsWith(prefix)) {
                found.add(line.substring(prefix.length()));
            }
        }
        return found;
    }

    protected static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    /** What YSDK holds in its field name: the listeners and capturer the plug-in registered. */
    protected static Object ysdkHeld(String name) throws ReflectiveOperationException {
        Field field = YSDKApi.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Runs the UI thread's queue until done holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
