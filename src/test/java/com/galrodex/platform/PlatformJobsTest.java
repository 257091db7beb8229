/*
 * Checks the plug-in's work outside login and pay. It covers how the launcher activity passes
 * lifecycle calls, intents and results to YSDK and GDT, immersive mode and the volume keys, role
 * data set through DealMessage, analytics actions and exit. It also covers queries with and
 * without a platform, messages to the listener, screen capture for sharing, the thread that runs
 * the immersive feature, the WeChat entry activity and the crash-report text. YSDK and GDT calls
 * are read back from the log under their tags. The listeners and capturer the plug-in gave YSDK
 * are read from YSDK's static fields through ysdkHeld.
 */
package com.galrodex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrodex.LauncherTest;
import com.galrodex.platform.PlatformInterface.PlatformDealType;
import com.galrodex.thirdPlatform.YSdkImmersiveHelper;
import com.tencent.tmgp.yhxtxx.wxapi.WXEntryActivity;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class PlatformJobsTest extends LauncherTest {

    @Test
    public void lifecycleReachesYsdk() throws Exception {
        // A full cycle from pause back to resume, then a new intent, an activity result, a
        // rotation, a saved state and shutdown.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("wake.from.qq"));
        shadowOf(activity).callOnActivityResult(7, -1, null);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(turned);
        controller.saveInstanceState(new Bundle());
        controller.pause().stop().destroy();

        // YSDK gets the launch intent right after onCreate, and the share callback is registered
        // before the first onResume; the rotation and the saved state never reach YSDK.
        assertEquals(List.of("onCreate", "handleIntent Intent { cmp=com.tencent.tmgp.yhxtxx/com.galrodex.unity.unityplayer.DodUnityPlayerNativeActivity }",
                "regShareCallBack", "onResume", "onPause", "onStop", "onRestart", "onResume", "handleIntent Intent { act=wake.from.qq }",
                "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"), logs("YSDK"));
        // Entry 0 is GDT init; each of the two resumes logs START_APP with length_of_stay 1.
        assertEquals(List.of("START_APP {\"length_of_stay\":1}", "START_APP {\"length_of_stay\":1}"),
                logs("GDTAction").subList(1, 3));
        // The rotation and the saved state are only logged under the Unity tag, and those lines
        // are matched exactly as written.
        assertTrue(logs("Unity").contains("ysdk on configuration"));
        assertTrue(logs("Unity").contains("ysdkon save instance state"));
    }

    /** Keeps each volume change asked of the AudioManager as [stream, direction, flags]. */
    @Implements(AudioManager.class)
    public static class RecordingAudio extends ShadowAudioManager {
        /**
         * Static, so the test can read the list without reaching the shadow instance.
         */
        static final List<List<Integer>> adjusted = new ArrayList<>();

        @Implementation
        @Override
        protected void adjustStreamVolume(int streamType, int direction, int flags) {
            adjusted.add(List.of(streamType, direction, flags));
        }
    }

    @Test
    @Config(shadows = RecordingAudio.class)
    public void focusHidesTheBarsAndVolumeKeysAreConsumed() {
        // Gaining focus sets the sticky immersive flags on the Unity player view, which is the
        // content view's first child.
        controller.windowFocusChanged(true);
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, player.getSystemUiVisibility());

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Both volume keys return true, so the activity consumes them instead of passing them on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        // Each key adjusts two streams: first the voice-call stream with flags 0, then the music
        // stream with the volume UI shown and a sound played.
        int shown = AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND;
        assertEquals(List.of(List.of(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0),
                List.of(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, shown),
                List.of(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0),
                List.of(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, shown)), RecordingAudio.adjusted);
        // Other keys are not consumed: KEYCODE_A gives false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void roleDataIsStoredAndResetByInit() {
        // Each setter gets "v" followed by its own code, so the result shows which code feeds
        // which getter.
        int[] codes = {PlatformDealType.PDTSetAreaID, PlatformDealType.PDTSetAreaName, PlatformDealType.PDTSetRoleID,
                PlatformDealType.PDTSetRoleName, PlatformDealType.PDTSetRoleLevel, PlatformDealType.PDTSetRoleJob,
                PlatformDealType.PDTSetGold, PlatformDealType.PDTSetYuan, PlatformDealType.PDTSetCorpName,
                PlatformDealType.PDTSetFightVal, PlatformDealType.PDTSetVipLevel, PlatformDealType.PDTSetRoleCreateTime,
                PlatformDealType.PDTSetGender};
        for (int code : codes) {
            PlatformInterface.DealMessage(code, "v" + code);
        }
        PlatformInterface.DealMessage(PlatformDealType.PDTEnterGame, "entered");
        // Codes 1 to 10, 14, 15 and 19 come back in getter order, from area id through VIP level,
        // creation time and gender.
        assertEquals(List.of("v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9", "v10", "v14", "v15", "v19"),
                List.of(PlatformInterface.getAreaID(), PlatformInterface.getAreaName(), PlatformInterface.getRoleID(),
                        PlatformInterface.getRoleName(), PlatformInterface.getLevel(), PlatformInterface.getRoleJob(),
                        PlatformInterface.getGameGoldBalance(), PlatformInterface.getRMBVal(),
                        PlatformInterface.getGameUnionName(), PlatformInterface.getFightVal(),
                        PlatformInterface.getVipLv(), PlatformInterface.getRoleCreateTime(), PlatformInterface.getGender()));
        // A DealMessage of type 12 is logged under the Unity tag.
        assertTrue(logs("Unity").contains("ysdk DealMessage type:12"));

        // Building a second launcher activity runs the platform init again, which resets the role
        // id to "0" and the role name to 无.
        Robolectric.buildActivity(activity.getClass()).setup();
        assertEquals("0", PlatformInterface.getRoleID());
        assertEquals("无", PlatformInterface.getRoleName());
    }

    @Test
    public void analyzeActionReachesGdt() {
        // register and pay reach GDT as REGISTER and PURCHASE, with their key=value pairs turned
        // into a JSON object; levelup adds no action after them.
        PlatformInterface.AnalyzeAction("register", "account=alice");
        PlatformInterface.AnalyzeAction("pay", "money=6,item=gem60");
        PlatformInterface.AnalyzeAction("levelup", "level=3");

        List<String> actions = logs("GDTAction");
        assertEquals(List.of("REGISTER {\"account\":\"alice\"}", "PURCHASE {\"money\":\"6\",\"item\":\"gem60\"}"),
                actions.subList(actions.size() - 2, actions.size()));
    }

    @Test
    public void exitTellsTheGame() throws Exception {
        // ExitGame returns 1 with a platform set and sends OnPlatformExit with showGameExit 1.
        assertEquals(1, PlatformInterface.ExitGame());
        assertEquals(1, new JSONObject(messages("OnPlatformExit").get(0)).getInt("showGameExit"));
    }

    @Test
    public void queriesAndTheirDefaultsWithoutAPlatform() {
        // An unknown config key gives an empty string, not null.
        assertEquals("", PlatformInterface.GetDodSdkCfg("no_such_key"));
        assertEquals("1", PlatformInterface.GetDodSdkCfgJson().optString("zoneId"));
        assertTrue(PlatformInterface.supportSwitchAccount());

        // With sPlatform cleared, login and exit return 0, quickLogin and supportSwitchAccount
        // return false, the channel name is empty and no exit message is sent.
        PlatformInterface.sPlatform = null;
        assertEquals(0, PlatformInterface.doSdkLogin());
        assertEquals(0, PlatformInterface.ExitGame());
        assertFalse(PlatformInterface.quickLogin());
        assertFalse(PlatformInterface.supportSwitchAccount());
        assertEquals("", PlatformInterface.getChannelName());
        assertTrue(messages("OnPlatformExit").isEmpty());
    }

    @Test
    public void messagesGoToTheListenerName() {
        PlatformInterface.SetListener("Shop");
        // A null argument is sent as an empty message, while onPayCancel wraps its type in a JSON
        // object.
        PlatformInterface.sendU3dMessage("Ping", null);
        PlatformInterface.onPayCancel(3);
        assertEquals(List.of("Shop.Ping ", "Shop.onPayCancel {\"type\":3}"), logs("UnitySendMessage"));
    }

    /**
     * The capture in progress, started by askForCapture and awaited by its callers.
     */
    private CompletableFuture<Bitmap> shot;

    /** Asks for a capture, as a share does, and returns the file that the game is told to write. */
    private File askForCapture() throws Exception {
        // The capturer the plug-in gave YSDK; it runs on another thread so the test can run the UI
        // queue and write the file while the capturer waits.
        IScreenImageCapturer capturer = (IScreenImageCapturer) ysdkHeld("sScreenCapturer");
        ShadowLog.clear();
        shot = CompletableFuture.supplyAsync(capturer::caputureImage);
        // The capturer asks the game, through a DoScreenCapture message, to write its screenshot.
        waitFor(() -> !messages("DoScreenCapture").isEmpty());
        String name = new JSONObject(messages("DoScreenCapture").get(0)).getString("filePath");
        // The name is jpg_ followed by eight and six digits, the date and the time to the second;
        // the file sits in the app's external files directory.
        assertTrue(name, name.matches("jpg_\\d{8}_\\d{6}\\.jpg"));
        return new File(activity.getExternalFilesDir(null), name);
    }

    /** Plays the game: writes a width x height picture into the file, then removes it. */
    private Bitmap capture(int width, int height) throws Exception {
        File picture = askForCapture();
        // A blank image is enough, since only its size decides the scaling.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picture);
        Bitmap image = shot.get(10, TimeUnit.SECONDS);
        // A capture in the same second gets the same name, so the game would overwrite it.
        assertTrue(picture.delete());
        return image;
    }

    @Test
    public void screenCaptureScalesThePictureTheGameWrote() throws Exception {
        // 2304x1080 is scaled by 0.5 to 1152x540 and placed on a 1152x786 bitmap, with (786 - 540)
        // / 2 = 123 rows above it.
        Bitmap wide = capture(2304, 1080);
        assertEquals(1152, wide.getWidth());
        assertEquals(786, wide.getHeight());
        assertTrue(shadowOf(wide).getDescription(), shadowOf(wide).getDescription().contains(
                "post=[scale 0.5 0.5]] with filter at (0,123) with height=540 and width=1152"));
        // 1000x1000 scales to 1152x1152, so a 786-row band is cut from the middle: (1152 - 786) /
        // 2 = 183, and 183 + 786 = 969.
        String tall = shadowOf(capture(1000, 1000)).getDescription();
        assertTrue(tall, tall.contains("at (0,0) with height=786 and width=1152 taken from Rect(0, 183 - 1152, 969)"));
    }

    @Test
    public void screenCaptureWaitsForTheWholeFileAndGivesUpWithoutOne() throws Exception {
        File picture = askForCapture();
        // An empty file comes first; the capturer keeps waiting and takes the real picture written
        // 1.5 s later.
        assertTrue(picture.createNewFile());
        Thread.sleep(1500);
        ImageIO.write(new BufferedImage(2304, 1080, BufferedImage.TYPE_INT_RGB), "png", picture);
        String wide = shadowOf(shot.get(10, TimeUnit.SECONDS)).getDescription();
        assertTrue(wide, wide.contains("with height=540 and width=1152"));
        assertTrue(picture.delete());

        askForCapture();
        // Eleven seconds on the clock takes the wait past its limit while no file exists.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // With no picture from the game the capture ends; Robolectric decodes a missing file too.
        shot.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void immersiveFeatureRunsOnTheUiThread() throws Exception {
        // Called from a non-UI thread, the feature is posted to the main looper and runs only when
        // that queue is run.
        Thread game = new Thread(() -> YSdkImmersiveHelper.performFeature("gift"));
        game.start();
        game.join();
        assertTrue(logs("YSDK").stream().noneMatch(line -> line.startsWith("performFeature")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("YSDK").contains("performFeature gift on " + Looper.getMainLooper().getThread().getName()));
    }

    @Test
    public void weChatCallbackHandsItsIntentToYsdk() throws Exception {
        // The WeChat entry activity must be exported; when created, it hands its intent to YSDK
        // and finishes.
        assertTrue(activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0).exported);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent("wx.auth")).create().get();
        assertTrue(logs("YSDK").stream().anyMatch(line -> line.startsWith("handleIntent Intent { act=wx.auth ")));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void crashReportCarriesTheTime() throws Exception {
        BuglyListener crash = (BuglyListener) ysdkHeld("sBuglyListener");
        // The extra crash message ends with a timestamp in the form yyyy-MM-dd HH:mm:ss, and no
        // extra crash data is attached.
        assertTrue(crash.OnCrashExtMessageNotify().matches(
                "new Upload extra crashing message for bugly on \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertNull(crash.OnCrashExtDataNotify());
    }
}
