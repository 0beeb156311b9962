/*
 * Lets the user pick an activity's start and end hour and returns them to the caller as epoch
 * milliseconds. Tapping either frame builds a fresh wheel picker. Its selection callback stores
 * the chosen hour in startMillis or endMillis and shows it formatted. The toolbar's OK button
 * stays disabled until both values are set. Confirming checks that start is strictly before end,
 * then finishes with RESULT_OK carrying "begin" and "end"; back finishes without setting a result.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ActSetTime extends BaseActivity implements View.OnClickListener {
    private TextView startText, endText;
    /**
     * Zero means not yet chosen, and both confirmSelection and onTimeSelected test for that value.
     */
    private long startMillis, endMillis;
    /**
     * Holds the picker most recently built by showTimePicker. The custom layout's button and lunar
     * listeners read this field when they fire, so each new picker replaces the one they act on.
     */
    private TimePickerView timePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_time);
        init();
    }

    private void init() {
        initToolbar();
        toolbarHelper.setBackgroundColor(R.color.colorMainBlueBg);
        toolbarHelper.setTitle("活动时间");
        toolbarHelper.setRightButton(R.string.text_ok, this::confirmSelection);
        toolbarHelper.setLeftBackListener(this::cancel);

        findViewById(R.id.date_frame).setOnClickListener(this);
        findViewById(R.id.time_frame).setOnClickListener(this);
        startText = findViewById(R.id.start_des);
        endText = findViewById(R.id.end_des);
        // OK starts disabled and is only turned on by onTimeSelected once both times exist.
        toolbarHelper.setRightEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.date_frame:
                // Type 1 means the start time and any other value the end time, because
                // onTimeSelected branches on exactly that.
                showTimePicker(1);
                break;
            case R.id.time_frame:
                showTimePicker(2);
                break;
        }
    }

    private void confirmSelection(View v) {
        // Both times must be set, and equal times are rejected below as well, so start must be
        // strictly earlier than end.
        if (startMillis == 0 || endMillis == 0) {
            ToastUtils.showText(this, "开始时间或者结束时间不能为空");
        } else {
            if (startMillis >= endMillis) {
                ToastUtils.showText(this, "开始时间不能晚于结束时间");
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("begin", startMillis);
                bundle.putLong("end", endMillis);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void cancel(View v) {
        finish();
    }

    /**
     * Zeroes minutes and seconds so the stored value is the start of the chosen hour; a picked
     * 14:37 is kept as 14:00. The picker only offers year, month, day and hour columns.
     */
    private void onTimeSelected(int type, Date date, View v) {
        date.setMinutes(0);
        date.setSeconds(0);
        if (type == 1) {
            startMillis = date.getTime();
            startText.setText(DateUtils.formatDate(startMillis));
        } else {
            endMillis = date.getTime();
            endText.setText(DateUtils.formatDate(endMillis));
        }
        // Enables OK once both values are non-zero. Nothing here disables it again, because
        // neither value is ever reset to zero.
        if (startMillis != 0 && endMillis != 0) {
            toolbarHelper.setRightEnabled(true);
        }
    }

    /**
     * Builds a new picker on every call. It starts at the current time and is limited to the range
     * from now to the same moment twenty years later. The type argument is captured by the
     * selection callback.
     */
    private void showTimePicker(int type) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTimeInMillis(System.currentTimeMillis());

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(System.currentTimeMillis());
        endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) + 20);
        timePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, v) -> {
            onTimeSelected(type, date, v);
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
                        finishView.setOnClickListener(this::onFinishClicked);
                        cancelView.setOnClickListener(this::onCancelClicked);
                        ((CheckBox) v.findViewById(R.id.cb_lunar)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                            onLunarChanged(v, buttonView, isChecked);
                        });
                    }

                    private void onFinishClicked(View v) {
                        // returnData hands the current wheel selection to the builder's callback,
                        // which leads to onTimeSelected. Cancel only dismisses, so the stored
                        // times stay unchanged.
                        timePicker.returnData();
                        timePicker.dismiss();
                    }

                    private void onCancelClicked(View v) {
                        timePicker.dismiss();
                    }

                    private void onLunarChanged(View v, CompoundButton buttonView, boolean isChecked) {
                        // Flips the picker's current lunar mode rather than copying isChecked,
                        // then reweights the columns. Checked gives the year column 0.8 and the
                        // others 1; unchecked gives the year 1 and the others 1.1.
                        timePicker.setLunarCalendar(!timePicker.isLunarCalendar());
                        adjustWeights(v, isChecked ? 0.8f : 1, !isChecked ? 1.1f : 1);
                    }

                    // Gives the first child of the timepicker container the year weight and every
                    // later child the other weight. The casts require those children to carry
                    // LinearLayout.LayoutParams.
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
