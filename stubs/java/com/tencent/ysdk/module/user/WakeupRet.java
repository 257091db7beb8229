/*
 * Stand-in for YSDK's result of the game being woken by QQ or WeChat.
 */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
