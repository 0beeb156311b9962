/*
 * Compile-time constants naming the network package, its debug flag and its build type.
 */
package cn.talririx.library.net;

public final class NetConfig {
  public static final String packageName = "cn.talririx.library.net";
  public static final boolean debug = false;
  public static final String buildType = "release";
}
