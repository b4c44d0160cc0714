/*
 * Checks the bundle server for a new JS package and installs it into the bundle directory, using
 * either a patch or a full download. checkVersion starts readyUpdate, which asks VersionManager
 * for the latest version. On resCode 0 it passes native updates to RequestUpdateCallback.callApp,
 * and zip updates to callZip together with a Callback. When the library runs that Callback,
 * download fetches either patch.zip, which bsPatch applies to the existing bundle.zip, or
 * temp_pages.zip directly; both paths verify the zip, unpack it, save the version info and offer a
 * restart. mCurrentStatus is 0 while a check is in flight, so checkVersion ignores repeat calls
 * until a result path sets it back to 1.
 */
package com.mironor.cloud.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.benmu.framework.BMWXEnvironment;
import com.benmu.framework.http.okhttp.callback.FileCallBack;
import com.benmu.framework.http.okhttp.callback.StringCallback;
import com.benmu.framework.manager.ManagerFactory;
import com.benmu.framework.manager.impl.FileManager;
import com.benmu.framework.manager.impl.ParseManager;
import com.benmu.framework.manager.impl.VersionManager;
import com.benmu.framework.model.JsVersionInfoBean;
import com.benmu.framework.model.Md5MapperModel;
import com.benmu.framework.model.VersionBean;
import com.benmu.framework.update.VersionChecker;
import com.benmu.framework.utils.L;
import com.benmu.framework.utils.Md5Util;
import com.benmu.framework.utils.SharePreferenceUtil;
import com.bumptech.glide.Glide;
import com.mironor.cloud.R;
import com.mironor.cloud.activity.SplashActivity;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import me.ele.patch.BsPatch;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 说明
 * 此类检测版本更新并下载、校验、更新js zip压缩包。
 * 支持全量更新和增量更新。
 */

public class VersionCustomManager extends VersionChecker implements Serializable{

    private static final String TAG = "VersionCustomManager";
    // 1: 空闲，0: 正在检查更新
    private int mCurrentStatus = 1;
    /**
     * Set only by the Activity constructor. With the Context constructor it stays null and is
     * still passed to callApp and callZip.
     */
    private Activity mActivity;
    /**
     * Used for preferences, file directories, the result dialog and the restart.
     */
    private Context mContext;

    /**
     * Lets the update library's download step run this class's download: execute receives the
     * library's FileCallback, and the implementations in readyUpdate call download or
     * downloadCompleteZip with it.
     */
    public interface Callback extends Serializable{
        void execute(HttpManager.FileCallback callback);
    }

    /**
     * Version info read from md5.json by checkZipValidate. It is saved to preferences after a
     * successful install and then cleared.
     */
    private JsVersionInfoBean newVersion;
    /**
     * Set in readyUpdate and reused by downloadCompleteZip, so a full download needs readyUpdate
     * to have run first.
     */
    private String mUpdateUrl;

    public VersionCustomManager(Activity context) {
        super(context);
        mActivity = context;
        mContext = context;
    }

    public VersionCustomManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Ignored while a check is in flight (status 0).
     */
    public void checkVersion(RequestUpdateCallback callback) {
        if (mCurrentStatus == 0)
            return;
        readyUpdate(callback);
    }

    private void readyUpdate(RequestUpdateCallback requestUpdateCallback) {
        // An empty URL ends here without changing mCurrentStatus.
        mUpdateUrl = BMWXEnvironment.mPlatformConfig.getUrl().getBundleUpdate();
        if (TextUtils.isEmpty(mUpdateUrl)){
            return;
        }
        String isInterceptor = SharePreferenceUtil.getInterceptorActive(mContext);
        // Checks run only when the interceptor preference is "active"; otherwise nothing happens.
        if ("active".equals(isInterceptor)) {
            // Marked busy before the request, so overlapping checkVersion calls are dropped.
            mCurrentStatus = 0;
            VersionManager versionManager = ManagerFactory
                    .getManagerService(VersionManager.class);
            versionManager.checkBundleUpdate(mContext, mUpdateUrl, true, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, "获取更新失败");
                    mCurrentStatus = 1;
                }

                @Override
                public void onResponse(String response, int id) {
                    VersionBean version = ManagerFactory.getManagerService(ParseManager.class)
                            .parseObject(response, VersionBean.class);
                    // A reply that fails to parse resets the status and stops.
                    if (version == null) {
                        Log.e(TAG, "返回结果异常");
                        mCurrentStatus = 1;
                        return;
                    }
                    // Codes 401 and 4000 only log and reset the status, and any other code except
                    // 0 does the same. Only 0 goes on to an update.
                    switch (version.resCode) {
                        case 401:
                            Log.e(TAG, "JS文件查询失败!");
                            mCurrentStatus = 1;
                            break;
                        case 4000:
                            Log.e(TAG, "当前版本已是最新!");
                            mCurrentStatus = 1;
                            break;
                        case 0:
                            // Type "native" goes to the installer flow, "weex" chooses a patch or
                            // a full zip by isDiff, and any other type is handled as a full zip.
                            if (version.data.type.equals("native")){
                                requestUpdateCallback.callApp(mActivity, version);

                            }else if (version.data.type.equals("weex")) {

                                if (version.isDiff) {// 增量包更新
                                    Log.e(TAG, "检查插分包");
                                    requestUpdateCallback.callZip(mActivity, version, new Callback() {
                                        @Override
                                        public void execute(HttpManager.FileCallback callback) {
                                            // complete=false marks a patch download, so a failed
                                            // transfer falls back to a full package.
                                            download(version, false, callback);
                                        }
                                    });
                                } else {
                                    Log.e(TAG, "检查全量包");
                                    requestUpdateCallback.callZip(mActivity, version, new Callback() {
                                        @Override
                                        public void execute(HttpManager.FileCallback callback) {
                                            // A full package is queried again first, because its
                                            // zip path comes from a second check.
                                            downloadCompleteZip(callback);
                                        }
                                    });
                                }
                            }else {
                                Log.e(TAG, "检查全量包");
                                requestUpdateCallback.callZip(mActivity, version, new Callback() {
                                    @Override
                                    public void execute(HttpManager.FileCallback callback) {
                                        downloadCompleteZip(callback);
                                    }
                                });
                            }
                            break;
                        default:
                            Log.e(TAG, "resCode:" + version.resCode);
                            mCurrentStatus = 1;
                    }
                }
            });

        }
    }

    /**
     * Queries the bundle server again with the flag false and downloads the data.path it returns
     * as a full package (complete=true). Both failure paths report to callback and reset the
     * status.
     */
    private void downloadCompleteZip(final HttpManager.FileCallback callback){
        VersionManager versionManager = ManagerFactory
                .getManagerService(VersionManager.class);
        versionManager.checkBundleUpdate(mContext, mUpdateUrl, false, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.e(TAG, "检查全量包失败!，更新失败");
                callback.onError(e.toString());
                mCurrentStatus = 1;
            }

            @Override
            public void onResponse(String response, int id) {
                VersionBean version = ManagerFactory.getManagerService(ParseManager.class)
                        .parseObject(response, VersionBean.class);
                if (version != null && !TextUtils.isEmpty(version.data.path)) {
                    L.e(TAG, "检查全量包成功!，开始下载");
                    download(version, true, callback);
                } else {
                    callback.onError("检查全量包失败!");
                    mCurrentStatus = 1;
                }
            }
        });
    }



    /**
     * 下载js zip包到临时bundle目录
     */
    public void download(final VersionBean version, final boolean complete, final HttpManager.FileCallback fileCallback) {
        // Any exception thrown while starting the request is reported to fileCallback and resets
        // the status. Errors during the transfer go through onError below.
        try{
            // A null version resets the status without calling fileCallback.
            if (version == null) {
                mCurrentStatus = 1;
                return;
            }
            VersionManager versionManager = ManagerFactory
                    .getManagerService(VersionManager.class);
            // The file is saved in the temp bundle dir as patch.zip when isDiff and as
            // temp_pages.zip otherwise; these are the names that bsPatch and the branch below
            // open.
            versionManager.downloadBundle(version.data.path,
                    new FileCallBack(FileManager.getTempBundleDir(mContext).getAbsolutePath(),
                    version.isDiff ? "patch.zip" : "temp_pages.zip") {

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            fileCallback.onProgress(progress,total);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            fileCallback.onBefore();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(TAG, "下载插分包出错");
                            // A failed patch download retries with a full package; a failed full
                            // download is final.
                            if (!complete){ // 差分包下载失败，改为下载全量包
                                downloadCompleteZip(fileCallback);
                            } else {
                                fileCallback.onError(e.toString());
                                mCurrentStatus = 1;
                            }
                        }

                        @Override
                        public void onAfter(int id) {

                        }

                        @Override
                        public void onResponse(File response, int id) {
                            Log.e("version", "下载成功" + response.getAbsolutePath());
                            if (version.isDiff) {
                                bsPatch(fileCallback);
                            } else {
                                File temp_pages = new File(FileManager.getTempBundleDir(mContext), "temp_pages.zip");
                                // 校验下载zip包
                                boolean isMd5Ok = checkZipValidate(temp_pages);
                                if (isMd5Ok) { // md5校验成功

                                    RenameDeleteFile(); // 重命名删除文件、变为bundle.zip
                                    File target = FileManager.getFileInDir(FileManager.getTempBundleDir(mContext), 0);
                                    FileManager.unZip(target, FileManager.getBundleDir(mContext)); // 解压到bundles目录下
                                    clearDiskCache();
                                    // newVersion is saved before it is cleared a few steps later;
                                    // reversing that order would store null.
                                    SharePreferenceUtil.setDownLoadVersion(mContext, ManagerFactory.getManagerService(ParseManager.class)
                                            .toJsonString(newVersion));
                                    versionManager.initMapper(BMWXEnvironment.mApplicationContext);
                                    newVersion = null;
                                    mCurrentStatus = 1;
                                    // onResponse(null) tells the library that the download has
                                    // finished, then the restart dialog opens.
                                    fileCallback.onResponse(null);
                                    showDialog();
                                } else { // md5校验失败
                                    L.e(TAG, "更新包md5校验失败，更新失败");
                                    // Only temp_pages.zip is removed; the existing bundle.zip is
                                    // left as it was.
                                    FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "temp_pages.zip"));
                                    newVersion = null;
                                    mCurrentStatus = 1;
                                    fileCallback.onError("更新校验失败！");
                                }
                            }

                        }
                    });
        }catch (Exception e){
            mCurrentStatus = 1;
            e.printStackTrace();
            fileCallback.onError(e.toString());
        }

    }

    /**
     * Glide clears its disk cache only off the main thread, so the call runs on a new thread and
     * nothing waits for it.
     */
    private void clearDiskCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
            }
        }).start();
    }

    /**
     * Verifies a zip by its own md5.json: the item hashes are sorted, concatenated and hashed
     * again, and the result must equal jsVersion. For example, sorted items with md5 "a1" and "b2"
     * must give md5("a1b2"). A missing file or an empty md5.json returns false.
     */
    private boolean checkZipValidate(File file) {
        if (file.exists()) {
            String md5json = FileManager.extractZip(file, "md5.json");
            if (!TextUtils.isEmpty(md5json)) {
                final Md5MapperModel mapper = ManagerFactory.getManagerService(ParseManager.class)
                        .parseObject(md5json, Md5MapperModel.class);
                List<Md5MapperModel.Item> lists = mapper.getFilesMd5();
                // Sorting by the Item ordering makes the concatenation independent of the order in
                // which md5.json lists the files.
                Collections.sort(lists);
                StringBuilder sb = new StringBuilder();
                for (Md5MapperModel.Item item : lists) {
                    sb.append(item.getMd5());
                }
                String finalMd5 = Md5Util.getMd5code(sb.toString());
                // newVersion is set whenever a manifest is parsed, even when the comparison below
                // fails.
                newVersion=new JsVersionInfoBean(mapper.getJsVersion(),mapper.getAndroid(),mapper.getTimestamp());
                return mapper.getJsVersion().equals(finalMd5);
            }
        }
        return false;
    }

    /**
     * Rebuilds temp_pages.zip from the existing bundle.zip plus patch.zip with BsPatch, then
     * verifies and installs it like a full package. If either input file is absent, it falls back
     * to a full download.
     */
    private void bsPatch(final HttpManager.FileCallback fileCallback) {
        File bundle_zip = new File(FileManager.getTempBundleDir(mContext), "bundle.zip");
        File temp_pages = new File(FileManager.getTempBundleDir(mContext), "temp_pages.zip");
        File patch_zip = new File(FileManager.getTempBundleDir(mContext), "patch.zip");
        if (bundle_zip.exists() && patch_zip.exists()) {
            // Arguments are the old file, the new file and the patch file; the result arrives
            // asynchronously in the listener.
            BsPatch.workAsync(bundle_zip.getAbsolutePath(), temp_pages.getAbsolutePath(), patch_zip.getAbsolutePath(),
                    new BsPatch.BsPatchListener() {
                        @Override
                        public void onSuccess(final String oldPath, final String newPath, final String patchPath) {
                            L.e("version", "bspath 命令成功");
                            boolean md5Verification = checkZipValidate(temp_pages);
                            if (md5Verification) {
                                L.e("version", "下载patch md5校验成功");
                                FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "bundle.zip"));
                                FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "patch.zip"));
                                // Once the old bundle.zip is deleted, temp_pages.zip takes its
                                // name, so bundle_zip now points at the patched package that is
                                // unpacked next.
                                FileManager.renameFile(FileManager.getTempBundleDir(mContext), "temp_pages.zip", "bundle.zip");
                                FileManager.unZip(bundle_zip, FileManager.getBundleDir(mContext));
                                clearDiskCache();
                                SharePreferenceUtil.setDownLoadVersion(mContext, ManagerFactory.getManagerService(ParseManager.class)
                                        .toJsonString(newVersion));
                                newVersion = null;
                                VersionManager versionManager = ManagerFactory
                                        .getManagerService(VersionManager.class);
                                versionManager.initMapper(BMWXEnvironment.mApplicationContext);
                                mCurrentStatus = 1;
                                fileCallback.onResponse(null);
                                showDialog();
                            } else {
                                L.e("version", "下载patch md5校验出错");
                                // Both patch.zip and the rebuilt file are removed, leaving the old
                                // bundle.zip in place for a later patch.
                                FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "patch.zip"));
                                FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "temp_pages.zip"));
                                newVersion = null;
                                mCurrentStatus = 1;
                                fileCallback.onError("更新校验失败！");
                            }
                        }

                        @Override
                        public void onFail(final String oldPath, final String newPath, final String patchPath,
                                           final Exception ex) {
                            L.e("version", "bspath 命令失败");
                            FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "patch.zip"));
                            FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "temp_pages.zip"));
                            mCurrentStatus = 1;
                            fileCallback.onError(ex.toString());
                        }
                    });
        } else { // 没有旧的bundle.zip可打补丁，改为下载全量包
            downloadCompleteZip(fileCallback);
        }
    }

    private void RenameDeleteFile() {
        FileManager.deleteFile(new File(FileManager.getTempBundleDir(mContext), "bundle.zip"));
        FileManager.renameFile(FileManager.getTempBundleDir(mContext), "temp_pages.zip", "bundle.zip");
    }

    /**
     * Shown after each successful install; its only button restarts the app.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.AlertDialogWithLight);
        dialog.setMessage("更新成功，应用将重启！");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartApplication();
            }
        });
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it is not an Activity. The
     * process is then killed, so the app starts again from SplashActivity in a new process.
     */
    private void restartApplication() {
        Intent intent = new Intent(mContext, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
