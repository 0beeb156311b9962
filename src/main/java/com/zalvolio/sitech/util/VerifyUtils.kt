/*
 * Checks an account against the configured account-check endpoint and turns the server's integer
 * result into a boolean IccidCallback answer plus optional toasts. This goes through VerifyHelper,
 * the network callback that keeps the caller's callback and context. showDialog separately
 * displays an AppDialog with only its confirm button, built and shown on the caller Activity's UI
 * thread.
 */
package com.zalvolio.sitech.util

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.talririx.library.common.base.XTBaseApplication
import cn.talririx.library.common.view.ToastUtils
import cn.talririx.library.net.NetClient
import com.zalvolio.sitech.module.main.MainActivity
import com.zalvolio.sitech.request.BaseCallBack
import com.zalvolio.sitech.request.BaseRespond
import com.zalvolio.sitech.view.dialog.AppDialog
import callback.IccidCallback
import com.zalvolio.sitech.net.config.UrlConfig
import request.ApiRequest

object VerifyUtils {
    // 账号校验
    fun checkAccount(
        context: Context?,
        account: String? = "",
        commonCallBack: IccidCallback<Boolean>
    ) {
        val accountCheckApi = ApiRequest(UrlConfig.getBaseUrl() + UrlConfig.apiPaths.getAccountCheckPath())
        accountCheckApi.put("account", account)
        // The context is used only to decide whether a 20001 result is toasted.
        NetClient().post(accountCheckApi, VerifyHelper(commonCallBack, context))
    }

    class VerifyHelper(private val commonCallBack: IccidCallback<Boolean>, private val callerContext: Context?) :
        BaseCallBack<Int?>() {
        /**
         * Request failures show a fixed toast from the application context and never call
         * commonCallBack.
         */
        override fun onFailure(baseRespond: BaseRespond<*>?) {
            super.onFailure(baseRespond)
            ToastUtils.showToast(
                XTBaseApplication.getInstance(),
                "本App已关闭注册，请前往应用市场下载新电动屋App"
            )
        }

        override fun onSuccess(result: Int?, msg: String?) {
            // 200 answers true silently. 20001 answers true and toasts msg only when the caller is
            // a MainActivity and msg is non-empty. 20002 answers false, then toasts a non-empty
            // msg. Any other value, null included, leaves the callback uncalled.
            when (result) {
                200 -> {
                    commonCallBack.onResult(true)
                }
                20001 -> {
                    // 仅在 MainActivity 中提示
                    (callerContext as? MainActivity)?.takeIf { !TextUtils.isEmpty(msg) }
                        ?.apply {
                            ToastUtils.showToast(
                                XTBaseApplication.getInstance(),
                                msg
                            )
                        }
                    commonCallBack.onResult(true)
                }
                20002 -> {
                    // 回调false，并弹出msg
                    commonCallBack.onResult(false)
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(
                            XTBaseApplication.getInstance(),
                            msg
                        )
                    }
                }
                else -> {}
            }

        }
    }

    /**
     * A null or non-Activity context shows nothing; otherwise the dialog is built on that
     * Activity's UI thread.
     */
    fun showDialog(context: Context?, title: String = "") {
        (context as? Activity)?.also { it.runOnUiThread(ShowDialogRunnable(it, title)) }
    }

    private class ShowDialogRunnable(private val context: Context, private val title: String) :
        Runnable {
        override fun run() {
            val dialog = AppDialog(context)
            dialog.setTitleText(title)
            // Confirm simply dismisses the dialog; no result is reported back.
            dialog.getConfirmView()?.setOnClickListener(DialogDismissListener(dialog))
            // 隐藏第二个按钮
            dialog.getCancelView()?.apply {
                visibility = View.GONE
            }
            dialog.show()
        }

        private class DialogDismissListener(private val dialog: AppDialog) :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        }
    }
}
