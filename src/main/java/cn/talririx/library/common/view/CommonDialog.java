/*
 * A modal dialog built from one layout holding an icon, a title, content text, a single button and
 * a panel with cancel and OK buttons. The constructor sets the layout and binds the views, so any
 * setter can be called straight after construction. Each setter fills its view and makes it
 * visible; the cancel and OK setters make the shared panel visible instead. The back key and
 * outside touches do not close the dialog, so it closes through a button listener,
 * showCancelButton or a call such as dismissIfShowing.
 */
package cn.talririx.library.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.talririx.library.common.R;
import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.util.ScreenUtils;
import common.StringUtils;

/**
 * <ul>
 * <li>Description: 常规对话框</li>
 * </ul>
 */
public class CommonDialog extends Dialog {

    private ImageView     iconView          = null; //图标
    private TextView      titleView         = null; // 标题
    private TextView      contentView       = null; // 文本内容
    private Button        singleButton      = null; // 单个按钮
    private Button        cancelButton      = null; // 取消按钮
    private Button        okButton          = null; // 确定按钮
    /**
     * Cancel and OK share this panel; their setters change the panel's visibility, never the
     * buttons' own.
     */
    private LinearLayout  doubleButtonLayout = null; //确定和取消按钮的panel

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.theme_dialog);
        // initDialog is protected and runs from the constructor, so an override runs before the
        // subclass's fields are initialised; an override must still set the layout and bind the
        // views, or every setter will hit null fields.
        initDialog();
    }

    private void bindViews() {
        iconView = findViewById(R.id.id_img_dialog_icon);
        titleView = findViewById(R.id.id_tv_dialog_title);
        contentView = findViewById(R.id.id_tv_dialog_content);
        singleButton = findViewById(R.id.id_btn_single_button);
        cancelButton = findViewById(R.id.id_btn_dialog_cancel);
        okButton = findViewById(R.id.id_btn_dialog_ok);
        doubleButtonLayout = findViewById(R.id.id_btn_dialog_double);
    }

    /**
     * 如果显示对话框则关闭
     */
    public void dismissIfShowing() {
        // Uses cancel rather than dismiss, so a cancel listener registered on the dialog also
        // fires before it closes.
        if (isShowing()) {
            this.cancel();
        }
    }

    /**
     * 初始化对话框
     */
    protected void initDialog() {
        setContentView(R.layout.common_dialog_view);
        // 确保点了外部和back键不能关闭对话框,直到选择了一个按钮
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Must follow setContentView, because the views only exist once the layout is set.
        bindViews();
    }

    /**
     * 设置取消按钮的文本和点击处理侦听器
     *
     * @param text 按钮文本
     * @param listener 按钮点击处理侦听器
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        // Null or empty text keeps the layout's label. A null listener leaves the old listener and
        // the panel visibility unchanged, so the label can be changed without showing the buttons.
        if (!StringUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        if (listener != null) {
            cancelButton.setOnClickListener(listener);
            doubleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示取消按钮
     */
    public void showCancelButton() {
        // Replaces any listener set earlier with one that just closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing(); // 关闭对话框
            }
        });
        doubleButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置取消按钮点击处理侦听器
     *
     * @param listener 按钮点击处理侦听器
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        if (listener != null) {
            cancelButton.setOnClickListener(listener);
            doubleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setContentResource(int id) {
        contentView.setText(id);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Left and right padding are forced to 0, and the dp value goes through ScreenUtils with the
     * application instance for both top and bottom.
     */
    public void setContentResourceWithPadding(int id, int padding) {
        setContentResource(id);
        contentView.setPadding(0,
                ScreenUtils.dp2px(XTBaseApplication.getInstance(), padding),
                0,
                ScreenUtils.dp2px(XTBaseApplication.getInstance(), padding)
        );
    }

    public void setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置对话框图标
     *
     * @param id 图片资源id
     */
    public void setIconResource(int id) {
        iconView.setImageResource(id);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setTitleResource(int id) {
        titleView.setText(id);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置OK按钮的文本和点击侦听器
     *
     * @param text 按钮文本
     * @param listener 按钮点击侦听器
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(text)) {
            okButton.setText(text);
        }
        if (listener != null) {
            okButton.setOnClickListener(listener);
            doubleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOkClickListener(View.OnClickListener listener) {
        if (listener != null) {
            okButton.setOnClickListener(listener);
            doubleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置单个按钮的文本和点击侦听器
     *
     * @param text 按钮文本
     * @param listener 按钮点击侦听器
     */
    public void setSingleButton(String text, View.OnClickListener listener) {
        // Unlike cancel and OK, the single button becomes visible itself, and only when a listener
        // is given.
        if (!StringUtils.isEmpty(text)) {
            singleButton.setText(text);
        }
        if (listener != null) {
            singleButton.setOnClickListener(listener);
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    public void setSingleClickListener(View.OnClickListener listener) {
        if (listener != null) {
            singleButton.setOnClickListener(listener);
            singleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 如果隐藏了对话框则显示
     */
    public void showIfHidden() {
        // The check keeps a repeated call from showing a dialog that is already on screen.
        if (!isShowing()) {
            this.show();
        }
    }

    /**
     * Changes the label only; it neither attaches a listener nor makes the button visible.
     */
    public void setSingleButtonText(String text) {
        if (!StringUtils.isEmpty(text)) {
            singleButton.setText(text);
        }
    }

    // Other names the screens call the setters above by.

    public void setContent(String text) {
        setContentText(text);
    }

    public void setContent(int id) {
        setContentResource(id);
    }

    public void hideTitle() {
        // GONE removes the title from the layout so it takes no space; any title setter makes it
        // visible again.
        titleView.setVisibility(View.GONE);
    }

}
