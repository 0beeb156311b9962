/*
 * An edit text that gives the soft keyboard an InputConnectionProxy instead of the connection the
 * base class builds, so that a listener passed to setInputListener can be attached to that proxy.
 * Each constructor creates the proxy with no target. onCreateInputConnection later points the
 * proxy at the real connection.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    private InputConnectionProxy inputConnection = null;

    public CustomEditText(Context context) {
        super(context);
        initConnection();
    }

    private void initConnection() {
        inputConnection = new InputConnectionProxy(null, true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Each time the keyboard asks for a connection, the proxy is retargeted at the fresh one
        // from the base class. The same proxy object is reused across reconnections.
        inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return inputConnection;
    }

    public void setInputListener(InputConnectionProxy.OnInputListener inputListener) {
        inputConnection.setInputListener(inputListener);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConnection();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConnection();
    }
}
