/*
 * Subclasses YSDK's WeChat entry activity, inheriting all behavior unchanged under this package.
 */
package com.tencent.tmgp.yhxtxx.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
