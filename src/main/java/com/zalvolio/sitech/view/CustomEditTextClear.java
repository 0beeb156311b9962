/*
 * A single-line edit text that shows a clear icon at its right edge while it holds text, and
 * empties itself when that icon is pressed. The view listens to its own edits: afterTextChanged
 * copies the text and toggles the icon through setClearIconVisible, which swaps only the right
 * compound drawable. Its own touch listener catches presses in the icon's horizontal band and
 * clears both the text and any error.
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

public class CustomEditTextClear extends AppCompatEditText implements TextWatcher, View.OnTouchListener {

    /**
     * The wrapped clear drawable. Its visible flag is also what onTouch checks before clearing.
     */
    private Drawable clearIcon;

    public CustomEditTextClear(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        clearIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_clear_edittext));
        // Bounds must be set here because setCompoundDrawables draws with the drawable's existing
        // bounds rather than its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setMaxLines(1);
        setSingleLine();
        addTextChangedListener(this);
        setOnTouchListener(this);
    }

    private void setClearIconVisible(final boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept from the current set, so only the right slot
        // changes.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);

    }

    private void setClearTextIconShow(StringBuffer s) {
        if (s == null) {
            setClearIconVisible(false);
        }
        String result = s.toString();
        if (!StringUtils.isEmpty(result)) {
            setClearIconVisible(true);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        setClearTextIconShow(new StringBuffer(s));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit zone is any x right of width minus right padding minus icon width. For example,
        // width 600, padding 20 and icon 48 give x > 532. Touches there are consumed even when the
        // icon is hidden or the action is not a press.
        if ((int) event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && clearIcon.isVisible()) {
                setError(null);
                setText("");
                setClearIconVisible(false);
            }
            return true;
        }
        return false;
    }

    public CustomEditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomEditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
