/*
 * Builds a single-line search field with a clear icon in the right compound-drawable slot. The
 * icon is shown only while the text is not empty and clearing has not been disabled.
 * afterTextChanged updates the icon and swaps the underline background between its empty and
 * non-empty drawables. A touch-down on the icon strip clears the text and calls
 * ClearClickListener.onClear. getMTextWithoutSpace returns the text with its spaces removed.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalvolio.sitech.R;

import common.StringUtils;

/**
 * 社区用的搜索edittext
 */
public class CustomBBSSearchEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener {
    private Drawable clearIcon;
    private Context context;
    private ClearClickListener listener;
    /**
     * Checked only in setClearTextIconShow. After disableClearIcon, an icon that is already
     * visible stays until the next text change.
     */
    boolean clearIconEnabled = true;

    public CustomBBSSearchEditText(Context context) {
        super(context);
        initView(context);
    }

    public CustomBBSSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomBBSSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.search_delete));
        // Bounds are needed because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws each drawable at its own bounds.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setMaxLines(1);
        setSingleLine();
        addTextChangedListener(this);
        setOnTouchListener(this);
    }


    private void setClearIconVisible(boolean visible) {

        // The drawable's visible flag is what onTouch checks, so it must stay in step with whether
        // the icon sits in the right slot.
        clearIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right slot.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
                visible ? clearIcon : null, compoundDrawables[3]);
    }

    /**
     * 设置 edittext 右侧是否显示 删除按钮
     *
     * @param mContent 输入框上的内容
     */
    private void setClearTextIconShow(StringBuffer mContent) {
        if (StringUtils.isEmpty(mContent.toString()) || !clearIconEnabled) {
            setClearIconVisible(false);
        } else {
            setClearIconVisible(true);
        }
    }

    /**
     * 显示输入框的内容
     */
    private void setContent(StringBuffer mContent) {
        if (mContent == null) {
            return;
        }
        setText(mContent.toString());
        // Puts the cursor after the last character.
        setSelection(mContent.length());// 将光标移至文字末尾
    }


    /**
     * 获取默认的不含 空格的 输入框信息
     * 默认的有   替换全部的空格    和  修剪前后的空格
     *
     * @return 修剪后的内容
     */
    public String getMTextWithoutSpace() {
        // Trims the ends and then removes every space character in between. For example, "  a b  "
        // becomes "a b" and then "ab". Text made only of spaces returns "".
        String mString = getText().toString();
        if (StringUtils.isEmpty(mString)) {
            return "";
        }
        mString = mString.trim();
        if (StringUtils.isEmpty(mString)) {
            return "";
        }
        mString = mString.replaceAll(" ", "");
        if (StringUtils.isEmpty(mString)) {
            return "";
        }
        return mString.trim();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including setText("") from onTouch, so the icon and the
        // background always follow the current text.
        StringBuffer mContent = new StringBuffer(s);
        setClearTextIconShow(mContent);
        if (mContent.toString().length() == 0) {
            setBackgroundResource(R.drawable.edittext_bottom_line_dark_nor);
        } else {
            setBackgroundResource(R.drawable.edittext_bottom_line_dark_focusr);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // Hit test on the right edge. For example, width 600, right padding 20 and an icon 48 wide
        // mean any touch with x above 532 counts. Touches in that strip are consumed even when the
        // icon is hidden, so the field itself does not receive them.
        final boolean isInnerWidth = x > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
        if (isInnerWidth) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clearIcon.isVisible()) {
                    // setText("") also triggers afterTextChanged, which hides the icon and
                    // restores the empty background before onClear runs.
                    setError(null);
                    setText("");
                    setClearIconVisible(false);
                    if (listener != null) {
                        listener.onClear();
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void setOnMyClickListener(ClearClickListener listener) {
        this.listener = listener;
    }


    public void disableClearIcon() {
        clearIconEnabled = false;
    }

    /**
     * Hides the icon at once and disables the field, so onTouch can no longer clear anything. The
     * text is greyed with a fixed colour.
     */
    public void disableInput() {
        setClearIconVisible(false);
        setEnabled(false);
        setTextColor(context.getResources().getColor(R.color.custom_charge_station_info_view_title_alpha));
    }


    //--------------------------------------------------点击事件接口--------------------------------------------------------------
    public interface ClearClickListener {
        /**
         * 删除按钮被点击
         */
        void onClear();
    }
}
