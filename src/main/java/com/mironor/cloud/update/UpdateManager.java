/*
 * Checks a remote endpoint for a newer native installer and, through the update library's dialog,
 * offers or forces the download. updateApp fetches the endpoint with UpdateAppHttp. parseJson
 * reads the "Android" object from the reply and compares its version with the installed
 * versionCode, and hasNewApp opens the themed dialog. UpdatePrepare uses the same builder settings
 * but takes any callback, and incrementUpdateApp passes it a plain UpdateCallback.
 */
package com.mironor.cloud.update;

import android.app.Activity;

import com.mironor.cloud.R;
import com.mironor.cloud.config.ServerConfig;
import com.mironor.cloud.update.http.UpdateAppHttp;
import com.mironor.cloud.util.CProgressDialogUtils;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.AppUpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * Built once in the constructor and shared by both builders.
     */
    private String mUpdateUrl;

    public UpdateManager(){
        mUpdateUrl = ServerConfig.MakeUrl("https://update.example:5566/common/api","/appUpdate/last");
    }

    public void updateApp(Activity mActivity){
        //普通检查更新
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                //不显示下载进度提示
                .dismissNotificationProgress()
                //用框架内网库联网请求
                .setHttpManager(new UpdateAppHttp())
                //网络请求url
                .setUpdateUrl(mUpdateUrl)
                .setPost(false)
                .hideDialogOnDownloading(false)
                //整体顶部图片替换
                .setTopPic(R.drawable.update_top_v3)
                //主题色替换
                .setThemeColor(0xffffac5d)

                .build()
                //执行
                .checkNewApp(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String json){
                        UpdateAppBean updateAppBean = null;

                        // A null or empty reply yields null. getJSONObject and getString throw
                        // JSONException when "Android", "url" or "note" is missing; the exception
                        // is caught below and printed.
                        if (json != null && json.length() >= 1){
                            updateAppBean = new UpdateAppBean();

                            String updateStr = "No";
                            boolean needConstraint = true;

                            try {
                                JSONObject jsonAndroid = new JSONObject(json).getJSONObject("Android");
                                // optInt yields 0 when "version" is missing. That makes the
                                // difference non-positive for any installed code of 0 or more, so
                                // updateStr stays "No".
                                int newVersion = jsonAndroid.optInt("version");
                                int oldVersion = AppUpdateUtils.getVersionCode(mActivity);

                                String fileDownloadUrl = jsonAndroid.getString("url");
                                String updateLog = jsonAndroid.getString("note");
                                if( updateLog == null || updateLog.length() == 0) updateLog = "修复一些问题，改善用户体验。";

                                // Marks an update only when the server version is strictly higher:
                                // with installed 5, server 5 gives "No" and server 8 gives "Yes".
                                updateStr = newVersion - oldVersion > 0 ? "Yes":"No";

                                // 相差10个版本以上强制更新，否则由接口决定
                                needConstraint = 10 <= (newVersion - oldVersion) ? needConstraint : jsonAndroid.getBoolean("constraint");

                                updateAppBean
                                        //（必须）是否更新Yes,No
                                        .setUpdate(updateStr)
                                        //（必须）新版本号，
                                        .setNewVersion(newVersion + "")
                                        //（必须）下载地址
                                        .setApkFileUrl(fileDownloadUrl)
                                        //（必须）更新内容
                                        .setUpdateLog(updateLog)
                                        //是否强制更新
                                        .setConstraint(needConstraint);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Always shows the default dialog, styled by setTopPic and setThemeColor.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void noNewApp(String error) {
                    }

                    @Override
                    public void onBefore() {
                        CProgressDialogUtils.showProgressDialog(mActivity);
                    }

                    @Override
                    public void onAfter() {
                        CProgressDialogUtils.cancelProgressDialog(mActivity);
                    }
                });

    }

    /**
     * Shared builder for incrementUpdateApp. Unlike updateApp, it leaves parsing and result
     * handling entirely to the given callback.
     */
    private void UpdatePrepare(Activity mActivity, UpdateCallback callback){
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                //不显示下载进度提示
                .dismissNotificationProgress()
                //用框架内网库联网请求
                .setHttpManager(new UpdateAppHttp())
                //网络请求url
                .setUpdateUrl(mUpdateUrl)
                .setPost(false)
                .hideDialogOnDownloading(false)

                //整体顶部图片替换
                .setTopPic(R.drawable.update_top_v3)
                //主题色替换
                .setThemeColor(0xffffac5d)

                .build()
                //执行
                .checkNewApp(callback);
    }

    public void incrementUpdateApp(Activity mActivity){
        // Runs the check with a plain UpdateCallback, so none of the parsing or dialog overrides
        // used by updateApp apply.
        UpdatePrepare(mActivity, new UpdateCallback());
    }

}
