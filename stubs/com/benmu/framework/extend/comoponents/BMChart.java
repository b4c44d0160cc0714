// Stand-in for the app framework's chart component (not served): a WebView whose page draws the
// chart; the options are handed to the page's script.
package com.benmu.framework.extend.comoponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class BMChart extends WXComponent<WebView> {

    public BMChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        this(instance, dom, parent);
    }

    public BMChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent, isLazy);
    }

    public BMChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    public BMChart(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this(instance, dom, parent, false);
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageStart(url);
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                BMChart.this.onReceivedTitle(title);
            }
        });
        return view;
    }

    public void setChartInfo(String chartInfo) {
        setOptions(chartInfo);
    }

    // options: the chart's JSON options
    public void setOptions(String options) {
        getHostView().evaluateJavascript("setOption(" + options + ")", null);
    }

    public void postMsg(String msg) {
    }

    public void onReceivedTitle(String title) {
    }

    public void onPageStart(String url) {
    }
}
