/*
 * A payment method picker made from an inflated layout with three option rows, a close icon and a
 * buy button. initView binds the views, sends all of their clicks to this view's onClick and
 * preselects the first option. Tapping a row calls selectType, which clears every check image,
 * marks the chosen one and stores its type. The buy button passes that stored type to
 * PayListener.onPay, and the close icon calls onClose. Clicks on the root layout are received but
 * change nothing.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

/**
 * 自定义支付方式选择view
 */
public class CustomPayView extends LinearLayout implements View.OnClickListener {

    /**
     * Values passed to onPay.
     */
    public static final int TYPE_ONEPAY = 1;
    public static final int TYPE_WXPAY = 2;
    public static final int TYPE_ALIPAY = 3;

    /**
     * Set to TYPE_ONEPAY in initView and changed only by selectType.
     */
    private int payType;

    private AppCompatImageView closeIcon;
    private AppCompatTextView buyButton;
    private RelativeLayout rootLayout, onepayLayout, wxpayLayout, alipayLayout;
    private AppCompatImageView onepaySelect;
    private AppCompatImageView wxpaySelect;
    private AppCompatImageView alipaySelect;

    private PayListener listener;

    public CustomPayView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_pay_view, this);
        closeIcon = findViewById(R.id.id_iv_close);
        buyButton = findViewById(R.id.id_tv_buy);
        rootLayout = findViewById(R.id.id_rl_root);
        onepayLayout = findViewById(R.id.id_rl_onepay);
        wxpayLayout = findViewById(R.id.id_rl_wxpay);
        alipayLayout = findViewById(R.id.id_rl_alipay);

        onepaySelect = findViewById(R.id.id_iv_onepay_select);
        wxpaySelect = findViewById(R.id.id_iv_wxpay_select);
        alipaySelect = findViewById(R.id.id_iv_alipay_select);

        closeIcon.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // Registering a click listener makes the root clickable, so taps on its background are
        // consumed here even though onClick does nothing for them.
        rootLayout.setOnClickListener(this);
        onepayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);

        // Makes sure onPay has a type even if the user never taps a row.
        selectType(TYPE_ONEPAY);
    }

    private void resetSelection() {
        onepaySelect.setImageResource(R.drawable.emoney_buy_normal);
        wxpaySelect.setImageResource(R.drawable.emoney_buy_normal);
        alipaySelect.setImageResource(R.drawable.emoney_buy_normal);
    }

    private void selectType(int type) {
        // Clearing first leaves exactly one check image selected; a type outside the three
        // constants leaves all of them cleared and payType unchanged.
        resetSelection();
        switch (type) {
            case TYPE_ONEPAY:
                payType = TYPE_ONEPAY;
                onepaySelect.setImageResource(R.drawable.emoney_buy_selected);
                break;
            case TYPE_WXPAY:
                payType = TYPE_WXPAY;
                wxpaySelect.setImageResource(R.drawable.emoney_buy_selected);
                break;
            case TYPE_ALIPAY:
                payType = TYPE_ALIPAY;
                alipaySelect.setImageResource(R.drawable.emoney_buy_selected);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Close and buy do nothing when no listener is set, while row taps still update the
            // selection.
            case R.id.id_iv_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.id_tv_buy:
                if (listener != null) {
                    // Sends the stored choice, for example 2 after the second row was tapped.
                    listener.onPay(payType);
                }
                break;
            case R.id.id_rl_onepay:
                selectType(TYPE_ONEPAY);
                break;
            case R.id.id_rl_wxpay:
                selectType(TYPE_WXPAY);
                break;
            case R.id.id_rl_alipay:
                selectType(TYPE_ALIPAY);
                break;
        }
    }

    /**
     * 设置监听
     */
    public void setOnMyClickListener(PayListener onMyClickListener) {
        // Replaces any earlier listener; null makes close and buy do nothing.
        this.listener = onMyClickListener;
    }

    public CustomPayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomPayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * onClose is triggered by the close icon, and onPay by the buy button with one of TYPE_ONEPAY,
     * TYPE_WXPAY or TYPE_ALIPAY.
     */
    public interface PayListener {
        void onClose();

        void onPay(int payType);
    }
}
