/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.util.system;

import android.os.Build;

public final class SystemUtils {
    private SystemUtils() {
    }

    /** True when the device's API level is pBuildVersionCode or lower. */
    public static boolean isAndroidVersionOrLower(final int pBuildVersionCode) {
        return Build.VERSION.SDK_INT <= pBuildVersionCode;
    }
}
