/*
 * Press-and-hold voice recorder button: a finger down starts MediaRecorder writing to a new file,
 * shows the record overlay and starts a 60-second countdown, and a finger up, a cancel event or
 * the countdown end stops it. Dragging more than 150 pixels upward enters cancel mode, in which
 * stopping skips the send callback. While the overlay shows, a VolumeSampler polls the recorder
 * every 25 ms and on every fifth run averages four decibel readings to pick a level icon. init
 * must run first, because it binds the overlay views and installs the touch listener.
 */
package com.zalvolio.sitech.view.chat.sendmessagelayout.sendtextandvoicelayout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.CountdownTimer;
import com.zalvolio.sitech.util.ToastUtils;
import com.zalvolio.sitech.util.chat.ChatFileUtils;

import java.io.File;
import java.util.ArrayList;

import app.util2.Logger2;
import permission.PermissionView;
import permission.PermissionChecker;
import permission.PermissionRequester;
import common.ThreadUtils;

public class RecordButton extends AppCompatTextView implements PermissionView {

    /**
     * 录音时采样的音量（分贝）
     */
    private ArrayList<Integer> amplitudes = new ArrayList<Integer>();

    private boolean audioFocusRequested = false;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private VolumeSampler volumeSampler;
    private SendRecordListener sendListener;
    AudioManager audioManager;

    /**
     * Y of the initial touch in pixels, compared with later MOVE events to detect the upward
     * cancel drag.
     */
    private float startY;
    /**
     * True while the finger is dragged far enough up; stopRecording reads it to skip sending, and
     * getVolumeIconRes reads it to show the cancel icon.
     */
    private boolean cancelling;
    /**
     * Set on a granted press and cleared first in stopRecording, so whichever of finger-up or
     * countdown end comes second does nothing.
     */
    private boolean recordingStarted = false;

    private LinearLayout recordLayout;
    private ImageView stateImage;
    private TextView tipsText;
    private TextView cancelTipsText;
    private File outputFile;
    private long startTime;
    private CountdownTimer countDownTimer;
    private Activity activity;


    /**
     * Keeps the activity for permission checks and the audio service, binds the views inside
     * recordLayout and installs the touch listener.
     */
    public void init(Activity activity, SendRecordListener onSendRecordMessage, LinearLayout recordLayout) {
        this.activity = activity;
        this.sendListener = onSendRecordMessage;
        this.recordLayout = recordLayout;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // 绑定控件
        bindViews();
        // 监听触摸事件
        initTouchListener();

        setBackgroundResource(R.drawable.shape_bg_send_voice_message);
    }

    /**
     * 开始录音倒计时，60秒后自动结束
     */
    public void startCountDown() {
        // A new timer is created on each granted press and cancelled from stopRecording.
        countDownTimer = new CountdownTimer(60 * 1000, 1000) {//总时长60s，每秒回调一次

            /**
             * 每秒执行一次，最后10秒显示剩余时间
             * @param millisUntilFinished 还剩下的时间
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 9400 ms left builds the tip from 9 seconds; ticks with 10 s or more
                // left keep the normal tip, and cancel mode keeps the cancel tip.
                if (millisUntilFinished < 10 * 1000 && !cancelling) {
                    String tips = "\u5269\u4f59" + (int) (millisUntilFinished / 1000) + "\u79d2";
                    tipsText.setText(tips);
                }
            }

            //时间到时，0秒时执行
            @Override
            public void onFinish() {
                // If the finger is still down at 60 s, this stops and hides as finger-up would;
                // the later ACTION_UP then finds recordingStarted false and only resets the
                // background.
                if (recordingStarted) {
                    stopRecording();
                    setText("\u6309\u4f4f\u8bf4\u8bdd");
                    hideRecordLayout();
                }
            }
        }.start();
    }

    public void cancelCountDown() {
        // Expects startCountDown to have run, since countDownTimer is only assigned there.
        countDownTimer.cancel();
    }

    private void bindViews() {
        tipsText = recordLayout.findViewById(R.id.tv_chat_record_tips);
        cancelTipsText = recordLayout.findViewById(R.id.tv_chat_record_cancel_tips);
        stateImage = recordLayout.findViewById(R.id.iv_chat_record_state);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouchListener() {
        setFocusable(true);
        setClickable(true);

        // handleTouch returns true for every event, so this view keeps receiving the MOVE and UP
        // events of a gesture it started.
        setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    /**
     * 手指按下
     *
     * @param event
     */
    private void beginRecord(MotionEvent event) {
        // 开始录音
        startRecording();

        setText("\u677e\u5f00\u7ed3\u675f");
        // 这里开始语音的一系列初始化，
        showRecordTips();
        cancelling = false;
        // 记录一下 startY
        startY = event.getY();
        // Taken after startRecording returns, so recorder setup time is not counted in the
        // reported length.
        startTime = System.currentTimeMillis();
    }

    private void showRecordTips() {
        tipsText.setText("\u677e\u5f00\u53d1\u9001\uff0c\u4e0a\u6ed1\u53d6\u6d88");
        tipsText.setVisibility(View.VISIBLE);
        cancelTipsText.setVisibility(GONE);
        stateImage.setImageResource(getVolumeIconRes(0));
        recordLayout.setBackgroundResource(R.drawable.shape_default_dialog_background);
        recordLayout.setVisibility(View.VISIBLE);
        volumeSampler = new VolumeSampler();
        ThreadUtils.postDelayed(volumeSampler, 25);
    }

    /**
     * 松开手指时隐藏录音提示
     */
    private void hideRecordLayout() {
        recordLayout.setVisibility(View.GONE);
        if (volumeSampler != null) {
            // Stops rescheduling; a run that is already posted still executes once, sees the flag
            // and does not post again.
            volumeSampler.running = false;
            volumeSampler = null;
        }

    }

    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.shape_bg_send_message_pressed);
                tipsText.setText("\u677e\u5f00\u53d1\u9001\uff0c\u4e0a\u6ed1\u53d6\u6d88");
                // Both permissions from getPermissions are checked; if any is denied, nothing is
                // recorded on this press, and the user must press again after granting.
                String[] p = PermissionChecker.getDeniedPermissions(activity, getPermissions());
                if (p == null || p.length <= 0) {
                    recordingStarted = true;
                    beginRecord(event);
                    startCountDown();
                } else {
                    requestPermissions();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (recordingStarted) {
                    // Y grows downward, so startY minus the current Y is the upward distance: with
                    // startY 800, a move to 600 gives 200, over 150, entering cancel mode; moving
                    // back to 700 gives 100 and leaves it.
                    if (startY - event.getY() > 150 && !cancelling) {
                        cancelTipsText.setText("\u677e\u5f00\u624b\u6307\uff0c\u53d6\u6d88\u53d1\u9001");
                        tipsText.setVisibility(GONE);
                        cancelTipsText.setVisibility(View.VISIBLE);
                        stateImage.setImageResource(getVolumeIconRes(0));
                        recordLayout.setBackgroundResource(R.drawable.shape_default_dialog_background_red);
                        cancelling = true;
                    } else if (startY - event.getY() <= 150 && cancelling) {
                        tipsText.setVisibility(View.VISIBLE);
                        cancelTipsText.setVisibility(GONE);
                        stateImage.setImageResource(getVolumeIconRes(0));
                        recordLayout.setBackgroundResource(R.drawable.shape_default_dialog_background);
                        cancelling = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(R.drawable.shape_bg_send_voice_message);
                if (recordingStarted) {
                    stopRecording();
                    setText("\u6309\u4f4f\u8bf4\u8bdd");
                    hideRecordLayout();
                }
                break;
        }
        return true;
    }

    private void requestAudioFocus() {
        // Focus is requested only while music plays, as a transient gain so the other player can
        // resume once it is abandoned.
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioFocusRequested = true;
        }
    }

    private void requestPermissions() {
        PermissionRequester record = new PermissionRequester(activity, this);
        record.request();
    }

    private void releaseAudioFocus() {
        if (audioFocusRequested) {
            audioManager.abandonAudioFocus(null);
            audioFocusRequested = false;
        }
    }

    /**
     * 开始语音
     */
    private void startRecording() {
        // 初始化文件
        outputFile = ChatFileUtils.createFile(ChatFileUtils.getUserFileDir(getContext()), ChatFileUtils.generateFileName("amr"), getContext());
        Logger2.log("record_file_1", outputFile.getAbsolutePath() + "/" + outputFile.getPath());
        // 调用麦克风录制语音

        String status = Environment.getExternalStorageState();
        // Storage state and directory failures are only logged; recording is still attempted.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Log.e("", "SD Card is not mounted,It is  " + status + ".");
        }

        File directory = outputFile.getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("", "Path to file could not be created");
        }

        recorder = new MediaRecorder();
        // Format, channels, sample rate, bit rate and codec all come from the device's
        // high-quality camcorder profile, so they vary between devices.
        CamcorderProfile mCpHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // MediaRecorder needs this order: source, then output format, then encoder settings and
        // output file, then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(mCpHigh.fileFormat);
        recorder.setAudioChannels(mCpHigh.audioChannels);
        recorder.setAudioSamplingRate(mCpHigh.audioSampleRate);
        recorder.setAudioEncodingBitRate(mCpHigh.audioBitRate);
        recorder.setAudioEncoder(mCpHigh.audioCodec);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        // 准备、开始
        try {
            recorder.prepare();
        } catch (Exception e) {
            // On failure the recorder is left null and no audio focus is taken, but beginRecord
            // still shows the overlay; the later stop then lands in stopRecording's
            // RuntimeException branch.
            Log.e("", "prepare() failed");
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();

        requestAudioFocus();
    }

    /**
     * 语音结束
     */
    private void stopRecording() {
        // Cleared before anything else so a second stop trigger for the same press is ignored.
        recordingStarted = false;
        try {
            // stop() throws a RuntimeException when no valid audio was captured, as after a very
            // short press; that branch shows a toast and sends nothing.
            recorder.stop();
        } catch (RuntimeException e) {
            ToastUtils.showToastMessage(getContext(), "\u5f55\u97f3\u65f6\u95f4\u8fc7\u77ed\uff0c\u8bf7\u91cd\u8bd5");
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            cancelCountDown();
            releaseAudioFocus();
            return;
        }
        recorder.release();
        recorder = null;

        // In cancel mode the recorder is still stopped and released, but the callback is skipped.
        if (sendListener != null && !cancelling) {
            // Truncated to whole seconds: a 3.8-second press reports 3, and a press under one
            // second reports 0.
            int length = (int) ((System.currentTimeMillis() - startTime) / 1000);
            sendListener.onRecordFinished(outputFile, length);
            Logger2.log("record_file_2", outputFile.getAbsolutePath() + "/" + outputFile.getPath());
        }
        cancelCountDown();
        releaseAudioFocus();
    }

    // 语音对象
    private MediaRecorder recorder;

    /**
     * Converts the peak amplitude since the previous call to 20 times its log10: a peak of 1000
     * gives 60, and the 16-bit maximum 32767 gives 90. Peaks of 0 or 1 return 0, so the log of
     * zero is never taken.
     */
    public int getDB() {
        if (recorder != null) {
            double ratio = (double) recorder.getMaxAmplitude();
            double db = 0;
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            return (int) db;
        } else {
            return 0;
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    public void onPermissionGranted() {
        recordingStarted = true;
    }

    @Override
    public void onPermissionDenied() {

    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    /**
     * Four runs each store one reading, and the fifth averages and clears them, so the icon
     * updates roughly every 125 ms.
     */
    private class VolumeSampler implements Runnable {
        private boolean running = true;

        @Override
        public void run() {
            ThreadUtils.getHandler().removeCallbacks(this);

            if (amplitudes.size() < 4) {
                amplitudes.add(getDB());
            } else {
                int sum = 0;
                for (int a : amplitudes) {
                    sum += a;
                }

                // Integer mean of four readings: 40, 44, 48 and 52 sum to 184, which gives 46 and
                // the third icon.
                int current = sum / 4;
                amplitudes.clear();

                if (current != 0) {
                    Drawable drawable = getResources().getDrawable(getVolumeIconRes(current));
                    stateImage.setImageDrawable(drawable);
                }
            }

            if (running) {
                ThreadUtils.postDelayed(this, 25);
            }
        }
    }

    public int getVolumeIconRes(int volume) {
        // Cancel mode overrides any level, so the sampler's next non-zero average switches the
        // image to the cancel icon.
        if (cancelling) {
            return R.mipmap.png_chat_record_cancel;
        } else if (recorder != null) {
            // Eight levels in 8 dB steps starting at 36; since getDB tops out near 90, the last
            // level covers 84 and above. With no recorder, the lowest icon is used.
            if (volume < 36) {
                return R.mipmap.png_chat_record_first;
            } else if (volume < 44) {
                return R.mipmap.png_chat_record_second;
            } else if (volume < 52) {
                return R.mipmap.png_chat_record_third;
            } else if (volume < 60) {
                return R.mipmap.png_chat_record_fourth;
            } else if (volume < 68) {
                return R.mipmap.png_chat_record_fifth;
            } else if (volume < 76) {
                return R.mipmap.png_chat_record_sixth;
            } else if (volume < 84) {
                return R.mipmap.png_chat_record_seventh;
            } else {
                return R.mipmap.png_chat_record_eighth;
            }
        } else {
            return R.mipmap.png_chat_record_first;
        }
    }

    public interface SendRecordListener {
        void onRecordFinished(File file, int length);
    }
}
