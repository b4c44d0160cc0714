/*
 * Drives the update library's check-and-download dialog from a VersionBean that has already been
 * fetched, not from a server reply. Both flows build an UpdateAppManager with the same URL and
 * options and give it an UpdateCallback whose parseJson ignores the received text and builds an
 * UpdateAppBean from the passed version. updateApp offers the installer link in data.storePath.
 * incrementUpdateApp goes through UpdatePrepare, which offers data.path and replaces the library's
 * download step with the VersionCustomManager.Callback, so the caller's code reports progress and
 * completion.
 */
package com.mironor.cloud.update;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.benmu.framework.model.VersionBean;
import com.mironor.cloud.config.ServerConfig;
import com.mironor.cloud.update.http.FakeHttp;
import com.mironor.cloud.util.CProgressDialogUtils;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.AppUpdateUtils;

public class JsUpdateManager {

    /**
     * Built once in the constructor and given to the builder in both flows.
     */
    private String mUpdateUrl;

    public JsUpdateManager(){
        mUpdateUrl = ServerConfig.MakeUrl("http://update.example:5566/common/api","/appUpdate/last");
    }

    /**
     * Shows a forced-update dialog for a native package. mActivity hosts both the progress dialog
     * and the update dialog, and version must carry data, because parseJson reads
     * version.data.storePath.
     */
    public void updateApp(Activity mActivity, VersionBean version){
        //普通检查更新
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                //不显示下载进度提示
                .dismissNotificationProgress()
                //不实际联网，更新信息由传入的version生成
                .setHttpManager(new FakeHttp())
                //网络请求url
                .setUpdateUrl(mUpdateUrl)
                .setPost(false)
                .hideDialogOnDownloading(false)
                .build()
                //执行
                .checkNewApp(new UpdateCallback() {

                    @Override
                    public void onBefore() {
                        // The progress dialog is shown before the check and cancelled in onAfter,
                        // both on the same activity.
                        CProgressDialogUtils.showProgressDialog(mActivity);
                    }

                    @Override
                    public void onAfter() {
                        CProgressDialogUtils.cancelProgressDialog(mActivity);
                    }

                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = null;
                        // The json argument is never read: the download link comes only from the
                        // passed version, and a null or empty link leaves updateAppBean null.
                        String url = version.data.storePath;
                        if (url != null && url.length() != 0){
                            updateAppBean = new UpdateAppBean();

                            //更新日志信息
                            String updateLog = "应用升级";
                            //是否更新、是否强制更新
                            String updateStr = "Yes";
                            boolean isForce = true;

                            // The reported version is always the installed versionCode plus one,
                            // so it reads as newer than the install; for example, an installed
                            // code of 12 is reported as "13".
                            int newVersion = AppUpdateUtils.getVersionCode(mActivity);
                            newVersion++;

                            updateAppBean
                                    //（必须）是否更新Yes,No
                                    .setUpdate(updateStr)
                                    //（必须）新版本号，
                                    .setNewVersion(newVersion + "")
                                    //（必须）下载地址
                                    .setApkFileUrl(url)
                                    //（必须）更新内容
                                    .setUpdateLog(updateLog)
                                    .setUpdateDefDialogTitle("更新")
                                    //是否强制更新
                                    .setConstraint(isForce);
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Always opens the library's default dialog for the bean built above,
                        // which is marked as a forced update.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void noNewApp(String error) {
                    }
                });
    }

    /**
     * Same flow as updateApp, but it offers version.data.path and hands the download to mCallback;
     * only incrementUpdateApp calls it.
     */
    private void UpdatePrepare(Activity mActivity, VersionBean version, final VersionCustomManager.Callback mCallback){
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                //不显示下载进度提示
                .dismissNotificationProgress()
                //下载交给传入的回调处理
                .setHttpManager(new FakeHttp() {
                    // The library's download is not fetched here. Its FileCallback is passed to
                    // mCallback.execute, whose implementations in VersionCustomManager run the zip
                    // download and report progress, errors and completion through that callback.
                    // The url, path and fileName arguments go unused.
                    @Override
                    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull HttpManager.FileCallback callback) {
                        mCallback.execute(callback);
                    }
                })
                //网络请求url
                .setUpdateUrl(mUpdateUrl)
                .setPost(false)
                .hideDialogOnDownloading(false)
                .setIgnoreDefParams(true)
                .build()
                //执行
                .checkNewApp(new UpdateCallback() {

                    @Override
                    public void onBefore() {
                        CProgressDialogUtils.showProgressDialog(mActivity);
                    }

                    @Override
                    public void onAfter() {
                        CProgressDialogUtils.cancelProgressDialog(mActivity);
                    }

                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = null;
                        // Reads data.path, the zip location, rather than storePath. Otherwise the
                        // bean is built as in updateApp, with the version code plus one and a
                        // forced update.
                        String url = version.data.path;
                        if (url != null && url.length() != 0){
                            updateAppBean = new UpdateAppBean();

                            //更新日志信息
                            String updateLog = "应用升级";
                            //是否更新、是否强制更新
                            String updateStr = "Yes";
                            boolean isForce = true;

                            int newVersion = AppUpdateUtils.getVersionCode(mActivity);
                            newVersion++;

                            updateAppBean
                                    //（必须）是否更新Yes,No
                                    .setUpdate(updateStr)
                                    //（必须）新版本号，
                                    .setNewVersion(newVersion + "")
                                    //（必须）下载地址
                                    .setApkFileUrl(url)
                                    //（必须）更新内容
                                    .setUpdateLog(updateLog)
                                    .setUpdateDefDialogTitle("更新")
                                    //是否强制更新
                                    .setConstraint(isForce);
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void noNewApp(String error) {}
                });
    }


    /**
     * Public entry for a JS zip update; mCallback decides whether a patch or a full package is
     * fetched once the library starts its download.
     */
    public void incrementUpdateApp(Activity mActivity, VersionBean version, final VersionCustomManager.Callback mCallback){
        UpdatePrepare(mActivity, version, mCallback);
    }

}
