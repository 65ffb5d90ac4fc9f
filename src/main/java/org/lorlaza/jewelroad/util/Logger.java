/*
 * Wraps android.util.Log with per-class tags and on/off switches, and formats stack frames into
 * short one-line strings for caller tracing and error reports. Output goes through i, d and e,
 * which check the switches, while getCallerStr and copyStacktraceToString build the frame text.
 */
package org.lorlaza.jewelroad.util;

import android.util.Log;

public class Logger {
    /**
     * Both start false: i and e print only when logEnabled is true, and d also needs debugEnabled.
     */
    private boolean logEnabled = false;
    private boolean debugEnabled = false;

    private Class clazz;

    public Logger(Class clazz) {
        this.clazz = clazz;
    }

    public void i(String str) {
        if (logEnabled) {
            // The tag keeps the leading dot, e.g. "lorlaza.Logger".
            Log.i("lorlaza" + clazz.getCanonicalName().substring(clazz.getCanonicalName().lastIndexOf(".")), str);
        }
    }

    public void i(String key, String str) {
        if (logEnabled) {
            Log.i("lorlaza" + clazz.getCanonicalName().substring(clazz.getCanonicalName().lastIndexOf(".")), key + " --- " + str);
        }
    }

    public void d(String str) {
        if (logEnabled && debugEnabled) {
            Log.d("lorlaza" + clazz.getCanonicalName().substring(clazz.getCanonicalName().lastIndexOf(".")), str);
        }
    }

    public void e(String str, Throwable t) {
        if (logEnabled) {
            Log.e("lorlaza" + clazz.getCanonicalName().substring(clazz.getCanonicalName().lastIndexOf(".")),
                    str + " Exception text: " + t.getMessage(), t);
        }
    }

    public void e(String str) {
        if (logEnabled) {
            Log.e("lorlaza" + clazz.getCanonicalName().substring(clazz.getCanonicalName().lastIndexOf(".")), str);
        }
    }

    public String getCallerStr(int callerCount) {
        return getCallerStr(null, callerCount);
    }

    /**
     * Skips the first five entries of the current thread's trace before listing callerCount
     * frames, then appends the key if one is given.
     */
    public String getCallerStr(String key, int callerCount) {
        StringBuilder result = new StringBuilder();

        result.append(copyStacktraceToString(Thread.currentThread().getStackTrace(), 5, callerCount));

        if (key != null) {
            result.append(key + " ");
        }
        return result.toString();
    }

    /**
     * Each entry reads " index: Class.method:line"; indexes past the array end throw and are
     * skipped, so a 3-frame trace with startDepth 0 and callerCount 20 yields only entries 0 to 2.
     */
    public static String copyStacktraceToString(StackTraceElement[] stackTraceElements, int startDepth, int callerCount) {
        StringBuilder result = new StringBuilder();
        for (int callerIndex = 0; callerIndex < callerCount; callerIndex++) {
            try {

                result.append(" " + callerIndex + ": " +
                        getShortClassName(
                                stackTraceElements[startDepth +  callerIndex].getClassName()
                        ) + "." + stackTraceElements[startDepth + callerIndex].getMethodName()
                        + ":" + stackTraceElements[startDepth + callerIndex].getLineNumber());
            } catch (Exception e) {
                //ignore, we dont care if the trace has fewer elements
            }
        }
        return result.toString();
    }

    /**
     * With no dot, lastIndexOf returns -1 and the whole name is returned; "a.b.Outer$Inner" gives
     * "Outer$Inner".
     */
    private static String getShortClassName(String longName) {
        int lastDotIndex = longName.lastIndexOf(".");
        return longName.substring(lastDotIndex + 1);
    }

    /**
     * The caller list is built only when logging is on, and it is added in parentheses after the
     * message.
     */
    public void i(String logStr, int callerCount) {
        if (logEnabled) {
            i(logStr + "(" + getCallerStr(callerCount) + ")");
        }
    }

    public void printCallerStr(String key, int callerCount) {
        i(key, getCallerStr(callerCount));
    }
}
