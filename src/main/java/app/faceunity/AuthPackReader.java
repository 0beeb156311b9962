/*
 * Reads an authorization byte array by calling a static method on a class looked up by name at
 * runtime through ReflectUtils. Any exception from the lookup or the call is printed. readAuthData
 * then returns null and checkAuthValid returns false.
 */
package app.faceunity;

import reflect.ReflectUtils;

public class AuthPackReader {

    private static final String AUTH_PACK_CLASS_NAME = "com.faceunity.auth.AuthPack";
    private static final String AUTH_METHOD_NAME = "A";

    public static byte[] readAuthData() {
        try {
            return (byte[]) ReflectUtils.invokeStaticMethod(AUTH_PACK_CLASS_NAME, AUTH_METHOD_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkAuthValid() {
        try {
            return ReflectUtils.hasMethod(AUTH_PACK_CLASS_NAME, AUTH_METHOD_NAME, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
