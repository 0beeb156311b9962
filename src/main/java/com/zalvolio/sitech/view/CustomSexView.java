/*
 * Sex picker built on a NumberPickerView wheel filled with two entries, with cancel and confirm
 * buttons. Confirm reads the entry under the wheel through getCurrentContent and passes it to
 * SexSelectListener; cancel calls onCancel. Of the picker callbacks only the in-scroll value
 * change does anything, and it just logs.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.zalvolio.sitech.R;

/**
 * 性别选择控件
 */

public class CustomSexView extends LinearLayout implements View.OnClickListener
, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener, NumberPickerView.OnValueChangeListenerInScrolling {

    private Context context;
    private NumberPickerView picker;
    private SexSelectListener listener;

    public CustomSexView(Context context) {
        super(context);
        initView(context);
    }

    public CustomSexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomSexView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_sex_view, this);
        picker = findViewById(R.id.picker);
        // The wheel holds exactly these two strings, so getCurrentContent can only return one of
        // them or "".
        picker.refreshByNewDisplayedValues(new String[]{"男", "女"});
        picker.setOnScrollListener(this);
        picker.setOnValueChangedListener(this);
        picker.setOnValueChangeListenerInScrolling(this);
        findViewById(R.id.id_tv_cancel).setOnClickListener(this);
        findViewById(R.id.id_tv_sure).setOnClickListener(this);
    }

    /**
     * Value minus minimum gives the array index; with minimum 0 and value 1 the second entry is
     * returned. A null array or any exception yields "".
     */
    private String getCurrentContent(){
        try {
            String[] displayedValues = picker.getDisplayedValues();
            if (displayedValues != null) {
                int currentWheelNumber = picker.getValue() - picker.getMinValue();
                return displayedValues[currentWheelNumber];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onScrollStateChange(NumberPickerView view, int scrollState) {

    }

    @Override
    public void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal) {
        Log.d("picker_debug", "onValueChangeInScrolling oldVal : " + oldVal + " newVal : " + newVal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_tv_cancel:
                if (listener != null){
                    listener.onCancel();
                }
                break;
            case R.id.id_tv_sure:
                if (listener != null){
                    // The view does not hide or reset itself after either button; the listener
                    // decides what happens next.
                    listener.onSexSelected(getCurrentContent());
                }
                break;
        }
    }

    public void setMyOnClickListener(SexSelectListener myOnClickListener) {
        listener = myOnClickListener;
    }

    public interface SexSelectListener{
        void onSexSelected(String sex);
        void onCancel();
    }
}
