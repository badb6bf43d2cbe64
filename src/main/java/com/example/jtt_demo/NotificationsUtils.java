package com.example.jtt_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class NotificationsUtils {
    /** Opens this app's notification settings; below API 26, its page in the system settings. */
    public static void openPush(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        } else {
            PermissionUtil.toPermissionSetting(activity);
        }
    }
}
