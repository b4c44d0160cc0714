// Stand-in for the app framework's JSON manager (not served), on fastjson.
package com.benmu.framework.manager.impl;

import com.alibaba.fastjson.JSON;

public class ParseManager {

    // null when the text is not JSON of that shape
    public <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
