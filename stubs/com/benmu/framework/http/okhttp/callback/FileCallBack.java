// Stand-in for the app framework's download callback (not served): names the file to download into.
package com.benmu.framework.http.okhttp.callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public abstract class FileCallBack {

    public final File mFile;

    public FileCallBack(String destFileDir, String destFileName) {
        mFile = new File(destFileDir, destFileName);
    }

    public abstract void inProgress(float progress, long total, int id);

    public abstract void onBefore(Request request, int id);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onAfter(int id);

    public abstract void onResponse(File response, int id);
}
