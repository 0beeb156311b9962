/*
 * Checks that TraceReporter holds click events and uploads them in batches to TraceRoutes, whose
 * uploads list collects each request body. Tests report clicks with ids unique to each test, then
 * poll uploads for up to 10 s for a body holding one of those ids. The backend serves every test
 * of the run, so other tests' batches may be in the list, and matching on unique ids keeps the
 * checks apart.
 */
package com.zalvolio.sitech.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.talririx.trace.AutoTraceViewHelper;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import analytics.events.TraceReporter;
import server.BackendServer;
import server.TraceRoutes;

import static org.junit.Assert.assertTrue;

public class TraceTest extends SignedInTest {

    @Test
    public void clicksAreBufferedUntilABatchIsFullThenUploaded() throws Exception {
        TraceRoutes traces = BackendServer.area(TraceRoutes.class);
        traces.uploads.clear();
        TraceReporter.setUserId("u-trace");
        for (int i = 0; i < 10; i++) {
            TraceReporter.reportClick(MainActivity.class, "area" + i);
        }
        // Half a second gives an early upload time to land before the check below.
        Thread.sleep(500);
        // the stand-in serves every test of the run, so an earlier test's batch may still land here
        String clicked = MainActivity.class.getName() + "?pvareaid=area";
        // After 10 clicks no body may hold any of these ids yet.
        assertTrue("uploaded before a batch was full", traces.uploads.stream().noneMatch(u -> u.contains(clicked)));

        for (int i = 10; i < 40; i++) {
            TraceReporter.reportClick(MainActivity.class, "area" + i);
        }
        // The closing quote makes area1 match only itself, not area10 to area19.
        String page = MainActivity.class.getName() + "?pvareaid=area1\"";
        String body = null;
        long end = System.currentTimeMillis() + 10000;
        while (body == null && System.currentTimeMillis() < end) {
            for (String upload : traces.uploads) {
                // Keeps any body holding the id; the outer loop stops once one is found.
                body = upload.contains(page) ? upload : body;
            }
            Thread.sleep(50);
        }
        assertTrue("the clicks were not uploaded", body != null);
        assertTrue(body, body.contains("click|default|"));
        assertTrue(body, body.contains("\"uid\":\"u-trace\""));
    }

    @Test
    public void sixteenClicksFillTheSmallBatchAndAreUploaded() throws Exception {
        TraceRoutes traces = BackendServer.area(TraceRoutes.class);
        // 16 clicks are expected to fill one batch and trigger an upload.
        for (int i = 0; i < 16; i++) {
            TraceReporter.reportClick(MainActivity.class, "full" + i);
        }
        String page = MainActivity.class.getName() + "?pvareaid=full0\"";
        long end = System.currentTimeMillis() + 10000;
        while (traces.uploads.stream().noneMatch(u -> u.contains(page)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("a full batch of 16 was not uploaded", traces.uploads.stream().anyMatch(u -> u.contains(page)));
    }

    /** A tap on an item of a list dialog, where no button stands at that position, is still recorded. */
    @Test
    public void listDialogItemTapIsUploaded() throws Exception {
        TraceRoutes traces = BackendServer.area(TraceRoutes.class);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A list dialog with no listener and no buttons, so position 1 is an item, not a button.
        AlertDialog dialog = new AlertDialog.Builder(screen).setItems(new String[]{"a", "b"}, null).show();
        for (int i = 0; i < 16; i++) {
            // Sixteen taps on item 1, enough for one full batch.
            AutoTraceViewHelper.trackViewOnClick(dialog, 1);
        }
        // Item 1's tap is expected to be recorded under the id which-1.
        String page = "?pvareaid=which-1\"";
        long end = System.currentTimeMillis() + 10000;
        while (traces.uploads.stream().noneMatch(u -> u.contains(page)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("the dialog taps were not uploaded", traces.uploads.stream().anyMatch(u -> u.contains(page)));
    }
}
