/*
 * Shows and dismisses an indeterminate, non-cancelable loading dialog per Activity, remembered in
 * a static weak map so that a finished Activity can still be collected.
 */
package com.mironor.cloud.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

public class CProgressDialogUtils {

    // 每个 Activity 至多一个加载框
    private static final Map<Activity, ProgressDialog> sDialogs = new WeakHashMap<>();

    public static void showProgressDialog(Activity activity) {
        ProgressDialog dialog = sDialogs.get(activity);
        // A dialog that is still showing is kept, so repeated calls don't stack up; a dismissed
        // one is replaced.
        if (dialog == null || !dialog.isShowing()) {
            sDialogs.put(activity, ProgressDialog.show(activity, null, "加载中...", true, false));
        }
    }

    public static void cancelProgressDialog(Activity activity) {
        // The entry is dropped even if the dialog was already closed, so the next show creates a
        // fresh one.
        ProgressDialog dialog = sDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
