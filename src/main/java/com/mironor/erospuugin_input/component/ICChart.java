/*
 * Hosts a chart web view from the base chart component and registers a JavaScript bridge object on
 * it, so messages posted by the page come back as Weex "click" events. Each constructor keeps the
 * Weex instance, which the bridge later uses to get back onto the UI thread before firing the
 * event.
 */
package com.mironor.erospuugin_input.component;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.benmu.framework.extend.comoponents.BMChart;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class ICChart extends BMChart {

    /**
     * Weex instance kept so that bridge calls, which run off the UI thread, can post their work
     * back to it.
     */
    private WXSDKInstance mInstance;

    public ICChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
        this.mInstance = instance;
    }

    public ICChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent, instanceId, isLazy);
        this.mInstance = instance;
    }

    public ICChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        this.mInstance = instance;
    }

    public ICChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        this.mInstance = instance;
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        WebView view = super.initComponentHostView(context);
        // the page posts its messages through window.ICChart.postMessage
        view.addJavascriptInterface(new HandleMessage(), "ICChart");
        return view;
    }

    @Override
    protected void onFinishLayout() {
        super.onFinishLayout();
    }


    /**
     * Overridden with an empty body and no call to super, so title changes of the loaded page do
     * nothing in this component.
     */
    @Override
    public void onReceivedTitle(String s) {

    }

    /**
     * Also left empty without calling super, so page-start notifications are dropped here.
     */
    @Override
    public void onPageStart(String s) {

    }

    @WXComponentProp(name = "options")
    @Override
    public void setChartInfo(String chartInfoUrl) {
        super.setChartInfo(chartInfoUrl);
    }

    @JSMethod
    @Override
    public void setOptions(String chartInfoUrl) {
        super.setOptions(chartInfoUrl);
    }

    /**
     * Wraps the page's raw string into a map with status 1, a fixed success message and the string
     * as "data", then fires it as a "click" event; for example, a post of "p1" reaches JS with
     * data "p1".
     */
    @Override
    public void postMsg(final String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", 1);
        map.put("message", "消息返回成功");
        map.put("data", msg);
        fireEvent("click", map);
    }

    public class HandleMessage {

        @JavascriptInterface
        public void postMessage(final String str) {
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // the event firing is posted to the UI thread.
            mInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postMsg(str);
                }
            });
        }
    }
}
