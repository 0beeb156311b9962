/*
 * Compile-time constants naming this library's package, its debug flag and its build type.
 */
package cn.talririx.library.common;

public final class CommonConfig {
  public static final String packageName = "cn.talririx.library.common";
  public static final boolean debug = false;
  public static final String buildType = "release";
}
