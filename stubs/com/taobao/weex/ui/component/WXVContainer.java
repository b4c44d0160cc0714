// Stand-in for the Weex engine's container component: a view group that holds its children's views.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXVContainer extends WXComponent<ViewGroup> {

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected ViewGroup initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    // the container takes focus itself, so none is handed back to a child that lets it go
    public void interceptFocus() {
        ViewGroup host = getHostView();
        host.setFocusableInTouchMode(true);
        host.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        host.requestFocus();
    }

    // a child may take focus again
    public void ignoreFocus() {
        ViewGroup host = getHostView();
        host.setFocusableInTouchMode(false);
        host.setFocusable(false);
        host.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }
}
