/*
 * Stand-in for YSDK's login result: flag 0 is success, 2000 WeChat not installed; platform 1 is QQ,
 * 2 WeChat.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet flag=" + flag + " msg=" + msg + " platform=" + platform + " open_id=" + open_id;
    }
}
