/*
 * Runs two update checks on create and sets no layout of its own: UpdateManager.updateApp for the
 * app first, then VersionCustomManager.checkVersion with a RequestUpdateCallbackImp for the
 * bundle.
 */
package com.mironor.cloud.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mironor.cloud.update.RequestUpdateCallbackImp;
import com.mironor.cloud.update.UpdateManager;
import com.mironor.cloud.update.VersionCustomManager;

/**
 * 启动页：检查应用更新和 js 包更新。
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UpdateManager().updateApp(this);
        new VersionCustomManager(this).checkVersion(new RequestUpdateCallbackImp());
    }
}
