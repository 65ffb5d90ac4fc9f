/*
 * Reports a throwable to GameAnalytics with the app version, 1-based area and level, and the top
 * of its stack trace, then sends the user back to the start menu unless the severity is Info. The
 * shorter overload reports at Error severity, so it always returns to the menu.
 */
package org.lorlaza.jewelroad.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;

import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.screens.StartMenuScreen;

public class ExceptionUtil {

    private static final Logger LOG = new Logger(ExceptionUtil.class);

    public static void logThrowable(Throwable t, Activity context, SQLiteHelper sqLiteHelper) {
        logThrowable(t, context, sqLiteHelper, GAErrorSeverity.Error);
    }

    public static void logThrowable(Throwable t, Activity context, SQLiteHelper sqLiteHelper, GAErrorSeverity severity) {
        Log.e("lorlaza", "Exception caught, will send report: ", t);

        String levelNum = "-";
        String levelArea = "-";
        // Both indexes must be set, otherwise area and level stay "-"; index 0 is shown as "1"
        // because the addition runs before the string join.
        if (GameProfile.selectedLevelIndex != null && GameProfile.selectedLevelAreaIndex != null) {
            levelNum = GameProfile.selectedLevelIndex + 1 + "";
            levelArea = GameProfile.selectedLevelAreaIndex + 1 + "";
        }
        // Only the first 20 frames are kept; shorter traces give fewer entries.
        String exceptionDetails = Logger.copyStacktraceToString(t.getStackTrace(), 0, 20);

        String version = "-";
        try {
            // A failed version lookup leaves the version as "-".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            //ignore
        }
        String toSend = "V: " + version + " A: " + levelArea + " L:" + levelNum + "\n"
                + t.getClass() + ":" + t.getMessage() + "\nTRACE: " + exceptionDetails;

        GameAnalytics.addErrorEventWithSeverity(severity, toSend);

        // showErrorReport is cleared before the start menu activity launches.
        if (severity != GAErrorSeverity.Info) {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), StartMenuScreen.class);
            StartMenuScreen.showErrorReport = false;
            context.startActivity(intent);
        }
    }
}
