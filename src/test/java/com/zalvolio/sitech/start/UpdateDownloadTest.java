/*
 * Tests the app-update download. DownLoadService, started with an apk URL and version code, must
 * save the served bytes under Download.DOWNLOADPATH and open the package installer. A restart with
 * a null intent must still return START_STICKY. DownloadManager must replace a partly downloaded
 * .tmp file when the server answers with the whole file. The downloads finish off the test thread,
 * so the tests poll, or await, with a deadline rather than checking at once.
 */
package com.zalvolio.sitech.start;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalvolio.sitech.core.SignedInTest;
import com.zalvolio.sitech.module.service.DownLoadService;
import com.zalvolio.sitech.util.download.Download;
import com.zalvolio.sitech.util.download.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import callback.DownloadListener2;
import server.BackendServer;
import server.MallRoutes;
import com.zalvolio.sitech.util.chat.ChatFileUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateDownloadTest extends SignedInTest {

    @Test
    public void updateServiceDownloadsTheServedFileAndHandsItToTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // Seed 7 gives fixed, non-zero bytes, so a truncated or reordered copy cannot match by
        // chance, as an all-zero array might.
        new Random(7).nextBytes(apk);
        Bundle bundle = new Bundle();
        // putFile returns the URL under which the backend serves the bytes, and that URL becomes
        // the service's "apkUrl" extra.
        bundle.putString("apkUrl", BackendServer.area(MallRoutes.class).putFile("sitech-31.apk", apk));
        // Version code 31 names the saved file Download.APP_NAME + "31.apk", as rebuilt below.
        bundle.putInt("versionCode", 31);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtras(bundle);
        // startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);

        Intent install = null;
        long end = System.currentTimeMillis() + 10000;
        // Each round advances the main looper by 100 ms, sleeps 20 ms so the download thread can
        // progress, then reads any started activity. After 10,000 ms, install stays null and the
        // assertion below fails.
        while (install == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the installer was not opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The MIME type of Android package archives, which the installer intent has to carry.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path is rebuilt from the same constants the download uses, so a changed folder or
        // file name fails here.
        File saved = new File(ChatFileUtils.makeExternalDir(Download.DOWNLOADPATH), Download.APP_NAME + "31.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aStickyRestartWithoutIntentDownloadsNothing() {
        // Only create() runs, so the test itself calls onStartCommand with a null intent and start
        // id 2.
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        // the system restarts a killed sticky service with a null intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void aPartDownloadStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
        byte[] apk = new byte[5000];
        new Random(8).nextBytes(apk);
        // an earlier download stopped after 1000 bytes; the stand-in answers the range request with the whole file
        File dir = new File(ChatFileUtils.makeExternalDir(Download.DOWNLOADPATH));
        // The .tmp file holds the first 1000 bytes. The final file must equal all 5000 bytes;
        // appending the full response to the part file would give 6000 bytes and fail.
        Files.write(new File(dir, Download.APP_NAME + "32.apk.tmp").toPath(), Arrays.copyOf(apk, 1000));
        // Success stores the saved path and failure stores the error text, so whichever arrives
        // first ends the wait. An error text then fails below as an unreadable path.
        AtomicReference<String> saved = new AtomicReference<>();
        DownloadManager.getInstance().download(BackendServer.area(MallRoutes.class).putFile("sitech-32.apk", apk), 32,
                new DownloadListener2() {
                    public void onStart(long fileSize) {
                    }

                    public void onProgress(long fileSize, long downloadedSize) {
                    }

                    public void onSuccess(String path) {
                        saved.set(path);
                    }

                    public void onError(String error) {
                        saved.set(error);
                    }
                });
        assertArrayEquals(apk, Files.readAllBytes(new File(await(saved)).toPath()));
    }
}
