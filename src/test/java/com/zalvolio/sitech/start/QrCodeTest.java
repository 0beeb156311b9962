/*
 * Renders codes into bitmaps and feeds them to CaptureActivity's scanner fragment through scan().
 * The web sign-in test gets a code from AccountRoutes, confirms the dialog the scan brings up, and
 * checks that the server records the signed-in user for that code. The group test opens a team's
 * info and its QR card, scans the card's own bitmap, and checks that the group's chat is started.
 */
package com.zalvolio.sitech.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.im.ImTest;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;
import com.zalvolio.sitech.module.chat.groupinfo.GroupInfoActivity;
import com.zalvolio.sitech.module.chat.qrcode.QRCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import scan.ScanManager;
import server.AccountRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Codes scanned with the app's scanner (CaptureActivity): a web sign-in code and a group's QR card. */
public class QrCodeTest extends ImTest {

    /**
     * Builds a fresh scanner screen, finds the ScanManager fragment in its container, and asserts
     * that the frame decodes. The activity is returned so callers can wait on what it starts or
     * whether it finishes.
     */
    private static CaptureActivity scan(Bitmap frame) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ScanManager scanner = (ScanManager) capture.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        assertTrue(scanner.scanFrame(frame));
        return capture;
    }

    @Test
    public void confirmedWebSignInCodeSignsTheWebPageIn() throws Exception {
        AccountRoutes accounts = BackendServer.area(AccountRoutes.class);
        // The code comes from the server, so the sign-in can later be looked up by it.
        String code = accounts.webLoginCode();
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Copies each matrix cell to one pixel, black where the cell is set and white elsewhere.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CaptureActivity capture = scan(frame);
        // The confirmation dialog appears asynchronously after the scan, so its OK button is
        // clicked only once it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();
        waitFor(capture::isFinishing);
        // The server must map the scanned code to the user signed in on this device.
        assertEquals(me, accounts.webLoginUser(code));
    }

    @Test
    public void scannedGroupCardOpensThatGroupsChat() throws Exception {
        // A team named "Road trip" with one new friend, Bob, as member.
        String tid = team("Road trip", friend("bob1", "Bob"));
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("group_id", tid)).setup().get();
        ViewGroup qrRow = info.findViewById(R.id.setl_chat_group_info_qr_code);
        waitFor(() -> qrRow.getChildCount() > 0);
        // The row's last child is the clickable part that opens the QR card.
        qrRow.getChildAt(qrRow.getChildCount() - 1).performClick();
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, waitForNextActivity(info, 5000)).setup().get();
        ImageView image = card.findViewById(R.id.iv_qr_code_image);
        // Waits until a bitmap drawable has been set, because scan() needs that bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // Scanning the card's own rendering checks that the code the app draws is one its scanner
        // reads.
        CaptureActivity capture = scan(((BitmapDrawable) image.getDrawable()).getBitmap());
        Intent chat = waitForNextActivity(capture, 5000);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(tid, chat.getStringExtra("chatId"));
    }
}
