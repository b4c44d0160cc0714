/*
 * Writes error-level messages to the Android log under one shared tag.
 */
package com.alnemex.eros_plugin_vedio.utils;

import android.util.Log;

public class LogUtils {

    public static void LogE(String msg){
        Log.e("player : " , msg) ;
    }

}
