/*
 * Wraps android.util.Log behind one static switch, so every method does nothing until
 * enableLog(true) is called. Overloads for info, debug, warn and error turn primitives, characters
 * and byte arrays into strings. Null CharSequence, Character, byte array or message arguments are
 * skipped rather than logged.
 */
package com.galrodex.utils;

import android.util.Log;

public class DodLog {
    /**
     * Off by default, so all logging is silent until enabled.
     */
    private static boolean enableLog = false;
    private static String Tag = "Unity";

    /**
     * A public copy of Tag taken at class load; reassigning TAG does not change the tag that Log()
     * uses.
     */
    public static String TAG = Tag;

    public static void enableLog(boolean enable){
        enableLog = enable;
    }

    /**
     * Always logs at error level under the fixed tag, whatever the message importance.
     */
    public static void Log(String message) {
        if (enableLog)
            Log.e(Tag, message);
    }

    public static void i(String tag, CharSequence c) {
        if (enableLog && c != null) {
            Log.i(tag, c.toString());
        }
    }

    public static void i(String tag, Character c) {
        if (enableLog && c != null) {
            Log.i(tag, c.toString());
        }
    }

    public static void i(String tag, boolean c) {
        if (enableLog) {
            Log.i(tag, c + "");
        }
    }

    public static void i(String tag, char c) {
        if (enableLog) {
            Log.i(tag, c + "");
        }
    }

    public static void i(String tag, byte[] b) {
        if (enableLog && b != null) {
            // Bytes are decoded with the platform default charset.
            Log.i(tag, new String(b));
        }
    }

    public static void i(String tag, int c) {
        if (enableLog) {
            Log.i(tag, c + "");
        }
    }

    public static void d(String tag, CharSequence c) {
        if (enableLog && c != null) {
            Log.d(tag, c.toString());
        }
    }

    public static void d(String tag, Character c) {
        if (enableLog && c != null) {
            Log.d(tag, c.toString());
        }
    }

    public static void d(String tag, boolean c) {
        if (enableLog) {
            Log.d(tag, c + "");
        }
    }

    public static void d(String tag, char c) {
        if (enableLog) {
            Log.d(tag, c + "");
        }
    }

    public static void d(String tag, byte[] b) {
        if (enableLog && b != null) {
            Log.d(tag, new String(b));
        }
    }

    public static void d(String tag, int c) {
        if (enableLog) {
            Log.d(tag, c + "");
        }
    }

    public static void w(String tag, CharSequence c) {
        if (enableLog && c != null) {
            Log.w(tag, c.toString());
        }
    }

    public static void w(String tag, Character c) {
        if (enableLog && c != null) {
            Log.w(tag, c.toString());
        }
    }

    public static void w(String tag, boolean c) {
        if (enableLog) {
            Log.w(tag, c + "");
        }
    }

    public static void w(String tag, char c) {
        if (enableLog) {
            Log.w(tag, c + "");
        }
    }

    public static void w(String tag, byte[] b) {
        if (enableLog && b != null) {
            Log.w(tag, new String(b));
        }
    }

    public static void w(String tag, int c) {
        if (enableLog) {
            Log.w(tag, c + "");
        }
    }

    public static void e(String tag, Character c) {
        if (enableLog && c != null) {
            Log.e(tag, c.toString());
        }
    }

    public static void e(String tag, CharSequence c) {
        if (enableLog && c != null) {
            Log.e(tag, c.toString());
        }
    }

    public static void e(String tag, boolean c) {
        if (enableLog) {
            Log.e(tag, c + "");
        }
    }

    public static void e(String tag, char c) {
        if (enableLog) {
            Log.e(tag, c + "");
        }
    }

    public static void e(String tag, byte[] b) {
        if (enableLog && b != null) {
            Log.e(tag, new String(b));
        }
    }

    public static void e(String tag, int c) {
        if (enableLog) {
            Log.e(tag, c + "");
        }
    }

    /**
     * Logs only when msg is non-null; tr is handed to Log.e as given.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (enableLog && msg != null) {
            Log.e(tag, msg, tr);
        }
    }

}
