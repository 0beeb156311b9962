/*
 * Confirmation screen for signing up to the activity passed in the intent as "actBean". `onCreate`
 * must bind views before `fillUserInfo` and `initListeners` use them. Confirming calls
 * `ActivityApi.signActivity`: on code 200 it shows a success dialog and posts a sign event to
 * EventBus, which `ActListFragment` reacts to. After a three-second countdown it opens
 * `ActSignListActivity` for the same activity and closes itself. A non-200 response shows the
 * server's message as a toast.
 */
package com.zalvolio.sitech.module.bbs.act.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.api.ActivityApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.act.signlist.ActSignListActivity;
import com.zalvolio.sitech.util.CountdownTimer;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import org.greenrobot.eventbus.EventBus;

import common.ResultCallback;

public class ActSignActivity extends BaseActivity {

    private CustomHeadView avatarView;
    private TextView nameText;
    private TextView phoneText;
    private TextView confirmButton;

    private AppCompatImageView deviceImage;

    /**
     * Read from the intent in `onCreate`; `start` is what puts it there, and a missing extra makes
     * the confirm click fail when it reads the activity id.
     */
    private BBSActBean actBean;
    /**
     * Created by `showSuccessDialog` and dismissed when the countdown in `startCountdown`
     * finishes.
     */
    private CommonDialog successDialog;

    private void readIntent() {
        actBean = (BBSActBean) getIntent().getSerializableExtra("actBean");
    }
    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading state is raised before the request and cleared on both the success
                // and failure paths.
                updateLoadingOnUiThread(true);
                ActivityApi.signActivity(actBean.getActivityId(),
                        new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                runOnUiThread(() -> hideLoadingOnUi());

                                if (object instanceof HttpResult) {
                                    HttpResult httpResult = (HttpResult) object;
                                    if (httpResult.getCode() == 200) {

                                        runOnUiThread(() -> showSuccessDialog());
                                        // Posted from the callback thread; the list fragment
                                        // subscribes with `ThreadMode.MAIN`, so it receives the
                                        // event on the main thread.
                                        EventBus.getDefault().post(new BBSActEvent("com.zalvolio.sitech.bbs.act.sign", actBean.getActivityId()));
                                    } else {

                                        runOnUiThread(() -> showErrorMessage(httpResult));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Object object) {
                                super.onFailure(object);
                                // On failure only the loading state is cleared; no message is
                                // shown.
                                runOnUiThread(() -> hideLoading());
                            }

                            private void hideLoadingOnUi() {
                                updateLoadingOnUiThread(false);
                            }

                            private void showErrorMessage(HttpResult httpResult) {
                                ToastUtils.show(ActSignActivity.this, httpResult.optString("message"));
                            }

                            private void hideLoading() {
                                updateLoadingOnUiThread(false);
                            }
                        });
            }
        });
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("报名确认");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);

        toolbarHelper.setLeftBackListener(view -> onBackClick(view));
    }

    private void fillUserInfo() {

        // Without friend member info the avatar tag value is 0; otherwise it is combined from that
        // member type and level. `getUser()` must be non-null in both branches.
        if (UserInfoStore.getInstance().getFriendMemberInfo() != null) {
            avatarView.setHeadWithTag(this, UserInfoStore.getInstance().getUser()
                    .getAvatarUrl(), avatarView.combineTypeLevel(UserInfoStore.getInstance().getFriendMemberInfo()
                    .getMemberType(), UserInfoStore.getInstance().getFriendMemberInfo().getLevel()), UserInfoStore.getInstance().getUser().getLevel());
        } else {
            avatarView.setHeadWithTag(this, UserInfoStore.getInstance().getUser()
                    .getAvatarUrl(), 0, UserInfoStore.getInstance().getUser().getLevel());
        }

        nameText.setText(UserInfoStore.getInstance().getUser().getNickName());

        phoneText.setText(DateUtils.maskMobile(UserInfoStore.getInstance().getUser().getMobile()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_act_sign);
        readIntent();
        bindViews();
        initTitleBar();
        fillUserInfo();
        initListeners();
    }

    private void bindViews() {
        avatarView = findViewById(R.id.chv_act_sign_confirm_avatar);
        nameText = findViewById(R.id.tv_act_sign_confirm_name);
        phoneText = findViewById(R.id.tv_act_sign_confirm_phone);
        confirmButton = findViewById(R.id.tv_act_sign_confirm_button);
        deviceImage = findViewById(R.id.iv_act_sign_confirm_dev1);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showSuccessDialog() {
        successDialog = new CommonDialog(this);
        successDialog.setTitleText("报名成功");
        successDialog.setContentText("恭喜您，报名成功");
        successDialog.showIfHidden();
        startCountdown();

    }

    /**
     * Only entry point shown; the bean must be Serializable to travel as an intent extra.
     */
    public static void start(BaseActivity activity, BBSActBean actBean) {
        Intent intent = new Intent(activity, ActSignActivity.class);
        intent.putExtra("actBean", actBean);
        activity.startActivity(intent);
    }

    public void startCountdown() {
        // Runs 3000 ms with 1000 ms ticks that do nothing, so only `onFinish` matters.
        CountdownTimer countDownTimer = new CountdownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                successDialog.dismissIfShowing();


                // The sign list opens with the same activity id, and finishing this screen keeps
                // Back from returning to the confirmation.
                ActSignListActivity.start(ActSignActivity.this, actBean.getActivityId());
                ActSignActivity.this.finish();

            }
        };
        countDownTimer.start();
    }

}
