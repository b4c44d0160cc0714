/*
 * Network side of the update library's HttpManager. GET adds the params as query parameters and
 * POST sends them as a form body. Both go through enqueue, which runs the call on OkHttp's worker
 * threads and posts either the body text or an error string to the main thread. A non-2xx answer
 * becomes an error carrying "HTTP " and the status code. Downloads are handed to the framework's
 * VersionManager instead, and each FileCallBack event is forwarded to the library's FileCallback.
 */
package com.mironor.cloud.update.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.benmu.framework.http.okhttp.callback.FileCallBack;
import com.benmu.framework.manager.ManagerFactory;
import com.benmu.framework.manager.impl.VersionManager;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 更新库的联网实现：okhttp 请求，结果回到主线程。
 */
public class UpdateAppHttp implements HttpManager {

    /**
     * One client is shared by every instance, so all requests use the same connection pool and
     * dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    /**
     * Each instance posts its results onto the main looper, so callers may touch views from their
     * callbacks.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), callBack);
    }

    /**
     * Runs the request asynchronously and posts its outcome to the main thread, either as the body
     * text or as the exception's toString().
     */
    private void enqueue(Request request, final Callback callBack) {
        sClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the error paths
                // below.
                try (ResponseBody body = response.body()) {
                    // A bad status is turned into an IOException so it takes the same route as a
                    // network failure; e.g. a 404 reaches callBack.onError as
                    // "java.io.IOException: HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read here on the worker thread, and only the finished string
                    // crosses to the main thread.
                    final String result = body.string();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(result);
                        }
                    });
                } catch (IOException e) {
                    // Reuses the failure branch, so read errors and bad statuses are also reported
                    // through the main-thread onError.
                    onFailure(call, e);
                }
            }
        });
    }

    // 下载交给框架的下载器，它的回调已在主线程
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callback) {
        // FileCallBack writes the file to path/fileName; progress, start, error and result are
        // relayed one to one, and onAfter is dropped.
        ManagerFactory.getManagerService(VersionManager.class).downloadBundle(url, new FileCallBack(path, fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                callback.onProgress(progress, total);
            }

            @Override
            public void onBefore(Request request, int id) {
                callback.onBefore();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors reach the library as the exception's toString(), the same form that
                // enqueue uses.
                callback.onError(e.toString());
            }

            @Override
            public void onAfter(int id) {
            }

            @Override
            public void onResponse(File response, int id) {
                callback.onResponse(response);
            }
        });
    }
}
