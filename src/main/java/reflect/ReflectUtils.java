/*
 * Looks up public methods, including inherited ones, by class name and reflection.
 */
package reflect;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, parameterTypes);
        return method.invoke(null, args);
    }

    /**
     * Any lookup failure, such as a missing class or method, gives false; loading the class runs
     * its static initializer.
     */
    public static boolean hasMethod(String className, String methodName, Class<?>[] parameterTypes) {
        try {
            Class.forName(className).getMethod(methodName, parameterTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
