/*
 * Forces the current user out of their session and sends the app to the login screen. handleKick
 * checks whether the app is in the foreground. In the foreground it opens a dialog activity
 * carrying the kick payload and the account's mobile number, then logs out and drops any saved
 * "account_kick_tag" value. In the background it logs out, puts the mobile number back, and saves
 * the payload under that key. Logging out goes through clearUserData, which wipes the user store,
 * cached car data, tracing identifiers and car status. Most lookups take the current activity from
 * the application singleton cast to AppApplication.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.login.ReLoginActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;
import com.zalvolio.sitech.util.CarDataCleaner;

import app.carcontrol.CarStatusManager;
import app.flags.FlagValues;
import app.session.UserInfoStore;

import analytics.events.TraceReporter;

import app.util2.Logger2;

import common.PreferenceHelper;
import common.StringUtils;
import common.ThreadUtils;

public class AccountKickHelper {

    private static long lastKickTime;
    public static void logout() {
        clearUserData();
    }
    /**
     * The mobile number is read before logout in both branches, because logout empties the user
     * store it comes from. The dialog gets the number and the payload as values captured ahead of
     * the wipe.
     */
    public static void handleKick(String data) {
        boolean foreground = AppApplication.isAppInForeground(getCurrentActivity());
        if (foreground) {
            String mobile = UserInfoStore.getInstance().getUser().getMobile();
            showKickDialog(data, mobile);
            logout();
            // A foreground kick is shown at once, so any payload stored by an earlier background
            // kick is dropped.
            PreferenceHelper.remove(XTBaseApplication.getInstance(), "account_kick_tag");
        } else {
            String mobile = UserInfoStore.getInstance().getUser().getMobile();
            logout();
            // Only the mobile number is written back after the wipe; every other user field stays
            // cleared.
            UserInfoStore.getInstance().getUser().setMobile(mobile);
            PreferenceHelper.put(XTBaseApplication.getInstance(), "account_kick_tag", data);
        }
    }
    public static void clearPendingRequests() {
        TraceReporter.stopTracing();
    }

    public static Class getLoginActivityClass() {
        return LoginNewActivity.class;
    }

    public static Activity getCurrentActivity() {
        if (XTBaseApplication.getInstance() != null) {
            return ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity();
        }
        return null;
    }

    /**
     * The match is by simple class name, so any activity named LoginNewActivity or ReLoginActivity
     * counts as being on the login page. An empty name returns false.
     */
    public static boolean isOnLoginPage() {
        Activity curActivity = ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity();
        String curClassName = curActivity.getClass().getSimpleName();
        Logger2.e("当前页面类别", curClassName);
        if (StringUtils.isEmpty(curClassName)) {
            return false;
        }
        return (curClassName.equals(LoginNewActivity.class.getSimpleName())
                || curClassName.equals(ReLoginActivity.class.getSimpleName()));
    }


    public static void logoutAndNavigateToLogin() {
        navigateToLogin(null, true);
    }
    /**
     * A null activity falls back to the application's current activity. If neither is available,
     * the method returns without navigating or logging out.
     */
    public static void navigateToLogin(Activity activity, boolean needLogout) {
        final Activity targetActivity;
        if (activity == null) {
            targetActivity = ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity();
        } else {
            targetActivity = activity;
        }

        if (targetActivity == null) {
            return;
        }
        targetActivity.runOnUiThread(() -> {
            Logger2.e("tmpActivity", "===>" + targetActivity);
            Intent intent = new Intent(targetActivity, getLoginActivityClass());
            // Every flag returned by FlagValues.getDefaultFlags is added to the intent in array
            // order.
            for (int i = 0; i < FlagValues.getDefaultFlags().length; i++) {
                intent.addFlags(FlagValues.getDefaultFlags()[i]);
            }
            targetActivity.startActivity(intent);
            // Logout runs inside the same UI runnable, after startActivity has been requested, so
            // user data is cleared only once the login screen launch has been issued.
            if (needLogout) {
                logout();
            }
        });
    }

    /**
     * The friend-by-car preference key is built from the current user id, so it must be removed
     * before UserInfoStore.logout clears that user.
     */
    private static void clearUserData() {
        PreferenceHelper.remove(XTBaseApplication.getInstance(), "tag_friend_by_car_" + UserInfoStore.getInstance().getUser().getUserId());
        UserInfoStore.getInstance().logout();
        CarDataCleaner.clear(XTBaseApplication.getInstance());
        TraceReporter.setVin("");
        TraceReporter.setUserId("");
        CarStatusManager.getInstance().reset();
    }

    private static void showKickDialog(String data, String account) {
        // The activity is fetched on the calling thread, and the intent is started later on the UI
        // thread with the "data" and "account" extras.
        Activity activity = ((AppApplication) XTBaseApplication.getInstance()).getCurrentActivity();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, DialogContainerActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("account", account);
                activity.startActivity(intent);
            }
        });
    }
}
