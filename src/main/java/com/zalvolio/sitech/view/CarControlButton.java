/*
 * A car-control button inflated from a layout holding an icon, a progress indicator and a caption,
 * with its state set through bindButton. Each bind records the id, caption and checked flag, then
 * switches between an executing look, with the progress shown and the caption replaced by the
 * executing string, and an idle look whose caption reflects the checked state. An empty id hides
 * the whole button and leaves earlier state untouched.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;

import common.StringUtils;

public class CarControlButton extends LinearLayout {
    private ImageView icon;
    private View waitingProgress;
    private TextView description;

    private Context context;
    private String buttonId;
    /**
     * Either idle or waiting on a command; changed only by bindButton.
     */
    private ButtonState state = ButtonState.common;


    /**
     * Caption given at bind time, kept so the idle look can rebuild the checked caption.
     */
    private String commandText;
    private boolean checked;

    /**
     * 车控功能是否为互斥功能
     */
    private boolean funExclusive;


    public CarControlButton(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public boolean isExcuting() {
        return state == ButtonState.excuting;
    }


    public boolean isFunExclusive() {
        return funExclusive;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setFunExclusive(boolean funExclusive) {
        this.funExclusive = funExclusive;
    }

    private enum ButtonState {
        common, excuting
    }


    /**
     * Attaches the layout to this view and caches its three children; each constructor calls it
     * after storing the context.
     */
    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.btn_carcontrol, this, true);
        icon = root.findViewById(R.id.btn_icon);
        waitingProgress = root.findViewById(R.id.waiting_progressbar);
        description = root.findViewById(R.id.btn_des);

    }

    public CarControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CarControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    public void bindButton(String buttonId, int iconRes, String text, boolean checked, boolean isExcuting) {

        // An empty id hides the button and returns before any field changes.
        if (StringUtils.isEmpty(buttonId)) {
            setVisibility(GONE);
            return;
        }

        this.buttonId = buttonId;
        icon.setImageResource(iconRes);
        commandText = text;
        description.setText(text);
        this.checked = checked;
        icon.setSelected(checked);

        state = isExcuting ? ButtonState.excuting : ButtonState.common;

        if (state == ButtonState.excuting) {
            showExecuting();
        } else {
            showIdle();
        }
    }


    private void showExecuting() {
        icon.setVisibility(View.GONE);
        waitingProgress.setVisibility(View.VISIBLE);
        description.setText(R.string.excuting);
    }

    private void showIdle() {
        icon.setVisibility(View.VISIBLE);
        waitingProgress.setVisibility(View.GONE);

        // Checked captions append a status string to the command text: the door and trunk ids use
        // st_status_open, every other id uses st_start_open.
        if (checked) {
            String tempOne = commandText;
            String desc;
            if (CarControlButtonId.ID_DOOR.id.equals(buttonId) || CarControlButtonId.ID_TRUNK.id.equals(buttonId)) {
                desc = String.format("%s%s", tempOne, context.getString(R.string.st_status_open));
            } else {
                desc = String.format("%s%s", tempOne, context.getString(R.string.st_start_open));
            }
            description.setText(desc);
        } else {
            description.setText(commandText);
        }

    }


}
