/*
 * Adapts Qiniu's completion callback into one that takes a fastjson JSONObject: the org.json
 * response is re-parsed from its string form and passed on together with the key and response
 * info.
 */
package com.mironor.qiniu;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

public class QNUpCompletionHandler implements UpCompletionHandler {

    private Callback mCallback;

    public QNUpCompletionHandler(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Receiving end of the converted upload result; it gets null as the response when Qiniu
     * supplies none.
     */
    public interface Callback {
        public void complete(String key, ResponseInfo info, com.alibaba.fastjson.JSONObject response);
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // a failed upload delivers no response body
        com.alibaba.fastjson.JSONObject mResponse = response == null ? null : JSON.parseObject(response.toString());
        mCallback.complete(key, info, mResponse);
    }
}
