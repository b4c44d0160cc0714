// Stand-in for the app framework's model (not served): the version of a downloaded bundle.
package com.benmu.framework.model;

public class JsVersionInfoBean {

    public String jsVersion;
    public String android;
    public long timestamp;

    public JsVersionInfoBean(String jsVersion, String android, long timestamp) {
        this.jsVersion = jsVersion;
        this.android = android;
        this.timestamp = timestamp;
    }
}
