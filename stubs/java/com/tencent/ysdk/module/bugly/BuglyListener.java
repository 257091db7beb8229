/*
 * Stand-in for YSDK's crash report listener: YSDK asks it for extra text and data for a report.
 */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
