/*
 * Confirmation screen for a six-digit numeric car-control password. The screen reads the first
 * entry ("password") and an optional "oldPassword" from the intent extras, then takes a second
 * entry through a custom input view. On confirm, matching entries send one of three SecurityApi
 * requests: change, reset or first-time set. A successful reply carries a CmdBean whose command
 * token is stored. The user record is then marked security-initialised and saved, the BLE cache
 * and remote key are reset, and the app navigates to whichever car-control screen is currently
 * showing.
 */
package com.zalvolio.sitech.module.setting;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.ble.BleInfoConvert;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.member.CarGrantActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomInputView;

import app.api.SecurityApi;
import app.carcontrol.CarInfoManager;
import app.flags.FlagValues;
import app.http.HttpResult;
import app.session.UserInfoStore;

import org.json.JSONException;

import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;

/**
 * 车控账户密码确认 Activity
 */
public class CarNumberPasswordConfirmActivity extends BaseActivity {
    /**
     * Latest text from the custom input, updated on every change; it is the value compared with
     * password on confirm and sent as the new password.
     */
    private String inputPassword = "";
    /**
     * First entry passed in by the previous screen; stays "" when the intent has no extras, and
     * becomes null if the bundle lacks the key, in which case no confirm ever matches.
     */
    private String password = "";
    /**
     * Selects the request on confirm: when StringUtils.isEmpty reports it empty, a reset or
     * first-time set is sent; otherwise a change request sends this value with the new one.
     */
    private String oldPassword = "";

    /**
     * Must run after setContentView, because it looks up the confirm button and input view in the
     * inflated layout.
     */
    private void initInputView() {
        Button button = findViewById(R.id.id_btn_inputNumber_pwd);
        button.setOnClickListener(this);
        CustomInputView civ = findViewById(R.id.id_civ_frame_custom_input);
        civ.bindActivity(this);
        civ.setInputPasswordModel(true);
        civ.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        civ.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String text) {
                inputPassword = text;
                // The button is enabled only at exactly six characters, e.g. "12345" leaves it
                // disabled and "123456" enables it; any seventh character disables it again.
                if (StringUtils.isEmpty(inputPassword) || inputPassword.length() != 6) {
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.btn_disabled);
                } else {
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.btn_normal);
                }
                Logger2.e("密码比对：", "==>match=" + TextUtils.equals(password, inputPassword));
            }
        });

        toggleKeyboard();
    }

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.string_CarNumberPwd_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Shared success handler for change and set; passes justFinish false, so it always navigates
     * after saving the token.
     */
    private void handleCmdToken(CmdBean cmdTokenDTO) {
        saveTokenAndNavigate(cmdTokenDTO, false);
    }

    /**
     * The save steps share one try block, so an exception stops the later steps (for example the
     * BLE reset) but navigation below still runs.
     */
    private void saveTokenAndNavigate(CmdBean cmdTokenDTO, boolean justFinish) {
        try {
            // The security-initialised flag is set before saveCurrentUser so the persisted user
            // includes it; onClick later reads this flag to choose reset over set.
            UserInfoStore.getInstance().getUser().setSecurityInit(true);
            CarInfoManager.getInstance().saveCmdToken(cmdTokenDTO.getCmdToken(), cmdTokenDTO.getCmdExpiresIn());
            UserInfoStore.getInstance().saveCurrentUser();
            BleInfoConvert.getInstance().clearBleCache();
            BleInfoConvert.getInstance().resetRemoteBleKey();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // When true, the screen only closes; every caller in this class passes false.
        if (justFinish) {
            finish();
            return;
        }
        // Navigation priority: the car-control main screen if active, else the grant screen if
        // visible, else the main screen, each with the same extra flags.
        if (CarControlMainActivity.isActive) {
            // 需要返回车控主页
            jumpToActivityWithFlags(CarControlMainActivity.class, FlagValues.getExtraFlags());
        } else if (CarGrantActivity.isVisible) {
            jumpToActivityWithFlags(CarGrantActivity.class, FlagValues.getExtraFlags());
        } else {
            jumpToActivityWithFlags(MainActivity.class, FlagValues.getExtraFlags());
        }

    }

    private void readIntentExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                password = bundle.getString("password");
                oldPassword = bundle.getString("oldPassword");
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }

    }

    /**
     * Failure hides the loading view and shows a generic server-error toast. Success hides it on
     * the UI thread first, then parses the reply on the callback's own thread before posting the
     * toast and token handling.
     */
    private void changePasswordRequest() {
        showLoading2();
        SecurityApi.changePasswordEncrypted(this, oldPassword, inputPassword, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                Log.e("TYAG", "----onFailure----->" + new Gson().toJson(obj));
                super.onFailure(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(CarNumberPasswordConfirmActivity.this, "服务器异常");
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                Log.e("TYAG", "-----onSuccess---->");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });

                // Only an HttpResult reply is handled; any other object leaves the screen with
                // loading hidden and no message shown.
                if (obj instanceof HttpResult) {
                    final HttpResult httpResult = (HttpResult) obj;
                    // The body is parsed and read only on the 200 path.
                    final XTHttpResponse<CmdBean> response = httpResult.getCode() != 200 ? null : new GsonBuilder().create().<XTHttpResponse<CmdBean>>fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<CmdBean>>() {
                    }.getType());

                    if (httpResult.getCode() != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Non-200 replies show the server's "message" field; a
                                    // JSONException falls back to the generic server-error toast.
                                    String message = httpResult.getResponseJson().getString("message");
                                    ToastUtils.showText(CarNumberPasswordConfirmActivity.this, message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showText(CarNumberPasswordConfirmActivity.this, "服务器异常");
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarNumberPasswordConfirmActivity.this, response.getMessage());
                                handleCmdToken(response.getData());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Used when no old password was passed and the user is not yet security-initialised; otherwise
     * it follows the change request, except that non-200 messages come from httpResult.optString.
     */
    private void setPasswordRequest() {
        showLoading2();

        SecurityApi.initPasswordSecure(this, inputPassword, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(CarNumberPasswordConfirmActivity.this, "服务器异常");
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (obj instanceof HttpResult) {
                    final HttpResult httpResult = (HttpResult) obj;
                    final XTHttpResponse<CmdBean> response = httpResult.getCode() != 200 ? null : new GsonBuilder().create().<XTHttpResponse<CmdBean>>fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<CmdBean>>() {
                    }.getType());

                    if (httpResult.getCode() != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarNumberPasswordConfirmActivity.this, httpResult.optString("message"));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarNumberPasswordConfirmActivity.this, response.getMessage());
                                handleCmdToken(response.getData());
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Used when no old password was passed but the user is already security-initialised; the 200
     * path calls saveTokenAndNavigate directly with the same false flag handleCmdToken uses.
     */
    private void resetPasswordRequest() {
        showLoading2();

        SecurityApi.resetPasswordSecure(this, inputPassword, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(CarNumberPasswordConfirmActivity.this, "服务器异常");
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (obj instanceof HttpResult) {
                    final HttpResult httpResult = (HttpResult) obj;
                    final XTHttpResponse<CmdBean> response = httpResult.getCode() != 200 ? null : new GsonBuilder().create().<XTHttpResponse<CmdBean>>fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<CmdBean>>() {
                    }.getType());

                    if (httpResult.getCode() != 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarNumberPasswordConfirmActivity.this, httpResult.optString("message"));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(CarNumberPasswordConfirmActivity.this, response.getMessage());
                                saveTokenAndNavigate(response.getData(), false);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_btn_inputNumber_pwd:
                Logger2.e("密码比对：", "==>match=" + TextUtils.equals(password, inputPassword));
                // Request choice, e.g. oldPassword "" with isSecurityInit true sends reset, with
                // false sends set; a non-empty oldPassword sends change regardless of the flag.
                if (inputPassword.equals(password)) {
                    if (StringUtils.isEmpty(oldPassword)) {
                        if (UserInfoStore.getInstance().getUser().isSecurityInit()) {
                            resetPasswordRequest();
                        } else {
                            setPasswordRequest();
                        }
                    } else {
                        changePasswordRequest();
                    }
                } else {
                    // Any mismatch, including a null password from missing extras, only shows this
                    // toast and sends nothing.
                    ToastUtils.showText(this, "新密码和确认密码不一致");
                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_numberpasswordconfirm);
        StatusBarUtils.init(this);
        initTitleBar();
        // Extras are read before the input view is set up, so password and oldPassword are in
        // place before the first confirm click.
        readIntentExtras();
        initInputView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
