/*
 * Joins a base address and a path by plain string concatenation, adding no separator.
 */
package com.mironor.cloud.config;

public class ServerConfig {

    // 服务器上某个路径的地址
    public static String MakeUrl(String base, String path) {
        return base + path;
    }
}
