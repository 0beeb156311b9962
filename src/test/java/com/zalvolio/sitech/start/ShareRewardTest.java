/*
 * Installs a WeChat package record, opens WebActivity with share-with-reward extras, clicks the
 * share button and the first board item, then waits for the server to record the share.
 */
package com.zalvolio.sitech.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppRoutes;
import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public class ShareRewardTest extends SignedInTest {

    /** A web page opened for a share with reward (as a post's activity opens it), shared to WeChat. */
    @Test
    public void sharedPageIsNotifiedForTheReward() throws Exception {
        String user = signIn("13800017501");
        // A bare PackageInfo with only WeChat's package name, installed in the shadow package
        // manager, makes WeChat appear installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("openUrl", System.getProperty("sitech.server") + "/activity.html")
                .putExtra("can_share", true).putExtra("share_get_reward", true).putExtra("share_get_reward_para", "activity-42");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The right-hand title text opens the share board as an AlertDialog.
        page.findViewById(R.id.id_text_right).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the board's first item, at position 0.
        board.getListView().performItemClick(null, 0, 0);
        AppRoutes app = BackendServer.area(AppRoutes.class);
        // The server records shares as "user:param", e.g. the signed-in id followed by
        // ":activity-42".
        waitFor(() -> app.shares.contains(user + ":activity-42"));
    }
}
