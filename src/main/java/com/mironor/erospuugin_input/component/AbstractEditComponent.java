/*
 * Base for Weex input components whose host view is a WXEditText. initComponentHostView builds the
 * view, and appleStyleAfterCreated then installs a focus listener that reports each focus change
 * to the subclass's onViewFocusChange. Subclasses also supply focus and blur, which @JSMethod
 * exposes to JavaScript.
 */
package com.mironor.erospuugin_input.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

/**
 * 输入框组件基类：宿主视图是 WXEditText，焦点变化交给 onViewFocusChange。
 */
public abstract class AbstractEditComponent extends WXComponent<WXEditText> {

    public AbstractEditComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = new WXEditText(context);
        appleStyleAfterCreated(editText);
        return editText;
    }

    /**
     * A subclass that overrides this without calling super loses the focus reports; this listener
     * also replaces any focus listener set on the view earlier.
     */
    protected void appleStyleAfterCreated(WXEditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onViewFocusChange(hasFocus);
            }
        });
    }

    public abstract void onViewFocusChange(boolean hasFocus);

    @JSMethod
    public abstract void focus();

    @JSMethod
    public abstract void blur();
}
