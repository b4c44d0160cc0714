// Stand-in for the app framework's manager registry (not served): one shared instance per class.
package com.benmu.framework.manager;

import java.util.HashMap;
import java.util.Map;

public class ManagerFactory {

    private static final Map<Class<?>, Object> sManagers = new HashMap<>();

    public static synchronized <T> T getManagerService(Class<T> clazz) {
        Object manager = sManagers.get(clazz);
        if (manager == null) {
            try {
                manager = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            sManagers.put(clazz, manager);
        }
        return clazz.cast(manager);
    }
}
