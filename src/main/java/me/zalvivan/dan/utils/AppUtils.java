/*
 * Small static helpers: a null-or-empty string check, rewriting request addresses to a server
 * chosen in the default preferences, and a test of whether this app's process is currently in the
 * foreground.
 */
package me.zalvivan.dan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

public class AppUtils {

    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }

    /**
     * With the "server" setting set (for example http://127.0.0.1:8089), the address's scheme and
     * host are replaced by it; unset, the address is returned as it is.
     */
    public static String serverUrl(Context context, String url) {
        String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server", "");
        return server.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List <ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is read as not in the foreground.
        if (aps == null) return false;
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo ap : aps) {
            // Only a process named exactly as the package counts, so a separate process whose name
            // carries a colon suffix never matches.
            if (ap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && ap.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
