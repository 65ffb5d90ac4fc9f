package org.lorlaza.jewelroad.util;

import android.app.Activity;
import android.content.ContentValues;

import org.lorlaza.jewelroad.screens.StartMenuScreen;

/**
 * Stores an uncaught throwable in the errors table, reports it as ExceptionUtil does and marks it
 * for the start menu's error report, which shows it in debug mode.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = new Logger(MyUncaughtExceptionHandler.class);
    private final Activity activity;

    public MyUncaughtExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        SQLiteHelper sqLiteHelper = SQLiteHelper.getCurrentInstance();
        String text = t.getClass() + ":" + t.getMessage() + "\nTRACE: "
                + Logger.copyStacktraceToString(t.getStackTrace(), 0, 20);
        // A failed write, including one with no current helper, is only logged, so the report
        // below still runs.
        try {
            ContentValues values = new ContentValues();
            // Stores at most the first 1000 characters of class, message and trace.
            values.put("_text", text.length() > 1000 ? text.substring(0, 1000) : text);
            sqLiteHelper.getWritableDatabase().insert("errors", null, values);
        } catch (Exception e) {
            LOG.e("Cannot store the error", e);
        }
        ExceptionUtil.logThrowable(t, activity, sqLiteHelper);
        // After logThrowable, which clears the flag when it restarts the start menu.
        StartMenuScreen.showErrorReport = true;
    }
}
