/*
 * Offline variant of UpdateAppHttp: GET and POST skip the network and answer "{}" at once, on the
 * caller's thread, while downloads are inherited unchanged.
 */
package com.mironor.cloud.update.http;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 不联网检查：立即返回空 JSON，更新信息由调用方自己生成；下载同 UpdateAppHttp。
 */
public class FakeHttp extends UpdateAppHttp {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        callBack.onResponse("{}");
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        callBack.onResponse("{}");
    }
}
