/*
 * Holds process-wide static IM session state: the application context, the logged-in account, the
 * status-bar notification config and a foreground flag. The account, context and flag setters also
 * pass the value on to ImLogRegistry so both keep the same state, while the notification config is
 * stored here only. Until a setter runs, the matching getter returns null or false.
 */
package im.session;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.zalvolio.im.ImLogRegistry;

public class ImSessionHolder {
	private static Context appContext;  //根上下文
	private static String account;  //当前登录用户账户
	private static StatusBarNotificationConfig notificationConfig; //推送通知配置
	private static boolean mainTaskLaunching;  //判断聊天界面是否在前台

	public static void clearAccount() {
		account = null;
	}

	public static String getAccount() {
		return account;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static StatusBarNotificationConfig getNotificationConfig() {
		return notificationConfig;
	}

	public static boolean isMainTaskLaunching() {
		return mainTaskLaunching;
	}

	public static void setAccount(String account) {
		ImSessionHolder.account = account;
		ImLogRegistry.setAccount(account);
	}

	public static void setAppContext(Context context) {
		// Stores the application context instead of the given one, so the static field does not
		// keep an activity alive; the registry still receives the original context.
		ImSessionHolder.appContext = context.getApplicationContext();
		ImLogRegistry.setAppContext(context);

	}

	public static void setMainTaskLaunching(boolean mainTaskLaunching) {
		ImSessionHolder.mainTaskLaunching = mainTaskLaunching;
		ImLogRegistry.setMainTaskLaunching(mainTaskLaunching);
	}

	public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
		ImSessionHolder.notificationConfig = notificationConfig;
	}
}
