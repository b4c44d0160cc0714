// Stand-in for the app framework's model (not served): the update server's answer about the bundle.
package com.benmu.framework.model;

public class VersionBean {

    public int resCode;
    public boolean isDiff;
    public Data data;

    public static class Data {
        // "native": a new APK at storePath; "weex": a bundle zip at path
        public String type;
        public String path;
        public String storePath;
    }
}
