/*
 * Creates an AgentWeb that fills the given parent, uses the caller's chrome client and one shared
 * page client, and starts loading the URL at once. bindWebView then applies a fixed set of
 * WebSettings to the WebView held by that AgentWeb, so it takes an instance returned by
 * createAgentWeb.
 */
package com.zalvolio.sitech.util

import android.app.Activity
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import callback.IccidCallback

object WebHelper {
    /** WebView 配置 */
    private fun configureSettings(webView: WebView) {
        val settings: WebSettings = webView.settings
        // 1. 核心功能开关
        settings.javaScriptEnabled = true
        // 2. 屏幕适配
        settings.useWideViewPort = true  // 支持viewport
        settings.loadWithOverviewMode = true  // 页面按屏幕宽度缩放显示
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true  // 启用内置缩放
        settings.displayZoomControls = false // 隐藏缩放按钮
        // Every load goes to the network, ignoring the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setAppCacheEnabled(false)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 按窄列布局优先
        // 3. 窗口和图片
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
    }

    /** 为 AgentWeb 的 WebView 应用配置 */
    fun bindWebView(agentWeb: AgentWeb, commonCallBack: IccidCallback<Any>?, goBack: () -> Unit) {
        agentWeb.webCreator.webView.apply {
            configureSettings(this)
        }
    }

    /**
     * Held by the singleton, so every AgentWeb built here shares this one client instance.
     */
    private val pageListener = object : com.just.agentweb.WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }
    }

    fun createAgentWeb(
        activity: Activity,
        lvWebParent: ViewGroup,
        url: String,
        webChromeClient: com.just.agentweb.WebChromeClient
    ): AgentWeb {
        // go(url) starts the load, so the returned AgentWeb is already loading when the caller
        // gets it.
        val web = AgentWeb.with(activity)
            .setAgentWebParent(lvWebParent, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebChromeClient(webChromeClient)
            .setWebViewClient(pageListener)
            .createAgentWeb()
            .ready()
            .go(url)
        return web
    }
}
