/*
 * Hosts a JCameraView capture screen that is set up from the "fun_type" extra and hands back what
 * was captured. A photo or a recorded video ends the activity with RESULT_OK and a one-item
 * LocalMedia list under "extra_result_media". A camera error instead ends it with
 * SelectMediaTypeDialogActivity.RESULT_CAMERA_ERROR and an empty intent.
 * SelectMediaTypeDialogActivity starts this screen with REQUEST_CAPTURE and reads that result in
 * its onActivityResult. The camera view's pause and resume follow the activity's own lifecycle.
 */
package com.zalvolio.sitech.module.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.presenter.ICameraFunsPresentImpl;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends BaseMvpActivity<MediaContract.MediaPresenter> implements MediaContract.MediaView {

    /**
     * Bound in onCreate. onBackPressed, onPause and onResume all dereference it, so it must be set
     * before any of them runs.
     */
    private JCameraView cameraView;

    @Override
    protected ICameraFunsPresentImpl createPresenter() {
        // The presenter gets this activity as its view, which is why the class implements
        // MediaContract.MediaView.
        return new ICameraFunsPresentImpl(this);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves when cameraView.onBackPressed() returns false; otherwise the press is left to the
        // camera view.
        if (!cameraView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraView = findViewById(R.id.jcameraview);
        // A missing extra falls back to FUN_TYPE_BOTH. A value other than the three tested below
        // leaves the view's features and tip as the library sets them.
        int funType = getIntent().getIntExtra("fun_type", SelectMediaTypeDialogActivity.FUN_TYPE_BOTH);
        if (funType == SelectMediaTypeDialogActivity.FUN_TYPE_BOTH) {//两者都可
            cameraView.setFeatures(259);
            cameraView.setTip("轻触拍照，按住摄像");
        } else if (funType == SelectMediaTypeDialogActivity.FUN_TYPE_PHOTO) {//图片
            cameraView.setFeatures(257);
            cameraView.setTip("轻触拍照");
        } else if (funType == 103) {//视频
            cameraView.setFeatures(258);
            cameraView.setTip("按住摄像");
        }
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath()
                + File.separator + "JCamera");
        cameraView.setMediaQuality(1600000);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                Log.i("CJT", "camera error");
                // The intent carries no extras. The caller can only tell this case apart by the
                // result code.
                Intent intent = new Intent();
                setResult(SelectMediaTypeDialogActivity.RESULT_CAMERA_ERROR, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
                // A recording-permission problem only shows a toast. The activity stays open and
                // sets no result.
                Toast.makeText(CameraActivity.this, "录音权限ERROR", Toast.LENGTH_SHORT).show();
            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                Log.i("JCameraView", "bitmap = " + bitmap.getWidth());
                // The bitmap is written to a file first, because the returned LocalMedia carries a
                // file path rather than the bitmap. That one path is used as both path and real
                // path, and the width and height come from the bitmap itself.
                String p = FileUtil.saveBitmap("JCamera", bitmap);
                Intent intent = new Intent();
                ArrayList<LocalMedia> result = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(p);
                media.setRealPath(p);
                media.setWidth(bitmap.getWidth());
                media.setHeight(bitmap.getHeight());
                media.setMimeType("image/jpeg");
                result.add(media);
                intent.putExtra("extra_result_media", result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // Here url is the recorded video file. The first frame is saved only for the log
                // line, but its width and height become the video's reported size.
                Log.i("CJT", "url = " + url + ", Bitmap = " + FileUtil.saveBitmap("JCamera", firstFrame));
                Intent intent = new Intent();
                ArrayList<LocalMedia> result = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(url);
                media.setRealPath(url);
                media.setWidth(firstFrame.getWidth());
                media.setHeight(firstFrame.getHeight());
                media.setMimeType("video/mp4");
                result.add(media);
                intent.putExtra("extra_result_media", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
        cameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                cameraView.confirm();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with cameraView.onResume() in onResume; keep both tied to these two callbacks.
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
