// Stand-in for the Weex engine's component base (the host, not rebuilt here): the host creates the
// component's view, places it in its parent's view and lays it out.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.Map;

public abstract class WXComponent<T extends View> {

    public static class MeasureOutput {
        public int width;
        public int height;
    }

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private T mHost;

    /**
     * This stub drops dom and isLazy, while the Weex component keeps its DOM node.
     */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        mInstance = instance;
        mParent = parent;
    }

    protected abstract T initComponentHostView(Context context);

    // host side: creates the view and places it in the parent's view
    public void createView() {
        mHost = initComponentHostView(mInstance.getContext());
        if (mParent != null) {
            mParent.getHostView().addView(mHost);
        }
    }

    // host side: sizes the view placed in its parent, then tells the component
    public void setLayout(int width, int height) {
        ViewGroup.LayoutParams params = mHost.getLayoutParams();
        params.width = width;
        params.height = height;
        mHost.setLayoutParams(params);
        onFinishLayout();
    }

    protected void onFinishLayout() {
    }

    protected MeasureOutput measure(int width, int height) {
        MeasureOutput output = new MeasureOutput();
        output.width = width;
        output.height = height;
        return output;
    }

    public T getHostView() {
        return mHost;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(type, params);
    }
}
