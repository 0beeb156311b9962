/*
 * Covers three screens reached from outside the normal navigation: the dialog container prompt,
 * the WeChat pay callback and the QR scanner. Each test builds its activity directly with
 * Robolectric and checks what follows from it. The checks are the activity started next, the event
 * posted on the default EventBus, or the extras handed on. PayListener collects the PayEvents the
 * pay callback posts.
 */
package com.zalvolio.sitech.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zalvolio.eventlibrary.PayEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.core.SignedInTest;
import com.zalvolio.sitech.module.CaptureActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.singlepage.DialogContainerActivity;
import com.zalvolio.sitech.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import scan.ScanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntryScreensTest extends SignedInTest {

    /**
     * Subscribes on an EventBus and appends every PayEvent it receives. With EventBus's default
     * posting thread mode, delivery happens inside post(), so the list can be checked right after
     * onResp returns.
     */
    public static class PayListener {
        final List<PayEvent> events = new ArrayList<>();

        @Subscribe
        public void onPay(PayEvent event) {
            events.add(event);
        }
    }

    @Test
    public void dialogContainerShowsItsMessageAndCancelLogsOut() throws Exception {
        signIn("13800006001");
        // "data" carries the message the dialog shows, and "account" carries the signed-in number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogContainerActivity.class)
                .putExtra("data", "您的账号已在其他设备登录").putExtra("account", "13800006001");
        Robolectric.buildActivity(DialogContainerActivity.class, intent).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号已在其他设备登录",
                ((TextView) dialog.findViewById(R.id.id_tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.id_btn_dialog_cancel).performClick();
        // Runs the work the cancel click posted to the main looper, so the login screen's start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read from the application's shadow, not from the dialog activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wechatPayAnswerIsPostedAsPayEvent() {
        PayListener listener = new PayListener();
        // Registered before the callback runs, because only subscribers present at post time
        // receive the event.
        EventBus.getDefault().register(listener);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        entry.onResp(resp);
        assertEquals(1, listener.events.size());
        assertEquals("com.zalvolio.sitech.pay.success", listener.events.get(0).getEventName());
        // Checked by identity, so the event carries the PayResp object itself, not a copy.
        assertSame(resp, listener.events.get(0).getEventObj());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void scannedPersonalCodeOpensThatUsersHomepage() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ScanManager scanner = (ScanManager) capture.getSupportFragmentManager().findFragmentById(R.id.fl_zxing_container);
        // Encodes the text as a 200×200 matrix. The loops copy each cell to one pixel, black where
        // the cell is set and white elsewhere, giving the scanner a clean frame.
        BitMatrix matrix = new QRCodeWriter().encode("sitech_myQrCode_10086", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // scanFrame returns true only when it decoded a code from the frame.
        assertTrue(scanner.scanFrame(frame));
        Intent next = waitForNextActivity(capture, 3000);
        assertEquals("com.zalvolio.sitech.module.bbs.PersonalHomepageActivity", next.getComponent().getClassName());
        // The user id is the tail of the scanned text: "sitech_myQrCode_10086" yields "10086".
        assertEquals("10086", next.getExtras().getString("userId"));
    }
}
