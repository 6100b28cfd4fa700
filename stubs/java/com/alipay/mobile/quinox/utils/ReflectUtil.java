// Stand-in for the mPaaS Quinox framework's ReflectUtil: reflection that also reaches non-public
// members declared on a class or any of its superclasses.
package com.alipay.mobile.quinox.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtil {

    public static Method getMethod(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    public static Object invokeMethod(Class<?> clazz, Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return getMethod(clazz, name, types == null ? new Class<?>[0] : types).invoke(target, args);
    }

    /** A static method without arguments. */
    public static Object invokeMethod(Class<?> clazz, String name) throws Exception {
        return invokeMethod(clazz, null, name, null, null);
    }

    /** A static method without arguments of the class with this name. */
    public static Object invokeMethod(String className, String name) throws Exception {
        return invokeMethod(Class.forName(className), name);
    }

    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        return invokeMethod(target.getClass(), target, name, types, args);
    }

    public static Object invokeMethod(Object target, String name) throws Exception {
        return invokeMethod(target, name, null, null);
    }

    public static Object getFieldValue(Class<?> clazz, Object target, String name) throws Exception {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }
}
