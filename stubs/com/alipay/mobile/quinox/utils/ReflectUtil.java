package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Field;

/**
 * Stand-in for mPaaS Quinox's ReflectUtil: reads and writes a field by name, private ones too.
 */
public final class ReflectUtil {

    public static Object getFieldValue(Class<?> clazz, Object target, String name) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void setFieldValue(Class<?> clazz, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
