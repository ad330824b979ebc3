/*
 * Wraps two reflection lookups so that any failure, such as a missing class or method, comes back
 * as null, which callers must check before use.
 */
package com.dravefen.commonlib.common.library.reflection;

import java.lang.reflect.Method;

/**
 * Reflection lookups that return null instead of throwing.
 */
public class ReflectionUtils {

    public static Class<?> loadClassNoThrow(ClassLoader loader, String className) {
        try {
            // Passing false loads the class without running its static initializers.
            return Class.forName(className, false, loader);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Method findMethodNoThrow(Class<?> cls, String methodName, Class<?>... parameterTypes) {
        try {
            return cls.getMethod(methodName, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }
}
