// Stand-in for the app framework's Application (not served): reads the platform config from
// assets/eros.native.json and loads the installed bundle's md5 mapping.
package com.benmu.framework;

import android.app.Application;

import com.benmu.framework.manager.ManagerFactory;
import com.benmu.framework.manager.impl.ParseManager;
import com.benmu.framework.manager.impl.VersionManager;

import java.io.IOException;
import java.io.InputStream;

public class BMWXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BMWXEnvironment.mApplicationContext = this;
        try (InputStream in = getAssets().open("eros.native.json")) {
            BMWXEnvironment.mPlatformConfig = ManagerFactory.getManagerService(ParseManager.class)
                    .parseObject(new String(in.readAllBytes(), "UTF-8"), BMWXEnvironment.PlatformConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("eros.native.json unreadable", e);
        }
        ManagerFactory.getManagerService(VersionManager.class).initMapper(this);
    }
}
