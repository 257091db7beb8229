/*
 * Drives YSDK login through the game-facing PlatformInterface and checks the JSON messages the
 * game receives. Each test starts from the launched activity. pressLoginButton follows doSdkLogin
 * to the chooser activity it starts and clicks a button found by resource name, and last parses
 * the newest message sent to the listener for a method. The tests cover the QQ and WeChat buttons,
 * quickLogin replaying the stored record, and logout. They also show how the route field is chosen
 * when YSDK's user listener is called directly.
 */
package com.galrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.platform.PlatformInterface.PlatformDealType;
import com.galrodex.thirdPlatform.DodYSDKLoginActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends LauncherTest {

    /** Opens the chooser that doSdkLogin starts and presses the named button on it. */
    private void pressLoginButton(String buttonName) {
        // doSdkLogin returns 1 once it has started the chooser; Robolectric only records the
        // started intent, so the test builds the activity from it.
        assertEquals(1, PlatformInterface.doSdkLogin());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DodYSDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        DodYSDKLoginActivity chooser = Robolectric.buildActivity(DodYSDKLoginActivity.class, intent).setup().get();
        // The button is looked up by name in the app's resources, as ResourceUtils does, so the
        // test needs no R ids.
        chooser.findViewById(chooser.getResources().getIdentifier(buttonName, "id", chooser.getPackageName()))
                .performClick();
        // Pressing either button closes the chooser, whatever the login outcome.
        assertTrue(chooser.isFinishing());
    }

    /**
     * Fails with an IndexOutOfBoundsException if the game got no message for method, since get(-1)
     * is asked of an empty list.
     */
    private static JSONObject last(String method) throws Exception {
        List<String> sent = messages(method);
        return new JSONObject(sent.get(sent.size() - 1));
    }

    @Test
    public void qqButtonLogsTheGameIn() throws Exception {
        pressLoginButton("dod_ysdk_qq_login");

        JSONObject login = last("LoginSuccess");
        // The openid and openkey sent to the game must match the record YSDK stored for this
        // login.
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals("qq", login.getString("route"));
        assertEquals(record.open_id, login.getString("openid"));
        assertEquals(record.getAccessToken(), login.getString("openkey"));
    }

    @Test
    public void weChatButtonNeedsWeChatInstalled() throws Exception {
        pressLoginButton("dod_ysdk_wx_login");
        // With no com.tencent.mm installed, the WeChat button shows the dod_wx_not_installed toast
        // and sends LoginCancel with ret -2000 instead of logging in.
        assertEquals(activity.getString(activity.getResources().getIdentifier(
                "dod_wx_not_installed", "string", activity.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertEquals(-2000, last("LoginCancel").getInt("ret"));
        assertTrue(messages("LoginSuccess").isEmpty());

        // Registering a package named com.tencent.mm with the shadow package manager is enough for
        // the second press to log in by the wx route.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        pressLoginButton("dod_ysdk_wx_login");
        assertEquals("wx", last("LoginSuccess").getString("route"));
    }

    @Test
    public void quickLoginReportsTheStoredRecord() throws Exception {
        // Before any login there is no record, so quickLogin returns false and sends nothing.
        assertFalse(PlatformInterface.quickLogin());
        assertTrue(messages("LoginSuccess").isEmpty());

        pressLoginButton("dod_ysdk_qq_login");
        String openId = last("LoginSuccess").getString("openid");
        assertTrue(PlatformInterface.quickLogin());
        // Two successes: the first from the button, the second replayed by quickLogin with the
        // same openid and route.
        assertEquals(2, messages("LoginSuccess").size());
        assertEquals(openId, last("LoginSuccess").getString("openid"));
        assertEquals("qq", last("LoginSuccess").getString("route"));
    }

    @Test
    public void logoutDropsTheRecordAndRoleData() throws Exception {
        pressLoginButton("dod_ysdk_qq_login");
        // A non-default role id, so the test can see logout put it back to "0".
        PlatformInterface.DealMessage(PlatformDealType.PDTSetRoleID, "42");

        PlatformInterface.GameToPlatformLogout();

        assertTrue(logs("YSDK").contains("logout"));
        assertEquals("0", PlatformInterface.getRoleID());
        assertEquals(1, messages("PlatformToGameLogout").size());
        assertFalse(PlatformInterface.quickLogin());
    }

    @Test
    public void loginAnswersTakeTheRouteFromThePlatformElseTheButton() throws Exception {
        // Takes the UserListener the plug-in registered with YSDK and calls it directly, bypassing
        // the chooser.
        UserListener listener = (UserListener) ysdkHeld("sUserListener");
        // LOGINFLAG holds the last button's route; it is set to wx here to show that platform 1
        // overrides it.
        DodYSDKLoginActivity.LOGINFLAG = "wx";
        UserLoginRet ret = new UserLoginRet();
        // Platform 1 gives route qq whatever the flag says, while platform 0 falls back to
        // LOGINFLAG, first wx and then qq.
        ret.platform = 1;
        listener.OnLoginNotify(ret);
        assertEquals("qq", last("LoginSuccess").getString("route"));
        ret.platform = 0;
        listener.OnLoginNotify(ret);
        assertEquals("wx", last("LoginSuccess").getString("route"));
        DodYSDKLoginActivity.LOGINFLAG = "qq";
        listener.OnLoginNotify(ret);
        assertEquals("qq", last("LoginSuccess").getString("route"));

        // A nonzero flag is a failure: the game gets LoginCancel with ret set to the negated flag
        // (1001 becomes -1001) and YSDK's message.
        ret.flag = 1001;
        ret.msg = "token expired";
        listener.OnLoginNotify(ret);
        assertEquals(-1001, last("LoginCancel").getInt("ret"));
        assertEquals("token expired", last("LoginCancel").getString("msg"));
        // The three earlier calls gave three successes, and the failure added none.
        assertEquals(3, messages("LoginSuccess").size());
    }
}
