/*
 * Runs an HTTP GET on the DodSdkEngine worker thread while a modal progress dialog covers the
 * current Unity activity. The JSON body goes to RequestCallback.onSuccess, and failures go to
 * onFail as a code or message. Dialog show and hide calls are queued on the UI thread, and the
 * callback runs on the worker thread. DodSdkEngine must be started first, or post throws.
 */
package com.galrodex.utilities;

import android.text.TextUtils;
import android.util.Pair;

import com.galrodex.utils.DodSdkEngine;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONObject;

public class DodRequest {
    /**
     * Created and dismissed only inside UI-thread runnables; one shared dialog serves every
     * request.
     */
    private static DodProgressDialog mProgressDialog;
    public static void request(final String url, final List<Pair<String, String>> listParams, final RequestCallback cb) {
        // Uses a default connect timeout of 8 seconds.
        request(url, listParams, 8, cb);
    }

    public static void request(final String url, final List<Pair<String, String>> listParams, final int timeoutSec, final RequestCallback cb) {
        showProgressDialog();
    	DodSdkEngine.post(new Runnable() {
            @Override
            public void run() {
                // Failure codes: "-1" for an empty body, "-2" for a malformed URL, "-3" for I/O
                // errors and "-4" for anything else, including a non-200 status.
                // MalformedURLException is a subclass of IOException, so it must be caught first.
                String ret = "";
                try {
                    ret = DodHttpConnection.connect(url, listParams, timeoutSec);
                    if (TextUtils.isEmpty(ret)) {
                        hideProgressDialog();
                        cb.onFail("-1");
                        return;
                    }
                } catch (MalformedURLException e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    cb.onFail("-2");
                    return;
                } catch (IOException e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    cb.onFail("-3");
                    return;
                } catch (Exception e) {
                    hideProgressDialog();
                    e.printStackTrace();
                    cb.onFail("-4");
                    return;
                }
                // The dialog is hidden before parsing, so it is dismissed even when the JSON is
                // invalid.
                hideProgressDialog();
                JSONObject json = null;
                try {
                    json = new JSONObject(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure reports the exception message instead of a numeric code.
                    cb.onFail(e.getMessage());
                    return;
                }
                cb.onSuccess(json);
            }
        });
    }

    private static void showProgressDialog() {
        // Any dialog already showing is dismissed first. Both runnables go to the UI thread in
        // order, so the hide runs before the new dialog is created.
        hideProgressDialog();
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = null;
                try {
                    mProgressDialog = new DodProgressDialog(UnityPlayer.currentActivity);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void hideProgressDialog() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
