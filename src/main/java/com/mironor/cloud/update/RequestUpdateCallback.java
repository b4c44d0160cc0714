/*
 * Hook through which VersionCustomManager passes native updates to callApp and JS zip updates to
 * callZip.
 */
package com.mironor.cloud.update;

import android.app.Activity;

import com.benmu.framework.model.VersionBean;

public interface RequestUpdateCallback {

    void callApp(Activity mActivity, VersionBean version);
    void callZip(Activity mActivity, VersionBean version, final VersionCustomManager.Callback callback);
}
