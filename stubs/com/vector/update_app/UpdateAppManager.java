// Stand-in for the update dialog library (not served): checks the update URL through the given
// HttpManager, and its dialog downloads the new file and hands an APK to the installer.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.vector.update_app.utils.AppUpdateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {

    private final Builder mBuilder;
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mBuilder = builder;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        Map<String, String> params = new HashMap<>();
        if (!mBuilder.mIgnoreDefParams) {
            params.put("version", String.valueOf(AppUpdateUtils.getVersionCode(mBuilder.mActivity)));
        }
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                mUpdateApp = callback.parseJson(result);
                if (mUpdateApp != null && "Yes".equals(mUpdateApp.update)) {
                    callback.hasNewApp(mUpdateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (mBuilder.mPost) {
            mBuilder.mHttpManager.asyncPost(mBuilder.mUpdateUrl, params, answer);
        } else {
            mBuilder.mHttpManager.asyncGet(mBuilder.mUpdateUrl, params, answer);
        }
    }

    /**
     * The stub builds a plain AlertDialog here, while the library shows its own dialog fragment
     * for the update prompt.
     */
    public void showDialogFragment() {
        final Activity activity = mBuilder.mActivity;
        String title = mUpdateApp.updateDefDialogTitle != null ? mUpdateApp.updateDefDialogTitle
                : "是否升级到" + mUpdateApp.newVersion + "版本？";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("新版本：" + mUpdateApp.newVersion + "\n\n" + mUpdateApp.updateLog)
                .setPositiveButton("升级", null)
                .setCancelable(!mUpdateApp.constraint);
        if (mBuilder.mTopPic != 0) {
            ImageView top = new ImageView(activity);
            top.setImageResource(mBuilder.mTopPic);
            builder.setView(top);
        }
        if (!mUpdateApp.constraint) {
            builder.setNegativeButton("取消", null);
        }
        final AlertDialog dialog = builder.show();
        final Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        update.setTextColor(mBuilder.mThemeColor);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(activity, dialog, update);
            }
        });
    }

    private void download(final Activity activity, final AlertDialog dialog, final Button update) {
        String url = mUpdateApp.apkFileUrl;
        mBuilder.mHttpManager.download(url, activity.getCacheDir().getAbsolutePath(),
                url.substring(url.lastIndexOf('/') + 1), new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                        update.setEnabled(false);
                        if (mBuilder.mHideDialogOnDownloading) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        update.setText(Math.round(progress * 100) + "%");
                    }

                    @Override
                    public void onResponse(File file) {
                        dialog.dismiss();
                        if (file != null && file.getName().endsWith(".apk")) {
                            // The stub hands the installer a file URI taken straight from the
                            // downloaded file, whereas the library's installer goes through a
                            // FileProvider content URI on newer Android versions.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        update.setEnabled(true);
                        update.setText("升级");
                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public static class Builder {
        Activity mActivity;
        HttpManager mHttpManager;
        String mUpdateUrl;
        boolean mPost;
        boolean mHideDialogOnDownloading;
        boolean mIgnoreDefParams;
        int mTopPic;
        int mThemeColor = 0xff2196f3;

        public Builder setActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        // progress shows in the dialog only, never as a notification
        public Builder dismissNotificationProgress() {
            // The body only returns the builder and sets nothing: the stub has no notification to
            // hide, while in the library this call stops download progress from being shown as a
            // notification.
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            mHttpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            mPost = post;
            return this;
        }

        public Builder hideDialogOnDownloading(boolean hide) {
            mHideDialogOnDownloading = hide;
            return this;
        }

        // leaves out the default version parameter
        public Builder setIgnoreDefParams(boolean ignore) {
            mIgnoreDefParams = ignore;
            return this;
        }

        public Builder setTopPic(int topPic) {
            mTopPic = topPic;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            mThemeColor = themeColor;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
