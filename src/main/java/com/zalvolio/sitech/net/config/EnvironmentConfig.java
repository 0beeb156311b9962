/*
 * Holds the backend and web URLs the app reads, and switches them between a production set and a
 * QA/test set. switchEnvironment picks ALPHA or PRODUCT. applyEnvironment then copies one group of
 * source fields or literals into the live fields. Both that method and the class initializer then
 * run applyServerOverride, which rewrites the scheme and host of every non-final String field when
 * the sitech.server system property is set. Source fields are rewritten too. Every field is
 * static, so all callers share one set of values, and a switch changes what every later read sees.
 */
package com.zalvolio.sitech.net.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class EnvironmentConfig {

  /**
   * Live values read by callers. applyEnvironment overwrites them, and in both cases
   * appApiUrlAlias is assigned together with appApiUrl.
   */
  static String appApiUrl = "https://app-api.carmaker.example";
  static String appApiUrlAlias = "https://app-api.carmaker.example";
  static String sspConfigUrl = "http://ssp.prod.qd1.corp.adpartner.example/sspservice/api/xtapp/getconfig";
  static String shopWebUrl = "https://www.autoshop.example";
  static String mallUrl = "https://mall.carmaker.example";

  /**
   * These are final, so applyServerOverride skips them, along with SERVER_PROPERTY.
   */
  public static final String ENV_ALPHA = "ALPHA";
  public static final String ENV_PRODUCT = "PRODUCT";

  /**
   * System property naming a backend stand-in, e.g. http://127.0.0.1:8080. When it is set, every
   * host below (API, H5, ad config) is replaced by it, whichever environment is chosen.
   */
  public static final String SERVER_PROPERTY = "sitech.server";

  /**
   * Source retention means the marker is dropped at compile time, so nothing checks at run time
   * which strings reach applyEnvironment.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Environment {}

  public static void switchEnvironment(boolean isDevMode) {
    // true selects the QA/test group and false the production group.
    applyEnvironment(isDevMode ? ENV_ALPHA : ENV_PRODUCT);
  }

  /**
   * ALPHA overwrites fields. PRODUCT sets them back to the production values, so switching back to
   * PRODUCT after ALPHA restores the production URLs. An unknown string matches no case.
   */
  private static void applyEnvironment(@Environment String env) {
    switch (env) {
      case ENV_ALPHA:
        // This is a chained assignment, so after either case the current and backup cloud URLs are
        // equal.
        EnvironmentConfig.cloudApiCurrentUrl = EnvironmentConfig.cloudApiBackupUrl = qaCloudApiUrl;
        EnvironmentConfig.appApiUrlAlias = EnvironmentConfig.appApiUrl = qaAppApiUrl;
        ecommerceApiUrl = qaEcommerceApiUrl;
        clubPostViewUrl = testClubPostUrl;
        EnvironmentConfig.sspConfigUrl = testSspConfigUrl;
        mallCategoryUrl = "https://qa-mall.carmaker.example/category";
        productPresentationUrl = testBaseUrl;
        appointUrl = testAppointUrl;
        configUrl = testConfigUrl;
        // In ALPHA the store link points at the store route of the product presentation page, not
        // at a test host.
        appStoreUrl = productStoreMobileUrl;
        configPageUrl = testCalculatorUrl;
        break;
      case ENV_PRODUCT:
        EnvironmentConfig.cloudApiCurrentUrl = EnvironmentConfig.cloudApiBackupUrl = cloudApiUrl;
        EnvironmentConfig.appApiUrlAlias = EnvironmentConfig.appApiUrl = appApiUrlDefault;
        ecommerceApiUrl = "https://ecommerce-api.carmaker.example";
        clubPostViewUrl = "https://club.carmaker.example/#/post/view";
        EnvironmentConfig.sspConfigUrl = sspConfigUrlProd;
        mallCategoryUrl = "https://mall.carmaker.example/category";
        productPresentationUrl = "https://www.autoshop.example/product/presentation/m";
        appointUrl = "https://app.autoshop.example/#/appoint";
        configUrl = "https://app.autoshop.example/#/config";
        appStoreUrl = "https://app.autoshop.example/#/store";
        configPageUrl = "https://app.autoshop.example/#/config";
        break;
    }
    // This must run after the switch because the literal URLs just assigned still carry their own
    // hosts; without it, a switch would undo the override for those fields.
    applyServerOverride();
  }

  /**
   * Swaps the scheme and host of every URL field for the stand-in named by SERVER_PROPERTY, keeping
   * each path.
   */
  private static void applyServerOverride() {
    String server = System.getProperty(SERVER_PROPERTY);
    // An unset or empty property leaves every URL unchanged.
    if (server == null || server.isEmpty()) {
      return;
    }
    try {
      for (Field field : EnvironmentConfig.class.getDeclaredFields()) {
        // Only non-final String fields qualify. Private fields can be set without setAccessible
        // because the reflective caller is this class itself.
        if (field.getType() == String.class && !Modifier.isFinal(field.getModifiers())) {
          // The pattern takes the scheme plus everything up to the first slash, port included. For
          // example, a test URL with a host on port 9014 followed by /#/config becomes the
          // property value followed by /#/config. A value without an http or https prefix is left
          // as it is. Running this again gives the same result only while the property value has
          // no path of its own.
          field.set(null, ((String) field.get(null)).replaceFirst("^https?://[^/]+", server));
        }
      }
    } catch (IllegalAccessException e) {
      // IllegalAccessException is wrapped in an unchecked exception, so it surfaces from class
      // initialization or from switchEnvironment.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Production sources that the PRODUCT case copies back into the live fields.
   */
  static String cloudApiUrl = "https://cloud-api.carmaker.example";
  static String appApiUrlDefault = "https://app-api.carmaker.example";
  static String ecommerceApiUrl = "https://ecommerce-api.carmaker.example";
  private static String sspConfigUrlProd = "http://ssp.prod.qd1.corp.adpartner.example/sspservice/api/xtapp/getconfig";

  public static String clubPostViewUrl = "https://club.carmaker.example/#/post/view";
  public static String mallCategoryUrl = "https://mall.carmaker.example/category";

  /**
   * QA/test sources copied in the ALPHA case. The override rewrites these too, so ALPHA also ends
   * up on the property's host.
   */
  static String qaCloudApiUrl = "https://qa-cloud-api.carmaker.example";
  static String qaAppApiUrl = "https://qa-app-api.carmaker.example";
  static String qaEcommerceApiUrl = "https://qa-ecommerce-api.carmaker.example";
  private static String testSspConfigUrl = "http://test9.dev.cn2.corp.adpartner.example:25640/sspservice/api/xtapp/getconfig";
  static String testClubPostUrl = "https://club.carmaker.example/index.html?v=222/#/post/test";
  static String testAppointUrl = "http://l-test12.dev.cn2.corp.adpartner.example:9014/#/appoint";
  public static String appointUrl = "https://app.autoshop.example/#/appoint";
  static String testConfigUrl = "http://l-test12.dev.cn2.corp.adpartner.example:9014/#/config";
  public static String configUrl = "https://app.autoshop.example/#/config";

  static String productStoreMobileUrl = "https://www.autoshop.example/product/presentation/m/#/store";
  public static String appStoreUrl = "https://app.autoshop.example/#/store";
  static String testCalculatorUrl = "http://l-test12.dev.cn2.corp.adpartner.example:9014/#/calculator";
  public static String configPageUrl = "https://app.autoshop.example/#/config";
  /**
   * Neither environment case touches this; only applyServerOverride can change it.
   */
  public static String webchatUrl = "https://webchat-bj.clink.cn/chat.html?accessId=YOUR_ACCESS_ID&language=zh_CN";
  public static String productPresentationUrl = "https://www.autoshop.example/product/presentation/m";
  static String testBaseUrl = "http://l-test12.dev.cn2.corp.adpartner.example:9014/";
  /**
   * Both start at the production cloud URL, and both environment cases reassign them as a pair.
   */
  static String cloudApiBackupUrl = "https://cloud-api.carmaker.example";
  static String cloudApiCurrentUrl = "https://cloud-api.carmaker.example";

  static {
    // Runs after every field above has its value, so a class first touched before
    // switchEnvironment already points at the stand-in.
    applyServerOverride();
  }
}
