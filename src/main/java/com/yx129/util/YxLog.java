/*
 * Passes messages to android.util.Log only while YxAppCfg.IS_DEBUG is true, so nothing is written
 * when the flag is off.
 */
package com.yx129.util;

import android.util.Log;

import com.yx129.bean.YxAppCfg;

/**
 * 日志输出，由YxAppCfg.IS_DEBUG控制
 */
public class YxLog {

    public static void d(String tag, String msg) {
        if (YxAppCfg.IS_DEBUG) {
            // String.valueOf turns a null message, such as a missing exception message, into
            // "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (YxAppCfg.IS_DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (YxAppCfg.IS_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
