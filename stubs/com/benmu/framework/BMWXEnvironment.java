// Stand-in for the app framework's environment (not served): set at start by BMWXApplication.
package com.benmu.framework;

import android.app.Application;

public class BMWXEnvironment {

    public static Application mApplicationContext;
    public static PlatformConfig mPlatformConfig;

    // assets/eros.native.json
    public static class PlatformConfig {
        public Url url;

        public Url getUrl() {
            return url;
        }
    }

    public static class Url {
        public String bundleUpdate;

        public String getBundleUpdate() {
            return bundleUpdate;
        }
    }
}
