// Stand-in for the Weex engine's page instance (the host, not rebuilt here): it gives components
// their context and the UI thread, and hands fired component events to whoever plays the page's
// script.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class WXSDKInstance {

    public interface EventListener {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private EventListener mEventListener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void runOnUiThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(type, params);
        }
    }
}
