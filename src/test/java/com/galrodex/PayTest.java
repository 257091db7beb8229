/*
 * Checks doSdkPay's path from the game's pay call to the game server's order notice, and the
 * failure codes DodRequest reports. Each test first logs in with QQ. Pay calls go either to a
 * local PayServer holding a balance or to a bare HttpServer that replies with a fixed status and
 * body. When the balance covers the price, the order goes to the server with no recharge.
 * Otherwise YSDK recharge is asked for, and an order notice follows only when the PaidBilling
 * shadow reports the recharge as paid. After each test the progress dialog must be gone, and every
 * server is stopped.
 */
package com.galrodex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galrodex.platform.PlatformInterface;
import com.galrodex.utilities.DodProgressDialog;
import com.galrodex.utilities.DodRequest;
import com.galrodex.utilities.RequestCallback;
import com.galrodex.utils.DodSdkEngine;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import gameserver.PayServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PayTest extends LauncherTest {
    /**
     * Every server made by replying, kept so that stopServers can stop each one.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    private PayServer payServer;

    /** Billing that answers paid: the one place where a recharge succeeds, among the tests alone. */
    @Implements(YSDKApi.class)
    public static class PaidBilling {
        @Implementation
        protected static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                String ysdkExt, PayListener listener) {
            // payState 0 reports the recharge as paid; the listener is called at once on the
            // calling thread.
            PayRet ret = new PayRet();
            ret.payState = 0;
            listener.OnPayNotify(ret);
        }
    }

    @Before
    public void logIn() {
        // Pay needs a login record, since the order carries its openid and route.
        YSDKApi.login(ePlatform.QQ);
    }

    /** Every request's progress dialog is dismissed once it is answered. */
    @After
    public void stopServers() throws InterruptedException {
        // Answers arrive off the test thread, so the UI queue is run for up to 10 s before the
        // assert that the dialog is closed.
        waitFor(() -> !progressShowing());
        assertFalse(progressShowing());
        if (payServer != null) {
            payServer.stop();
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private static boolean progressShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private String payServer(double balance) throws IOException {
        // Port 0 lets the server take a free port. With a balance of 10 and a price of 6, 4 is
        // left, as the first test checks.
        payServer = new PayServer(0, balance);
        return payServer.url();
    }

    /** A server that answers every request with status and body. */
    private String replying(int status, String body) throws IOException {
        // Loopback address and port 0 give a free local port; a backlog of 0 leaves the queue
        // length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(UTF_8);
            // The status is sent exactly as given, so one helper makes the 200, 404 and 500
            // replies.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        servers.add(server);
        // The context at "/" takes every path, so "/pay" only makes the URL look like a pay
        // endpoint.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    private static String recharge() throws InterruptedException {
        // YSDK logs each recharge under the YSDK tag as a line starting with recharge; "none" is
        // returned if none appears within the wait.
        waitFor(() -> logs("YSDK").stream().anyMatch(line -> line.startsWith("recharge")));
        return logs("YSDK").stream().filter(line -> line.startsWith("recharge")).findFirst().orElse("none");
    }

    @Test
    public void balanceThatCoversThePriceNotifiesTheOrder() throws Exception {
        // A balance of 10 covers the price of 6, so the server deducts 6 and records the order.
        PlatformInterface.doSdkPay("gem60", "60 gems", payServer(10), 1, 6f, "order-1");
        // The progress dialog is already showing right after the call, before any answer comes
        // back.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DodProgressDialog);
        waitFor(() -> !payServer.orders().isEmpty());

        Map<String, String> order = payServer.orders().get(0);
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals("order-1", order.get("cpOrderid"));
        // amt is the float price as Java prints it, so 6f becomes "6.0".
        assertEquals("6.0", order.get("amt"));
        assertEquals(record.open_id, order.get("openid"));
        assertEquals("qq", order.get("route"));
        assertEquals(4.0, payServer.balance(), 0);
        // No recharge was asked for, because the balance sufficed.
        assertFalse(logs("YSDK").stream().anyMatch(line -> line.startsWith("recharge")));
    }

    @Test
    public void shortBalanceRechargesTheDifferenceAndUnpaidNotifiesNothing() throws Exception {
        // A balance of 2 against a price of 6.5 leaves a 4.5 shortfall, which appears as
        // saveValue=4; zoneId=1 is the configured zone.
        PlatformInterface.doSdkPay("gem60", "60 gems", payServer(2), 1, 6.5f, "order-2");

        String recharge = recharge();
        assertTrue(recharge, recharge.startsWith("recharge zoneId=1 saveValue=4 icon="));
        // The icon bytes passed to recharge must not be empty.
        assertFalse(recharge, recharge.contains(" icon=0 bytes"));
        // Without PaidBilling the recharge is not reported paid, so after a short pause there is
        // still no order and the balance is still 2.
        Thread.sleep(200);
        assertTrue(payServer.orders().isEmpty());
        assertEquals(2.0, payServer.balance(), 0);
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void paidRechargeNotifiesTheFullPrice() throws Exception {
        // The balance of 2 forces a recharge; once PaidBilling reports it paid, the order carries
        // the full price 6.0, not the 4 recharged.
        PlatformInterface.doSdkPay("gem60", "60 gems", payServer(2), 1, 6f, "order-3");
        waitFor(() -> !payServer.orders().isEmpty());

        assertEquals("order-3", payServer.orders().get(0).get("cpOrderid"));
        assertEquals("6.0", payServer.orders().get(0).get("amt"));
    }

    @Test
    public void failedBalanceQueriesRechargeTheFullPrice() throws Exception {
        // A ret of 3, an HTML body and a 500 status each count as a failed balance query, after
        // which the whole price of 6 is recharged.
        String[] urls = {replying(200, "{\"ret\":3}"), replying(200, "<html>busy</html>"), replying(500, "")};
        for (String url : urls) {
            // Clearing the log lets recharge() find this round's line rather than an earlier one.
            ShadowLog.clear();
            PlatformInterface.doSdkPay("gem60", "60 gems", url, 1, 6f, "order-4");
            assertTrue(url, recharge().startsWith("recharge zoneId=1 saveValue=6 "));
        }
    }

    @Test
    public void requestFailuresGiveTheirCodes() throws Exception {
        // Holds one answer at a time; poll takes each request's answer before the next request is
        // made.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                results.add(object);
            }

            @Override
            public void onFail(Object error) {
                results.add(error);
            }
        };
        // Created and stopped at once, so nothing listens on its port and the connection fails.
        HttpServer closed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        closed.stop(0);
        // Expected codes: -2 for an unknown URL scheme, -3 when the connection fails, -4 for a
        // non-200 status and -1 for an empty 200 body.
        String[][] cases = {
                {"nohttp://127.0.0.1/pay", "-2"},
                {"http://127.0.0.1:" + closed.getAddress().getPort() + "/pay", "-3"},
                {replying(404, "missing"), "-4"},
                {replying(200, ""), "-1"},
        };
        for (String[] c : cases) {
            DodRequest.request(c[0], new ArrayList<>(), callback);
            assertEquals(c[0], c[1], results.poll(10, TimeUnit.SECONDS));
        }
        // A body that is not JSON reaches onFail as the JSON parser's message rather than as a
        // code.
        DodRequest.request(replying(200, "not json"), new ArrayList<>(), callback);
        String message = (String) results.poll(10, TimeUnit.SECONDS);
        assertTrue(message, message.contains("cannot be converted to JSONObject"));
    }

    @Test
    public void engineMustBeStartedBeforePosting() {
        // After destroy, post throws; start brings the engine back for code that runs after this
        // test.
        DodSdkEngine.getInstance().destroy();
        assertThrows(RuntimeException.class, () -> DodSdkEngine.post(() -> { }));
        DodSdkEngine.getInstance().start();
    }
}
