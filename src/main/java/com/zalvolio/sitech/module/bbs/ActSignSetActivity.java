/*
 * Edits whether an activity takes sign-ups and, if it does, the sign-up window and the participant
 * cap, then returns them through setResult. Two checkboxes act as a yes/no pair: checking one
 * unchecks the other and shows or hides the time and cap frames. The begin and end frames open a
 * wheel picker that writes beginMillis or endMillis. The toolbar OK validates these together with
 * the cap field. It returns "is_sign" as 1 or 2, and adds "max", "begin" and "end" only when it is
 * 1. Incoming extras of the same shape prefill the screen.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import common.StringUtils;

public class ActSignSetActivity extends BaseActivity {
    private CheckBox cancelTipCheck, confirmTipCheck;
    private View beginFrame, endFrame, maxFrame;
    private EditText maxInput;
    private TextView beginText, endText;
    /**
     * Refreshed from maxInput only when OK is pressed; prefill writes the incoming value into the
     * field.
     */
    private int maxCount;
    /**
     * Zero means unset and blocks OK while sign-up is on.
     */
    private long beginMillis, endMillis;
    private TimePickerView timePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_activity_sign_set);
        setupStatusBar();
        initToolbar();
        toolbarHelper.setTitle("是否报名");
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarHelper.setRightButton(R.string.text_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                boolean needSign = confirmTipCheck.isChecked();
                // 1 means sign-up is required and 2 means it is not. With 2, the bundle holds only
                // this key and none of the checks below run.
                bundle.putInt("is_sign", needSign ? 1 : 2);
                if (needSign) {
                    // The checks run in order, and the first failure shows a toast and returns,
                    // keeping the screen open.
                    if (beginMillis == 0 || endMillis == 0) {
                        ToastUtils.showText(ActSignSetActivity.this, "时间不能为空");
                        return;
                    }

                    // Equal times pass this check but then fail the duration check below.
                    if (beginMillis > endMillis) {
                        ToastUtils.showText(ActSignSetActivity.this, "开始时间不能晚于结束时间");
                        return;
                    }
                    // Requires at least one hour. For example, 10:00 to 11:00 gives exactly
                    // 3,600,000 ms and passes, while 10:00 to 10:00 fails.
                    if (endMillis - beginMillis < 1000 * 60 * 60) {
                        ToastUtils.showText(ActSignSetActivity.this, "报名时间至少持续1小时");
                        return;
                    }
                    if (StringUtils.isEmpty(maxInput.getText().toString())) {
                        ToastUtils.showText(ActSignSetActivity.this, "报名人数不能为空");
                        return;
                    }
                    maxCount = Integer.valueOf(maxInput.getText().toString());

                    // Together with the next check, this accepts caps from 2 to 200 inclusive.
                    if (maxCount < 2) {
                        ToastUtils.showText(ActSignSetActivity.this, "报名人数不能少于2人");
                        return;
                    }
                    maxCount = Integer.valueOf(maxInput.getText().toString());
                    if (maxCount > 200) {
                        ToastUtils.showText(ActSignSetActivity.this, "报名人数不能大于200人");
                        return;
                    }

                    bundle.putInt("max", maxCount);
                    bundle.putLong("begin", beginMillis);
                    bundle.putLong("end", endMillis);
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // OK stays enabled throughout, so all validation happens in the click handler above.
        toolbarHelper.setRightEnabled(true);

        beginFrame = findViewById(R.id.begin);
        endFrame = findViewById(R.id.end);
        maxFrame = findViewById(R.id.max_frame);
        maxInput = findViewById(R.id.max);
        beginText = findViewById(R.id.begin_text);
        endText = findViewById(R.id.end_text);
        cancelTipCheck = findViewById(R.id.sign_cancel_tip);
        confirmTipCheck = findViewById(R.id.sign_confirm_tip);

        beginFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard2();
                // The begin picker starts at the current time, and its wheel cannot go earlier
                // than that.
                showTimePicker(1, System.currentTimeMillis(), System.currentTimeMillis() + 1922065408L);
            }
        });

        endFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard2();
                // The end picker starts one hour after now and cannot go earlier. This lower bound
                // does not depend on the begin time already chosen.
                showTimePicker(2, System.currentTimeMillis() + 1000 * 60 * 60, System.currentTimeMillis() + -640192512L + 1000 * 60 * 60);
            }
        });

        // Prefill runs before the checkbox listeners are attached, so the setChecked calls here
        // fire no listener and the frame visibility is set directly. Without extras, neither box
        // is checked by this code and the frames keep their layout visibility.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.getInt("is_sign") == 1) {
                maxCount = bundle.getInt("max");
                beginMillis = bundle.getLong("begin");
                endMillis = bundle.getLong("end");
                maxInput.setText(String.valueOf(maxCount));
                beginText.setText(DateUtils.formatDate(beginMillis));
                endText.setText(DateUtils.formatDate(endMillis));
                beginFrame.setVisibility(View.VISIBLE);
                endFrame.setVisibility(View.VISIBLE);
                maxFrame.setVisibility(View.VISIBLE);
                confirmTipCheck.setChecked(true);
            } else {
                beginFrame.setVisibility(View.GONE);
                endFrame.setVisibility(View.GONE);
                maxFrame.setVisibility(View.GONE);
                cancelTipCheck.setChecked(true);
            }
        }

        cancelTipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two listeners keep the boxes opposite. Checking one unchecks the other,
                // whose listener then sets this one to true again. It is already true, so no
                // further change event fires and the exchange stops. Only the box that turns on
                // changes the frames' visibility.
                confirmTipCheck.setChecked(!isChecked);
                if (isChecked) {
                    beginFrame.setVisibility(View.GONE);
                    endFrame.setVisibility(View.GONE);
                    maxFrame.setVisibility(View.GONE);
                }
            }
        });

        confirmTipCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cancelTipCheck.setChecked(!isChecked);
                if (isChecked) {
                    beginFrame.setVisibility(View.VISIBLE);
                    endFrame.setVisibility(View.VISIBLE);
                    maxFrame.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds a fresh picker per tap, starting at currentMillis and spanning twenty years from it.
     * Type 1 writes the begin time and any other value writes the end time.
     */
    private void showTimePicker(int type, long currentMillis, long maxMillis) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(currentMillis);

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(currentMillis);
        endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) + 20);
        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Truncates to the start of the hour before storing, so a picked 09:45 becomes
                // 09:00. Nothing in this callback changes the OK button's state.
                date.setMinutes(0);
                date.setSeconds(0);
                if (type == 1) {
                    beginMillis = date.getTime();
                    beginText.setText(DateUtils.formatDate(beginMillis));
                } else {
                    endMillis = date.getTime();
                    endText.setText(DateUtils.formatDate(endMillis));
                }
            }
        })
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setBgColor(getResources().getColor(R.color.white_all))
                .setTextColorCenter(getResources().getColor(R.color.date_birth_selected))
                .setTextColorOut(getResources().getColor(R.color.date_birth_unselected))
                .setLayoutRes(R.layout.pickerview_custom_lunar, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        final TextView finishView = v.findViewById(R.id.tv_finish);
                        final TextView cancelView = v.findViewById(R.id.tv_cancel);
                        finishView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheel selection to onTimeSelect above.
                                // Cancel only dismisses, leaving the stored times unchanged.
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });
                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                        ((CheckBox) v.findViewById(R.id.cb_lunar)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Flips lunar mode and reweights the columns. Checked makes the
                                // year column 0.8 and the others 1; unchecked makes the year 1 and
                                // the others 1.1.
                                timePicker.setLunarCalendar(!timePicker.isLunarCalendar());
                                adjustWeights(v, isChecked ? 0.8f : 1, !isChecked ? 1.1f : 1);
                            }
                        });
                    }

                    // The first child of the timepicker container takes the year weight and each
                    // later child the other weight. The children must carry
                    // LinearLayout.LayoutParams or the casts fail.
                    private void adjustWeights(View v, float year, float other) {
                        ViewGroup parent = v.findViewById(R.id.timepicker);
                        View firstChild = parent.getChildAt(0);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
                        lp.weight = year;
                        firstChild.setLayoutParams(lp);
                        for (int i = 1; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);
                            lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                            lp.weight = other;
                            child.setLayoutParams(lp);
                        }
                    }
                })
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(false)
                .setOutSideColor(getResources().getColor(R.color.transparent))
                .build();
        timePicker.show();
    }
}
