// Stand-in for the app framework's model (not served): a bundle's md5.json.
package com.benmu.framework.model;

import java.util.List;

public class Md5MapperModel {

    public String jsVersion;
    public String android;
    public long timestamp;
    public List<Item> filesMd5;

    public String getJsVersion() {
        return jsVersion;
    }

    public String getAndroid() {
        return android;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Item> getFilesMd5() {
        return filesMd5;
    }

    public static class Item implements Comparable<Item> {
        public String page;
        public String md5;

        public String getMd5() {
            return md5;
        }

        @Override
        public int compareTo(Item other) {
            return page.compareTo(other.page);
        }
    }
}
