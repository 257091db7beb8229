/*
 * Stand-in for YSDK's billing result: ret 0 with payState -1 (unknown) or 0 (paid) is a payment;
 * anything else is not.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int flag;
    public int payState;
    public String msg;

    @Override
    public String toString() {
        return "PayRet ret=" + ret + " flag=" + flag + " payState=" + payState + " msg=" + msg;
    }
}
