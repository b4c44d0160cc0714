/*
 * Forwards both kinds of update to one JsUpdateManager, which is created on the first call and
 * reused afterwards. callApp goes to updateApp, and callZip goes to incrementUpdateApp with the
 * download callback passed on unchanged.
 */
package com.mironor.cloud.update;

import android.app.Activity;

import com.benmu.framework.model.VersionBean;

public class RequestUpdateCallbackImp implements RequestUpdateCallback {

    JsUpdateManager jsUpdateManager;

    @Override
    public void callApp(Activity mActivity, VersionBean version) {
        if(jsUpdateManager == null) jsUpdateManager = new JsUpdateManager();
        jsUpdateManager.updateApp(mActivity,version);
    }

    @Override
    public void callZip(Activity mActivity, VersionBean version, VersionCustomManager.Callback callback) {
        if(jsUpdateManager == null) jsUpdateManager = new JsUpdateManager();
        jsUpdateManager.incrementUpdateApp(mActivity,version,callback);
    }
}
