/*
 * Stand-in for YSDK's share result.
 */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {
}
