/*
 * Stand-in for YSDK's login platforms (YSDK, a sign-in service, is not rebuilt here); val() is the
 * number UserLoginRet.platform carries.
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
