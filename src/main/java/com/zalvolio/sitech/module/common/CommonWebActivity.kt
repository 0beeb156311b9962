/*
 * Hosts a web page inside an activity: the url and title come from intent extras, WebHelper builds
 * the AgentWeb view into the webContainer layout, and the chrome client replaces the toolbar title
 * with each non-empty page title. Back presses from the hardware key or the toolbar arrow step
 * back through the web history first, and close the activity once there is no history left.
 */
package com.zalvolio.sitech.module.common

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.zalvolio.sitech.R
import com.zalvolio.sitech.module.base.BaseActivity
import com.zalvolio.sitech.util.WebHelper

/**
 * 通用Web页面容器
 * @see com.zalvolio.sitech.util.WebHelper
 */
class CommonWebActivity : BaseActivity() {
    var agentWeb: AgentWeb? = null

    var url: String = ""
    var title: String = ""

    /**
     * Finishes the activity when the web view cannot go back, and only logs any exception thrown
     * by back().
     */
    override fun onBackPressed() {
        if (agentWeb == null) {
            this.finish()
        }
        try {
            if (agentWeb!!.back()) {
                Log.e("jdoe", "出发返回上一页")
            } else {
                this.finish()
            }
        } catch (e: Exception) {
            Log.e("jdoe", "e")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comonweb)
        toolbarHelper?.setTitleText( getString(R.string.app_name))
        toolbarHelper?.setLeftBackListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Missing extras fall back to empty strings, so the toolbar title stays empty until the
        // page reports its own title.
        url = intent.getStringExtra("url") ?: ""
        title = intent.getStringExtra("title") ?: ""
        toolbarHelper.setTitleText(title)
        agentWeb = WebHelper.createAgentWeb(this, findViewById<ViewGroup>(R.id.webContainer)!!, url, chromeClient)
    }


    private val  chromeClient = object :WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            if (!TextUtils.isEmpty(title)) {
                toolbarHelper?.setTitleText(title)
            }
            super.onReceivedTitle(view, title)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {

        }
    }


}
