// Stands in for the host's user.util.ClassLoaderUtils: only the members the plug-in calls.
package com.atlassian.user.util;

import java.io.InputStream;

public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    /** Looks in the thread's class loader first, then in the caller's. */
    public static InputStream getResourceAsStream(String name, Class<?> caller) {
        String path = name.startsWith("/") ? name.substring(1) : name;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        return in != null ? in : caller.getClassLoader().getResourceAsStream(path);
    }
}
