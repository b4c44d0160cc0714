// Stand-in for the Weex engine's callback into the page's script.
package com.taobao.weex.bridge;

public interface JSCallback {

    // the last answer: the callback is spent after it
    void invoke(Object data);

    // an answer that leaves the callback usable again
    void invokeAndKeepAlive(Object data);
}
