/*
 * Intercepts text commits and deletion requests from the keyboard, tells the listener, then passes
 * each call unchanged to the wrapped connection and returns its result.
 */
package com.zalvolio.sitech.view;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps the editor's input connection and tells a listener about the text the keyboard commits
 * and the deletions it asks for.
 */
public class InputConnectionProxy extends InputConnectionWrapper {

    private OnInputListener inputListener;

    public InputConnectionProxy(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        if (inputListener != null) {
            // The listener is told before the edit is applied, so the editor text does not yet
            // contain the committed text.
            inputListener.onCommitText(text);
        }
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (inputListener != null) {
            // Called for every deletion request whatever the lengths, including zero; the lengths
            // are not passed to the listener.
            inputListener.onDelete();
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    public interface OnInputListener {
        void onCommitText(CharSequence text);

        void onDelete();
    }
}
