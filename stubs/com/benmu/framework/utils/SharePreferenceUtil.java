// Stand-in for the app framework's preferences helper (not served).
package com.benmu.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bm_framework", Context.MODE_PRIVATE);
    }

    // "active" unless the bundle interceptor was switched off
    public static String getInterceptorActive(Context context) {
        return prefs(context).getString("interceptor", "active");
    }

    public static void setDownLoadVersion(Context context, String version) {
        prefs(context).edit().putString("downloadVersion", version).apply();
    }
}
