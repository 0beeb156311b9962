/*
 * Sends a six-digit numeric code through VehicleControlApi.verifyControlPasswordEncrypted and
 * returns credential data to the calling screen. Entering the sixth digit shows a loading
 * indicator and starts the request. A 200 reply yields a cmdToken, which is stored with its expiry
 * in CarInfoManager before the current user is saved. That token then goes to
 * AccountApi.authorizeFingerprint, and a 200 reply puts the credential data in the result Intent
 * with RESULT_OK and finishes. Callers launch it through start from an Activity so the result
 * arrives in their onActivityResult.
 */
package com.zalvolio.sitech.module.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.talririx.library.common.view.ToastUtils
import com.zalvolio.sitech.R
import com.zalvolio.sitech.model.bean.CredentialsBean
import com.zalvolio.sitech.model.bean.TokenClient
import com.zalvolio.sitech.module.base.BaseActivity
import com.zalvolio.sitech.util.GsonUtils
import com.zalvolio.sitech.util.StatusBarUtils
import com.zalvolio.sitech.view.CustomInputView
import app.api.AccountApi
import app.api.VehicleControlApi
import app.carcontrol.CarInfoManager
import app.http.HttpResult
import app.util2.Logger2
import app.session.UserInfoStore
import common.ResultCallback
import common.StringUtils

/**
 * 验证身份
 */
class VerifyIdentityActivity : BaseActivity() {

    private var forgetView: TextView? = null // "忘记密码"入口
    /**
     * Latest text from the input view; a submission fires each time it reaches exactly six
     * characters.
     */
    private var inputCode: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBar(this)
        setContentView(R.layout.activity_verify_identity)

        // Both helpers look up views, so they must run after setContentView has inflated the
        // layout.
        initTitleBar()
        initInputView()
    }

    /**
     * 提交信息，获取token
     */
    private fun submitVerifyCode(v: String) {
        // UI changes inside these callbacks are posted with runOnUiThread so they run on the main
        // thread, whichever thread delivers the result.
        VehicleControlApi.verifyControlPasswordEncrypted(this, v, object : ResultCallback() {
            override fun onSuccess(successObj: Any) {
                if (successObj is HttpResult) {
                    val httpResult: HttpResult = successObj as HttpResult
                    val tokenClient: TokenClient =
                        GsonUtils.fromJson(httpResult.getResponseText(), TokenClient::class.java)
                    // The code is compared as the string "200"; any other value, including null,
                    // counts as a failed check and the server message is toasted.
                    if (tokenClient.code != "200") {
                        runOnUiThread{
                            // 密码校验失败
                            hideLoading2()
                            ToastUtils.showText(this@VerifyIdentityActivity, tokenClient.message)
                        }
                    } else {
                        val cmdToken = tokenClient.data?.cmdToken
                        val cmdExpiresIn = tokenClient.data?.cmdExpiresIn
                        // Token and expiry are stored as found in data, possibly null, before the
                        // null check on cmdToken below.
                        CarInfoManager.getInstance().saveCmdToken(cmdToken, cmdExpiresIn)
                        UserInfoStore.getInstance().saveCurrentUser()
                        cmdToken?.let {
                            //进行控车授权
                            fetchCredentials(
                                cmdToken = it
                            )
                        }
                    }

                }
            }
            override fun onFailure(failObj: Any?) {
                super.onFailure(failObj)
                runOnUiThread{
                    hideLoading2()
                }
                Logger2.log(TAG, "error")
            }
        })
    }

    private fun initInputView() {
        forgetView = findViewById(R.id.tv_verify_identity_forget)
        forgetView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ToastUtils.showText(this@VerifyIdentityActivity, "跳往忘记密码页面")
            }
        })

        // The layout must contain this view; the !! throws NullPointerException if findViewById
        // returns null.
        val customInput: CustomInputView = findViewById(R.id.id_civ_frame_custom_input)!!
        customInput.bindActivity(this@VerifyIdentityActivity)
        customInput.setInputPasswordModel(true)
        val editText: EditText = customInput.getEditText()
        editText.setInputType(InputType.TYPE_CLASS_NUMBER)
        customInput.setOnInputListener(object : CustomInputView.InputListener {
            override fun onInputChanged(input: String) {
                inputCode = input
                // Fires on every change that leaves six characters: typing 123456 submits once,
                // and deleting a digit then typing another submits again.
                if (!StringUtils.isEmpty(inputCode) && inputCode.length == 6) {
                    showLoading2()
                    submitVerifyCode(inputCode)
                }
            }
        })
        toggleKeyboard()
    }

    private fun initTitleBar() {
        toolbarHelper.setTitle(R.string.title_verify_identity)
        // Finishing without setResult hands the caller RESULT_CANCELED.
        toolbarHelper.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    //用cmdToken请求控车授权凭证
    private fun fetchCredentials(cmdToken: String) {
        AccountApi.authorizeFingerprint(cmdToken, object : ResultCallback() {
            override fun onSuccess(successObj: Any) {
                // The indicator is hidden as soon as any success response arrives, before its code
                // is checked.
                runOnUiThread{
                    hideLoading2()
                }
                if (successObj is HttpResult) {
                    val result: HttpResult = successObj as HttpResult
                    val credentialsBean: CredentialsBean? =
                        GsonUtils.fromJson(result.getResponseText(), CredentialsBean::class.java)
                    // A null bean or a code other than "200" only shows the message, and shows
                    // nothing when the message is null.
                    if (credentialsBean?.code != "200") {
                        runOnUiThread{
                            credentialsBean?.message?.let { ToastUtils.showText(this@VerifyIdentityActivity, it) }
                        }
                    } else {
                        val intent: Intent = Intent()
                        // 授权成功，需要传递数据到原界面
                        intent.putExtra("CredentialsBean", credentialsBean?.data)
                        // setResult must come before finish for the caller to receive the Intent.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
            override fun onFailure(failObj: Any?) {
                super.onFailure(failObj)
                runOnUiThread{
                    hideLoading2()
                }
                Logger2.log(TAG, "error")
            }
        })
    }

    companion object{
        const val TAG = "VerifyIdentityActivity"

        /**
         * context is cast to Activity, so any other Context throws ClassCastException; requestCode
         * identifies this result in the caller's onActivityResult.
         */
        fun start(context: Context,requestCode:Int){
            val intent = Intent(context, VerifyIdentityActivity::class.java)
            (context as Activity).startActivityForResult(intent,requestCode)
        }
    }

}
