// Stand-in for Cocos2d-x's Cocos2dxReflectionHelper (engine not available): plain reflection;
// null when the lookup or the call fails.
package org.cocos2dx.lib;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(Class aClass, String constantName) {
        try {
            return (T) aClass.getDeclaredField(constantName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            return null;
        }
    }
}
