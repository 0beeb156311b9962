/*
 * Checks that WebActivity loads the URL it is given into a BridgeWebView, and that a bridge
 * message with handler appPushPersonalPostAction and type JumpShoppingCart opens
 * ShoppingCartActivity. The test finds the bridge view by walking the window's view tree, reports
 * the page as loaded by hand, then calls the JavaScript interface's send method by reflection, as
 * page script would.
 */
package com.zalvolio.sitech.start;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zalvolio.sitech.core.SignedInTest;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import server.BackendServer;
import server.MallRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends SignedInTest {

    /**
     * Depth-first search: returns view itself if it is a BridgeWebView, otherwise the first match
     * among its children in child order, otherwise null.
     */
    private static BridgeWebView findBridge(View view) {
        if (view instanceof BridgeWebView) {
            return (BridgeWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BridgeWebView found = findBridge(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webScreenLoadsTheServedPageAndItsBridgeHandlerOpensTheCart() throws Exception {
        signIn("13800006101");
        // Only the served page's URL matters here, since the check is on the loaded address, not
        // the page content.
        String url = BackendServer.area(MallRoutes.class).putFile("cart.html",
                "<html><body>cart</body></html>".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("openUrl", url).putExtra("title", "商城");
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Runs pending main-looper tasks, so a deferred load has happened before getLastLoadedUrl
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        BridgeWebView web = findBridge(screen.getWindow().getDecorView());
        assertNotNull(web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page has loaded and calls the app's handler through the bridge
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The interface's class is not imported here, so send is looked up and invoked by
        // reflection with the message string.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidJsBridge");
        // The data field is itself a JSON string, escaped twice: once for the Java literal and
        // once inside the outer JSON.
        bridge.getClass().getMethod("send", String.class).invoke(bridge,
                "{\"handlerName\":\"appPushPersonalPostAction\",\"data\":\"{\\\"type\\\":\\\"JumpShoppingCart\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
    }
}
