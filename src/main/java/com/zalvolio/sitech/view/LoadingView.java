/*
 * A loading panel with a progress spinner, a percent label, an icon and a hint line, all inflated
 * from one layout. The CustomLoadingView reports progress through a listener that rewrites the
 * percent label. updateState picks the icon and hint for a car control command and then starts the
 * spinner. CustomViewDialog passes its string arguments straight into updateState.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.carcontrol.CarACCommand;
import com.zalvolio.sitech.model.carcontrol.CarControlCommand;
import com.zalvolio.sitech.util.TextHighlighter;

import listener.ProgressListener;

public class LoadingView extends LinearLayout {

    private CustomLoadingView loadingView;
    private TextView progressText;
    private ImageView funImage;
    private TextView hintText;
    private Context context;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Orientation and gravity are set on this view before inflating, because the layout's
        // views are attached as its children.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_loadingview, this, true);

        funImage = findViewById(R.id.loading_fun_img);
        hintText = findViewById(R.id.texthint);
        loadingView = findViewById(R.id.loadingview);
        progressText = findViewById(R.id.textprogress);
        loadingView.setProgressListener(new ProgressListener() {
            @Override
            public void setProgress(float progress) {
                // The float is truncated to an int before formatting, so 42.7 shows as "42 %".
                // TextHighlighter.highlight then styles that text using the given arguments.
                progressText.setText(TextHighlighter.highlight(context, String.format("%s %%", (int) progress), 2, 40, 20));
            }
        });
    }



    /**
     * 第一个参数：车控指令ID（为空时不显示图标和提示）
     * 第二个参数：空调模式
     */
    public void updateState(String ...strings) {
        // strings[0] must be present. Each comparison calls equals on a constant, so a null id
        // matches no command.
        String titleStr = strings[0];
        // Both AC branches read strings[1], so callers must pass a second element for those
        // commands or the array access throws. In this branch, a mode that is neither cooling nor
        // heating leaves both the icon and the hint as they were.
        if (CarControlCommand.COMMANDID_OPEN_AC.cmdId.equals(titleStr)) {

            if (CarACCommand.ACModel.COOLING.model.equals(strings[1])) {    // 制冷风
                funImage.setImageResource(R.drawable.btn_ac_cool_checked);
                hintText.setText("\u7a7a\u8c03\u51b7\u98ce\u542f\u52a8\u4e2d");
            } else if (CarACCommand.ACModel.HEATING.model.equals(strings[1])) {    // 制暖风
                funImage.setImageResource(R.drawable.btn_ac_heater_checked);
                hintText.setText("\u7a7a\u8c03\u6696\u98ce\u542f\u52a8\u4e2d");
            }

        } else if (CarControlCommand.COMMANDID_CLOSE_AC.cmdId.equals(titleStr)) {
            // Closing the AC sets this hint for every mode; only the icon depends on strings[1].
            hintText.setText("\u7a7a\u8c03\u5173\u95ed\u4e2d");
            if (CarACCommand.ACModel.COOLING.model.equals(strings[1])) {    // 制冷风
                funImage.setImageResource(R.drawable.btn_ac_cool_checked);
            } else if (CarACCommand.ACModel.HEATING.model.equals(strings[1])) {    // 制暖风
                funImage.setImageResource(R.drawable.btn_ac_heater_checked);
            }
        } else if (CarControlCommand.COMMANDID_OPEN_DOOR.cmdId.equals(titleStr)) {
            funImage.setImageResource(R.drawable.loading_door_unlock);
            hintText.setText("\u8f66\u95e8\u5f00\u542f\u4e2d");
        } else if (CarControlCommand.COMMANDID_CLOSE_DOOR.cmdId.equals(titleStr)) {
            funImage.setImageResource(R.drawable.loading_door_lock);
            hintText.setText("\u8f66\u95e8\u5173\u95ed\u4e2d");
        } else if (CarControlCommand.COMMANDID_OPEN_WHISTLE.cmdId.equals(titleStr)) {
            funImage.setImageResource(R.drawable.btn_loudspeaker_checked);
            hintText.setText("\u9e23\u7b1b\u8bf7\u6c42\u4e2d");
        } else if (CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING.cmdId.equals(titleStr)) {
            funImage.setImageResource(R.drawable.btn_light_checked);
            hintText.setText("\u5bfb\u8f66\u706f\u8bf7\u6c42\u4e2d");
        }

        // A non-empty id that matches no branch keeps the previous icon and hint and still shows
        // them. Only an empty or null id hides them.
        funImage.setVisibility(TextUtils.isEmpty(strings[0]) ? GONE : VISIBLE);
        hintText.setVisibility(TextUtils.isEmpty(strings[0]) ? GONE : VISIBLE);
        // Starts the spinner on every call, whatever the id.
        loadingView.startLoading();
    }

}
