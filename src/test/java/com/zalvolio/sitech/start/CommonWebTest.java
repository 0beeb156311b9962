/*
 * Binds a car, opens the main screen and waits for the car tab and its button list. It then clicks
 * the list's last button, checks that CommonWebActivity is started with a URL ending in the car's
 * ICCID, and builds that activity from the same intent. The built page is checked for its fixed
 * title, the URL its web view loaded, title updates from the web chrome client, and closing on
 * back.
 */
package com.zalvolio.sitech.start;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.car.CarAppTest;
import com.zalvolio.sitech.fragment.CarControlFragment;
import com.zalvolio.sitech.module.common.CommonWebActivity;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommonWebActivity as the car tab's data button opens it with the car's SIM page. */
public class CommonWebTest extends CarAppTest {

    @Test
    public void dataButtonOpensTheSimPageWhichLoadsAndClosesOnBack() throws Exception {
        bindCar();
        MainActivity main = openMainScreen();
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        // Both conditions must hold at once: "home" is the current tab tag and the fragment under
        // that tag is a CarControlFragment. waitFor returns false after 10000 ms, which fails the
        // assertion with its message.
        assertTrue("car tab not shown", waitFor(() -> "home".equals(tabs.getCurrentTabTag())
                && main.getSupportFragmentManager().findFragmentByTag("home") instanceof CarControlFragment, 10000));
        RecyclerView buttons = main.findViewById(R.id.recycler_view);
        assertTrue("no buttons", waitFor(() -> buttons.getAdapter() != null && buttons.getAdapter().getItemCount() > 0, 5000));

        // the data button is the last one
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = buttons.getAdapter();
        int last = adapter.getItemCount() - 1;
        // The holder is created and bound directly on the adapter, so the last item can be clicked
        // whether or not the list has laid it out.
        RecyclerView.ViewHolder data = adapter.createViewHolder(buttons, adapter.getItemViewType(last));
        adapter.bindViewHolder(data, last);
        data.itemView.performClick();
        Intent intent = waitForNextActivity(main, 10000);
        assertNotNull("the data page was not opened", intent);
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The URL doubles as the failure message. If the car's ICCID is X, the URL must end in
        // "/X".
        assertTrue(url, url.endsWith("/" + cars().car(VIN).iccid));

        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.id_tv_maintitle);
        assertEquals("充流量", title.getText().toString());
        // The web view is taken as the first child of the container view and is not looked up by
        // id.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webContainer)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page's own title replaces it; an empty one does not
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "流量充值");
        // The empty title comes after the real one, so the assertion shows that an empty title
        // leaves "流量充值" in place.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "");
        assertEquals("流量充值", title.getText().toString());

        // with no page to go back to, back closes the screen
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
