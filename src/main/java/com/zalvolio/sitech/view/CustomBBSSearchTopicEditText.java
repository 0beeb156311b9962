/*
 * Provides a search field for topics that always shows a topic icon in the left compound-drawable
 * slot and a clear icon on the right. The clear icon appears only while the text is not empty and
 * clearing is enabled. Every text change updates the icon and the underline background and passes
 * the full text to TopicSearchListener.onTextChange. A touch-down on the right strip clears the
 * text and calls onClear.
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
import com.zalvolio.sitech.util.ScreenUtils;

import common.StringUtils;

/**
 * 社区话题搜索topic edittext
 */
public class CustomBBSSearchTopicEditText extends AppCompatEditText implements TextWatcher, View.OnTouchListener {
    private Drawable clearIcon;
    private Drawable topicIcon;
    private Context context;
    private TopicSearchListener listener;
    /**
     * Read only when the text changes, so disableClearIcon leaves a clear icon that is already
     * visible in place until the next edit.
     */
    boolean clearIconEnabled = true;

    public CustomBBSSearchTopicEditText(Context context) {
        super(context);
        initView(context);
    }

    public CustomBBSSearchTopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomBBSSearchTopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.search_delete));
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        topicIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_bbs_search_topic_stub));
        // The bounds, and so the space the icon takes, are 10dp wider than its intrinsic width.
        // This leaves a gap between the topic icon and the text.
        topicIcon.setBounds(0, 0, topicIcon.getIntrinsicWidth() + ScreenUtils.dp2px(context, 10), topicIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setMaxLines(1);
        setSingleLine();
        addTextChangedListener(this);
        setOnTouchListener(this);
    }


    private void setClearIconVisible(boolean visible) {

        // The drawable's visible flag is what onTouch checks to decide whether a tap clears the
        // text.
        clearIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        // The left slot is always set to topicIcon, so any left drawable set elsewhere is replaced
        // whenever the clear icon is toggled.
        setCompoundDrawables(topicIcon, compoundDrawables[1],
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
        // Trims the ends and then removes every space character in between. For example, " #a b "
        // becomes "#a b" and then "#ab". Text made only of spaces returns "".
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
        // Runs after every edit, including setText("") from onTouch.
        StringBuffer mContent = new StringBuffer(s);
        setClearTextIconShow(mContent);
        if (mContent.toString().length() == 0) {
            setBackgroundResource(R.drawable.edittext_bottom_line_dark_nor);
        } else {
            setBackgroundResource(R.drawable.edittext_bottom_line_dark_focusr);
        }
        if (listener != null) {
            // Receives the raw text, spaces included, not the result of getMTextWithoutSpace.
            listener.onTextChange(s.toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // The right strip is the view width minus the right padding minus the clear icon's width.
        // Touches there are consumed even while the icon is hidden.
        final boolean isInnerWidth = x > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
        if (isInnerWidth) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (clearIcon.isVisible()) {
                    setError(null);
                    // Triggers afterTextChanged, so the listener first gets onTextChange("") and
                    // then onClear.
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

    public void setOnMyClickListener(TopicSearchListener listener) {
        this.listener = listener;
    }


    public void disableClearIcon() {
        clearIconEnabled = false;
    }

    /**
     * Hides the clear icon and disables the field, so onTouch can no longer clear it. The topic
     * icon stays, and the text is greyed with a fixed colour.
     */
    public void disableInput() {
        setClearIconVisible(false);
        setEnabled(false);
        setTextColor(context.getResources().getColor(R.color.custom_charge_station_info_view_title_alpha));
    }


    //--------------------------------------------------点击事件接口--------------------------------------------------------------
    public interface TopicSearchListener {
        /**
         * 删除按钮被点击
         */
        void onClear();

        /**
         * 内容改变
         *
         * @param content 输入框上的内容
         */
        void onTextChange(String content);
    }
}
