// Plain stand-in for cjt2325's JCameraView (the camera is a device; cjt2325:cameralibrary is not served on Maven Central): a tap takes a blank frame, the right button confirms it.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final TextView tipView;
    private final TextView leftButton;
    private final TextView rightButton;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private int mediaQuality;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private Bitmap captured;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tipView = addText("", Gravity.CENTER);
        leftButton = addText("×", Gravity.BOTTOM | Gravity.START);
        rightButton = addText("✓", Gravity.BOTTOM | Gravity.END);
        rightButton.setVisibility(GONE);
        setOnClickListener(v -> capture());
        leftButton.setOnClickListener(v -> {
            if (!onBackPressed() && leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            } else {
                confirm();
            }
        });
    }

    private TextView addText(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setPadding(40, 40, 40, 40);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** Takes a picture: without a camera the frame is blank, in the view's size. */
    private void capture() {
        // Nothing is ever recorded in this stub, so in record-only mode a tap does nothing. In the
        // library, a long press records a video and reports it through recordSuccess.
        if (captured != null || features == BUTTON_STATE_ONLY_RECORDER) {
            return;
        }
        captured = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        captured.eraseColor(Color.BLACK);
        tipView.setVisibility(GONE);
        rightButton.setVisibility(VISIBLE);
    }

    /** Hands the picture taken to the JCameraListener. */
    public void confirm() {
        if (captured != null && jCameraListener != null) {
            jCameraListener.captureSuccess(captured);
        }
    }

    /** Drops a picture taken and goes back to taking one; false when there was none. */
    public boolean onBackPressed() {
        if (captured == null) {
            return false;
        }
        captured = null;
        tipView.setVisibility(VISIBLE);
        rightButton.setVisibility(GONE);
        return true;
    }

    /**
     * Empty here, as is onPause. The library opens the camera and its preview on resume and
     * releases them on pause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * Stored but never read in this stub, like the media quality and the error listener. The
     * library writes its recordings to this path.
     */
    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }
}
