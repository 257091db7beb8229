/*
 * Stand-in for YSDK's screen capturer: YSDK asks it for the picture to share.
 */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
