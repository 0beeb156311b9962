package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that tells its listener when the user types one of the mark characters "@" or "#".
 */
public class LimitEditText extends AppCompatEditText {

    public interface OnMyClickListener {
        void onMyClick(String flag);
    }

    private OnMyClickListener myOnClickListener;
    /** Set while the text is changed by code, so only typed marks are reported. */
    protected boolean changingText;

    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyOnClickListener(OnMyClickListener listener) {
        this.myOnClickListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (changingText || myOnClickListener == null || lengthAfter != 1 || lengthBefore != 0) {
            return;
        }
        String typed = text.subSequence(start, start + 1).toString();
        if ("@".equals(typed) || "#".equals(typed)) {
            myOnClickListener.onMyClick(typed);
        }
    }
}
