// Stand-in for the Weex engine's module base: the host sets the instance it belongs to.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
