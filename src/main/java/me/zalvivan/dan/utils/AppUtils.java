package me.zalvivan.dan.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppUtils {

    public static boolean isNullOrEmpty(String input) {
        return input.isEmpty() || input.length() == 0;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List <ActivityManager.RunningAppProcessInfo> aps = am.getRunningAppProcesses();
        if (aps == null) return false;
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo ap : aps) {
            if (ap.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && ap.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
