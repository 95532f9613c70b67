/*
 * Wrappers around android.util.Log that print only while MyApplication.DEBUG is true, and that
 * flag is read again on every call. Each level has a one-argument form that uses the fixed tag
 * "LogUtils" and a form that takes the caller's tag.
 */
package com.melnodex.duoduocartoon.utils;

import android.util.Log;

import com.melnodex.duoduocartoon.MyApplication;

/**
 * 日志打印工具类
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void logDebug(String message) {
        LogUtils.logDebugWithTag(TAG, message);
    }

    public static void logDebugWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logError(String message) {
        LogUtils.logErrorWithTag(TAG, message);
    }

    public static void logErrorWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.e(tag, message);
        }
    }

    public static void logException(Exception exception) {
        LogUtils.logExceptionWithTag(TAG, exception);
    }

    public static void logExceptionWithTag(String tag, Exception exception) {
        if (MyApplication.DEBUG) {
            // The whole stack trace text is written as a single error entry rather than passing
            // the exception to Log separately.
            Log.e(tag, Log.getStackTraceString(exception));
        }
    }

    public static void logInfo(String message) {
        LogUtils.logInfoWithTag(TAG, message);
    }

    public static void logInfoWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void logVerbose(String message) {
        LogUtils.logVerboseWithTag(TAG, message);
    }

    public static void logVerboseWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.v(tag, message);
        }
    }

    public static void logWarning(String message) {
        LogUtils.logWarningWithTag(TAG, message);
    }

    public static void logWarningWithTag(String tag, String message) {
        if (MyApplication.DEBUG) {
            Log.w(tag, message);
        }
    }

}
