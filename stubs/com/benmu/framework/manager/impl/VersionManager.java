// Stand-in for the app framework's bundle version manager (not served): asks the update server
// about the bundle, downloads it, and keeps the installed bundle's md5 mapping. Every callback
// comes on the main thread.
package com.benmu.framework.manager.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.benmu.framework.http.okhttp.callback.FileCallBack;
import com.benmu.framework.http.okhttp.callback.StringCallback;
import com.benmu.framework.manager.ManagerFactory;
import com.benmu.framework.model.Md5MapperModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionManager {

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Md5MapperModel mMapper;

    // reloads the md5 mapping of the installed bundle.zip
    public void initMapper(Context context) {
        File bundle = new File(FileManager.getTempBundleDir(context), "bundle.zip");
        String md5json = bundle.exists() ? FileManager.extractZip(bundle, "md5.json") : null;
        mMapper = md5json == null ? null
                : ManagerFactory.getManagerService(ParseManager.class).parseObject(md5json, Md5MapperModel.class);
    }

    public void checkBundleUpdate(Context context, String url, boolean isDiff, final StringCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url).newBuilder()
                .addQueryParameter("isDiff", String.valueOf(isDiff))
                .addQueryParameter("jsVersion", mMapper == null ? "" : mMapper.getJsVersion())
                .build();
        mClient.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    checkSuccess(response);
                    final String text = body.string();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(text, 0);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    // downloads url into the callback's file, with progress
    public void downloadBundle(String url, final FileCallBack callback) {
        Request request = new Request.Builder().url(url).build();
        callback.onBefore(request, 0);
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                        callback.onAfter(0);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    checkSuccess(response);
                    final long total = body.contentLength();
                    callback.mFile.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(callback.mFile)) {
                        byte[] buffer = new byte[8192];
                        long sum = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            sum += n;
                            final float progress = total > 0 ? (float) sum / total : 0;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.inProgress(progress, total, 0);
                                }
                            });
                        }
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(callback.mFile, 0);
                            callback.onAfter(0);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private static void checkSuccess(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " for " + response.request().url());
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
