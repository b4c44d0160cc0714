// Stand-in for the app framework's log helper (not served).
package com.benmu.framework.utils;

import android.util.Log;

public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
