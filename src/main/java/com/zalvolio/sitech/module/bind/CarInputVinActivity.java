/*
 * Collects a vehicle VIN and binds it to the phone number and captcha passed in the intent extras.
 * Tapping the add button calls VehicleControlApi.bindVehicle. A 200 reply records the bind state
 * and control id in CarStatusManager and returns RESULT_OK with need_refresh_data. A 202 reply can
 * open a confirmation dialog, which starts a BindingStatusHandler for that VIN and reacts to the
 * controlStatus it reports. Touching the input collapses an extra area, and the keyboard callback
 * on the root view expands it again.
 */
package com.zalvolio.sitech.module.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.api.VehicleControlApi;
import app.carcontrol.BindingStatusHandler;
import app.carcontrol.CarStatusManager;
import app.http.HttpResult;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.model.XTBaseHttpResponse;
import cn.talririx.library.net.model.XTHttpResponse;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserCarBeanV2;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.BottomLineCustomInputView;
import com.zalvolio.sitech.view.CustomLinearLayout;

import org.json.JSONException;

import app.util2.Logger2;

import common.ResultCallback;
import common.StringUtils;

public class CarInputVinActivity extends BaseActivity {
    private CustomLinearLayout rootView = null;
    private LinearLayout extraLayout = null;
    private Button addCarButton = null;
    private BottomLineCustomInputView vinInputView = null;
    private BindingStatusHandler bindTask = null;
    /**
     * Measured height of the extra area, saved just before collapsing so the keyboard callback can
     * expand it back to the same size.
     */
    private int extraHeight = 0;
    /**
     * Set while the collapse animation runs, so a second touch-down cannot start another collapse.
     */
    private boolean collapsing = false;

    private String mobile = "";
    private String captchaCode = "";
    private String vin = "";

    /**
     * One-shot listener installed on the root view after a collapse. It unregisters itself first,
     * and only a Boolean false result expands the extra area again. Any other value is ignored.
     */
    private ResultCallback keyboardListener =new ResultCallback() {
        @Override
        public void onSuccess(Object o) {
            rootView.setOnBaseBribery(null);
            if (!(o instanceof Boolean)) {
                return;
            }
            if (!(boolean) o) {
                AnimationUtils2.expand(extraLayout, extraHeight);
            }
        }
    };

    /**
     * The caller reads need_refresh_data to decide whether to reload car status. Both success
     * paths pass true and the handler failure passes false.
     */
    private void finishWithResult(boolean needCarStatusRefresh) {
        Intent data = new Intent();
        data.putExtra("need_refresh_data", needCarStatusRefresh);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_car_vin);
        StatusBarUtils.setStatusBar(this);
        readIntentExtras();
        initTitleBar();
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.id_linear_Custom_RootView);
        rootView.init(this);

        extraLayout = findViewById(R.id.id_linear_car_vin_ex);

        vinInputView = findViewById(R.id.id_civ_frame_custom_input);
        vinInputView.bindActivity(this);
        vinInputView.setInputUpperChar(true);
        vinInputView.setOnInputListener(new BottomLineCustomInputView.InputListener() {
            @Override
            public void onInput(String text) {
                vin = text;
                // The button is enabled only when the entered text is exactly 19 characters. An
                // empty value or any other length disables it and shows the disabled background.
                if (StringUtils.isEmpty(vin) || vin.length() != 19) {
                    addCarButton.setEnabled(false);
                    addCarButton.setBackgroundResource(R.drawable.btn_disabled);
                } else {
                    addCarButton.setEnabled(true);
                    addCarButton.setBackgroundResource(R.drawable.btn_normal);
                }
            }
        });
        vinInputView.setEditOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger2.e("mCustomInputView", "==>onTouch==>" + event.getAction());
                // On touch-down with the extra area shown, it collapses once. The root view
                // listener is set only after the collapse finishes, and the collapsing flag blocks
                // a second collapse while one is pending.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (extraLayout.isShown()) {
                        if (!rootView.hasListener() && !collapsing) {
                            extraHeight = extraLayout.getMeasuredHeight();
                            Logger2.e("mCustomInputView", "==>mLinearExHeight==>" + extraHeight);
                            collapsing = true;
                            AnimationUtils2.collapse(extraLayout, new ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    collapsing = false;
                                    rootView.setOnBaseBribery(keyboardListener);
                                }
                            });
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the input field still gets focus
                // and shows the keyboard.
                return false;
            }
        });


        addCarButton = findViewById(R.id.id_btn_add_car);
        addCarButton.setOnClickListener(this);
    }

    private void readIntentExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getString returns null for a missing key, so these can become null even
                // though the fields start as empty strings.
                mobile = extras.getString("mobile");
                captchaCode = extras.getString("captchaCode");
            }
        } catch (Exception ex) {
            Logger2.printException(ex);
        }
    }


    /**
     * Shows the loading indicator, then hands the response code to one of three UI-thread
     * branches. The network failure path only hides loading and shows a toast.
     */
    private void submitBind() {
        showLoading2();
        VehicleControlApi.bindVehicle(mobile, vin, captchaCode, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        ToastUtils.showText(CarInputVinActivity.this, getString(R.string.network_error1));
                    }
                });
            }

            @Override
            public void onSuccess(Object o) {

                try {
                    // Waits 500 ms on the callback thread before hiding loading and handling the
                    // reply.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                    }
                });
                if (o instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) o;
                    com.google.gson.Gson gson = new GsonBuilder().create();

                    XTHttpResponse<UserCarBeanV2> xtHttpResponse = gson.fromJson(httpResult.getResponseText(), new TypeToken<XTHttpResponse<UserCarBeanV2>>() {
                    }.getType());

                    UserCarBeanV2 userCarBean = xtHttpResponse.getData();
                    String message = xtHttpResponse.getMessage();
                    // Branches on the HTTP code as a string. "200" means bound at once, "202"
                    // means the bind needs confirmation, and every other code shows the server
                    // message or a generic failure text.
                    switch (String.valueOf(httpResult.getCode())) {
                        case "200":
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CarStatusManager.getInstance().setBindState(true);
                                    CarStatusManager.getInstance().setControlId(String.valueOf(userCarBean.getControlId()));
                                    finishWithResult(true);
                                }
                            });

                            break;
                        case "202":
                            //run on ui
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog opens only when the production configuration code
                                    // is "HIGH". Otherwise the 202 reply ends with loading hidden
                                    // and nothing else shown.
                                    if ("HIGH".equals(userCarBean.getProduction().getConfigurationCode())) {
                                        showBindDialog(String.valueOf(userCarBean.getVin()));
                                    }
                                }
                            });
                            break;
                        default:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showText(CarInputVinActivity.this, TextUtils.isEmpty(message) ? getString(R.string.excute_fail) : message);
                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.string_CarVin_Title);
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A non-cancelable dialog with one OK button. OK dismisses it, shows loading and starts
     * polling the bind status for the given vin.
     */
    private void showBindDialog(String vin) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitleResource(R.string.text_tip);
        dialog.setContentResource(R.string.bind_dialog_content);
        dialog.setCancelable(false);
        dialog.setSingleButton(getString(R.string.text_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
                showLoading2();
                // Each OK resets any earlier handler and builds a new one for this vin, then
                // starts it.
                if (null != bindTask) {
                    bindTask.reset();
                    bindTask = null;
                }
                if (null == bindTask) {
                    bindTask = new BindingStatusHandler(Looper.getMainLooper(), vin, new ResultCallback() {
                        @Override
                        public void onFailure(Object o) {
                            HttpResult httpResult = (HttpResult) o;
                            com.google.gson.Gson gson = new GsonBuilder().create();
                            // The failure body is parsed only to get its message, which becomes
                            // the toast text (with a network error text as fallback).
                            XTBaseHttpResponse xtBaseHttpResponse = gson.fromJson(
                                    httpResult.getResponseText(),
                                    new TypeToken<XTHttpResponse<UserCarBeanV2>>() {
                                    }.getType()
                            );
                            hideLoading2();
                            finishWithResult(false);
                            String toastMsg = xtBaseHttpResponse.getMessage();
                            // The application context is used because finishWithResult has already
                            // been called and this activity is finishing.
                            ToastUtils.showText(CarInputVinActivity.this.getApplicationContext(),
                                    TextUtils.isEmpty(toastMsg) ? getString(R.string.network_error1) : toastMsg);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading2();
                                    HttpResult httpResult = (HttpResult) o;
                                    try {
                                        // controlStatus 5 marks the bind as done and closes the
                                        // screen with a refresh request. Status 3 only shows a
                                        // failure toast and keeps the screen open. Other values
                                        // just hide loading.
                                        int code = httpResult.getResponseJson().getJSONObject("data").getInt("controlStatus");
                                        int controlId = httpResult.getResponseJson().getJSONObject("data").getInt("controlId");
                                        //成功
                                        if (code == 5) {
                                            CarStatusManager.getInstance().setBindState(true);
                                            CarStatusManager.getInstance().setControlId(String.valueOf(controlId));
                                            ToastUtils.showResponseMessage(CarInputVinActivity.this, httpResult, getString(R.string.info_bind_car_success));
                                            finishWithResult(true);
                                        } else if (code == 3) {
                                            ToastUtils.showResponseMessage(CarInputVinActivity.this, httpResult, getString(R.string.info_bind_car_fail));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    });
                }
                // reset is called on the new handler too, just before start.
                bindTask.reset();
                bindTask.start();

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading is hidden and the handler reset here, so no dialog or status handler outlives
        // the activity.
        hideLoading2();
        if (bindTask != null) {
            bindTask.reset();
            bindTask = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_btn_add_car: {
                // The keyboard is hidden before submitting, so it does not stay over the loading
                // indicator.
                hideKeyboard2();
                submitBind();
                break;
            }
        }
    }
}
