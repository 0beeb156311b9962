/*
 * Lets a caller get images or videos from the in-app camera or the album and returns them as
 * LocalMedia lists under "extra_result_media". Callers launch it through startSelectForResult,
 * startCameraForResult or startAlbumForResult. The "type" extra then chooses between a bottom
 * sheet for picking a source, going straight to the camera or album, or a preview. Each source is
 * opened only after its permissions are granted, and this may run through
 * onRequestPermissionsResult with the same request code. Results from CameraActivity or the
 * PictureSelector album come back in onActivityResult, where a single image can pass through a
 * square UCrop step before the activity finishes with a fade. The mode field is shared state:
 * launching a source changes it, so cancelling the sheet no longer closes the screen.
 */
package com.zalvolio.sitech.module.media;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GlideImageLoader;
import com.zalvolio.sitech.util.MediaPathProcessor;
import com.zalvolio.sitech.util.PictureCompressor;
import com.zalvolio.sitech.util.PictureCropEngine;
import com.zalvolio.sitech.util.chat.ChatFileUtils;
import com.yalantis.ucrop.UCrop;
import permission.PermissionChecker;
import permission.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹出窗口式的
 */
public class SelectMediaTypeDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra, which onCreate copies into mode.
     */
    public final static int TYPE_SELECT = 0;
    public final static int TYPE_CAMERA = 1;
    public final static int TYPE_GALLERY = 2;
    public final static int TYPE_PREVIEW = 3;

    /**
     * Result code that CameraActivity sets when its camera reports an error.
     */
    public static final int RESULT_CAMERA_ERROR = 103;
    /**
     * FUN_TYPE values travel to CameraActivity as "fun_type". FUN_TYPE_PHOTO also hides the camera
     * tip in the sheet.
     */
    public static final int FUN_TYPE_PHOTO = 102;//相机功能 ，拍照
    public static final int FUN_TYPE_BOTH = 101;//相机功能 ，拍照、录制视频

    /**
     * Used as permission request codes and also stored in mode once the camera or album is
     * launched.
     */
    public static final int REQUEST_CAMERA = 9001;
    public static final int REQUEST_GALLERY = 9002;
    public static final int REQUEST_PREVIEW = 9003;


    /**
     * Activity request codes. Their results are dispatched in onActivityResult.
     */
    public static final int REQUEST_PICK = 8001;
    public static final int REQUEST_CAPTURE = 8002;
    public static final int REQUEST_EXTRA = 8003;

    private BottomSheetDialog bottomSheetDialog;

    private TextView cancelView, galleryView, cameraTipView;
    private View cameraView,placeholderView;
    /**
     * Read from the "select" extra in select and gallery modes.
     */
    private int maxSelectNum = 1;
    private int funType = FUN_TYPE_BOTH;//功能： 都可、图片
    /**
     * Media the caller already holds. Camera results, cropped or not, are appended to this list
     * and returned together with it.
     */
    private ArrayList<LocalMedia> previewMedia;
    private int previewIndex = 0;
    /**
     * Starts as TYPE_SELECT. openCamera and openAlbum overwrite it with REQUEST_CAMERA or
     * REQUEST_GALLERY, and the sheet's cancel listener and the crop branch both read it.
     */
    private int mode = TYPE_SELECT;
    /**
     * Taken from "sq_crop". When it is false, single images are never sent to UCrop.
     */
    private boolean cropEnabled = false;

    private void openAlbumPicker() {
        // Opens the image-only album with this screen's style and file engines. The selection
        // comes back to onActivityResult under REQUEST_PICK.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideImageLoader.getInstance())
                .setSelectorUIStyle(buildPictureStyle())
                .setSelectionMode(1)
                .setCompressEngine(new PictureCompressor())
                .setCropEngine( new PictureCropEngine(false) )
                .setMaxSelectNum(9)
                .isDisplayCamera(false)
                .setSandboxFileEngine(new MediaPathProcessor())
                .forResult(REQUEST_PICK);
    }

    private void finishWithFade() {
        finish();
        // Called after finish() so that the closing transition uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Changes the list in place and returns it; null or empty input comes back untouched. Only the
     * first entry's mime type decides whether any entry is examined, so a mixed list is gated by
     * its first item.
     */
    private List fixOrientation(List<LocalMedia> localMedia) {
        if (localMedia != null && localMedia.size() > 0) {
            if (PictureMimeType.isHasImage(localMedia.get(0).getMimeType())) {//兼容拍照回来的是90或270,图片旋转了问题
                for (int i = 0; i < localMedia.size(); i++) {
                    LocalMedia media = localMedia.get(i);
                    // Only EXIF rotations of 90 or 270 swap the stored width and height. For
                    // example, a 4000x3000 entry tagged 90 becomes 3000x4000, while 0 and 180
                    // leave it as it is.
                    if ((getExifRotation(media.getRealPath()) == 90 ||
                            getExifRotation(media.getRealPath()) == 270)) {
                        int w = media.getWidth();
                        int h = media.getHeight();
                        media.setWidth(h);
                        media.setHeight(w);
                        localMedia.set(i, media);
                    }
                }
            }
        }
        return localMedia;
    }

    /**
     * 获取图片属性中的旋转角度
     */
    public static int getExifRotation(String filepath) {
        // Any IOException leaves this null, so the method returns 0.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filepath);
        } catch (IOException e) {
        }
        if (exifInterface != null) {
            int orientation =
                    exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // Only the three rotate orientations map to degrees. A missing tag, the normal value
            // or any flipped value all give 0.
            if (orientation != -1) {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            }
        }
        return 0;
    }


    /**
     * 获取图片属性uri
     * 根据文件路径拿到图片属性的uri
     */
    @SuppressLint("Range")
    public static Uri getMediaUri(Context context, String filepath) {
        // Looks up MediaStore images by display name, which is the part of the path after the last
        // '/'. For example, "/sdcard/JCamera/a.jpg" is matched on "a.jpg". The first matching
        // row's _ID becomes a content Uri.
        Uri uri = null;
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                mediaUri, null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?"
                , new String[]{filepath.substring(filepath.lastIndexOf("/") + 1)}, null
        );

        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor.close();
        // With no matching row, the result falls back to a plain file Uri for the same path.
        if (uri == null) {
            uri = Uri.fromFile(new File(filepath));
        }
        return uri;
    }

    /**
     * Returns null instead of a Uri when nothing exists at the path.
     */
    public static Uri getFileUriIfExists(String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    private void openCamera() {
        // Changing mode before the sheet is cancelled keeps the sheet's cancel listener from
        // finishing this activity while the camera result is still pending.
        mode = REQUEST_CAMERA;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("fun_type", funType);
        // The result comes back under REQUEST_CAPTURE.
        startActivityForResult(intent, REQUEST_CAPTURE);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.cancel();
        }
    }


    private void openAlbum() {
        // Set before the cancel below for the same reason as in openCamera.
        mode = REQUEST_GALLERY;
        openAlbumPicker();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.cancel();
        }
    }


    private void showSheet() {
        // The dialog is created once and reused, but each call inflates fresh content and rebinds
        // the view fields and click listeners.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(this);
        }
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.media_select_sheet, null);
        cameraView =  contentView.findViewById(R.id.camera);
        galleryView = contentView.findViewById(R.id.gallery);
        cancelView = contentView.findViewById(R.id.cancel);
        cameraTipView = contentView.findViewById(R.id.camera_tip);
        if (funType == FUN_TYPE_PHOTO) {
            cameraTipView.setVisibility(View.GONE);
        } else {
            cameraTipView.setVisibility(View.VISIBLE);
        }
        cameraView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        bottomSheetDialog.setContentView(contentView);
        // Clearing the sheet container's background lets the layout's own background show. Any
        // failure here only loses that effect and is logged.
        try {
            View parent = (View) contentView.getParent();
            parent.setBackgroundResource(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomSheetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling closes the whole screen only while no source has been launched. After
                // openCamera or openAlbum has changed mode, the activity stays open for the
                // result.
                if (mode == TYPE_SELECT) {
                    finish();
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);

        // Without extras, mode stays TYPE_SELECT and the sheet opens with the default fields.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            cropEnabled = bundle.getBoolean("sq_crop");
            mode = bundle.getInt("type", TYPE_SELECT);
            if (mode == TYPE_SELECT) {
                maxSelectNum = bundle.getInt("select", 1);
                funType = bundle.getInt("fun_type", FUN_TYPE_BOTH);
                previewMedia = bundle.getParcelableArrayList("img_data");
                showSheet();
            } else if (mode == TYPE_CAMERA) {
                funType = bundle.getInt("fun_type", FUN_TYPE_BOTH);
                previewMedia = bundle.getParcelableArrayList("img_data");
                cropEnabled = bundle.getBoolean("sq_crop");
                // The camera is opened here or after the permission callback. No sheet is shown in
                // this mode.
                requestPermissionsAndRun(REQUEST_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else if (mode == TYPE_GALLERY) {
                maxSelectNum = bundle.getInt("select", 1);
                previewMedia = bundle.getParcelableArrayList("img_data");
                cropEnabled = bundle.getBoolean("sq_crop");
                requestPermissionsAndRun(REQUEST_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (mode == TYPE_PREVIEW) {
                previewIndex = bundle.getInt("pre_index", previewIndex);
                previewMedia = bundle.getParcelableArrayList("img_data");
                // The preview is launched and this activity finishes at once, so no result reaches
                // the caller.
                PictureSelector.create(this).openPreview()
                        .setImageEngine(GlideImageLoader.getInstance())
                        .setSelectorUIStyle(buildPictureStyle())
                        .setLanguage(-1)
                        .isHidePreviewDownload(true)
                        .startActivityPreview(previewIndex, true,
                                previewMedia);
                finish();
            }
        }

        if (mode == TYPE_SELECT) {
            showSheet();
        }
    }


    /**
     * Launches this screen in TYPE_CAMERA mode. image becomes previewMedia, which the captured
     * media is appended to.
     */
    public static void startCameraForResult(Activity activity, int requestCode, int funType, boolean cropEnabled, int maxSelectNum, ArrayList image) {
        Intent intent = new Intent(activity, SelectMediaTypeDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("sq_crop", cropEnabled);
        bundle.putInt("type", TYPE_CAMERA);
        bundle.putInt("fun_type", funType);
        bundle.putParcelableArrayList("img_data", image);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches this screen in TYPE_SELECT mode, where the user chooses camera or album from a
     * bottom sheet.
     */
    public static void startSelectForResult(Activity activity, int requestCode, int funType, boolean cropEnabled, int maxSelectNum, ArrayList image) {
        Intent intent = new Intent(activity, SelectMediaTypeDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("sq_crop", cropEnabled);
        bundle.putInt("type", TYPE_SELECT);
        bundle.putInt("fun_type", funType);
        bundle.putInt("select", maxSelectNum);
        bundle.putParcelableArrayList("img_data", image);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches this screen in TYPE_GALLERY mode, which asks for storage permissions and then opens
     * the album directly.
     */
    public static void startAlbumForResult(Activity activity, int requestCode, int funType, boolean cropEnabled, int maxSelectNum, ArrayList image) {
        Intent intent = new Intent(activity, SelectMediaTypeDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("sq_crop", cropEnabled);
        bundle.putInt("type", TYPE_GALLERY);
        bundle.putInt("select", maxSelectNum);
        bundle.putInt("fun_type", funType);
        bundle.putParcelableArrayList("img_data", image);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPreview(Activity activity, int requestCode, int pos, ArrayList image) {
    }


    /**
     * Builds the PictureSelector look shared by the album and the preview: slide animations, white
     * backgrounds and a light status bar, with the colorPrimary accent on selection and bottom-bar
     * text.
     */
    public PictureSelectorStyle buildPictureStyle() {
        PictureSelectorStyle mPictureParameterStyle = new PictureSelectorStyle();
        // 相册动画
        PictureWindowAnimationStyle mainAnimationStyle = new PictureWindowAnimationStyle();
        mainAnimationStyle.setActivityEnterAnimation(R.anim.ps_anim_up_in);
        mainAnimationStyle.setActivityExitAnimation(R.anim.ps_anim_down_out);
        mPictureParameterStyle.setWindowAnimationStyle(mainAnimationStyle);
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(this, R.color.white));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomEditorTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomOriginalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_white));
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_demo_white_preview_selector);
        selectMainStyle.setSelectBackground(R.drawable.ps_checkbox_selector);
        selectMainStyle.setSelectText(getString(R.string.ps_done_front_num));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_white));
        mPictureParameterStyle.setSelectMainStyle(selectMainStyle);
        mPictureParameterStyle.setBottomBarStyle(bottomNavBarStyle);
        return mPictureParameterStyle;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null or unrecognised requestCode, including a cancelled album, drops into the matching
        // branch below or no branch at all.
        if (requestCode == REQUEST_PICK) {
            // Cropping happens only for exactly one result whose first entry passes PictureMimeType.g, and
            // only with cropEnabled. Any other outcome passes the picker's data straight back.
            List result = fixOrientation(PictureSelector.obtainSelectorList(data));
            if (result != null && result.size() == 1 && PictureMimeType.isHasImage(((LocalMedia) result.get(0)).getMimeType()) && cropEnabled) {
                // The crop source is resolved through MediaStore by file name, with a file Uri as
                // the fallback.
                startCrop(getMediaUri(this, ((LocalMedia) result.get(0)).getRealPath()));
            } else {
                if (null != data) {
                    // When data is null, nothing is set and the caller receives this activity's
                    // default result.
                    setResult(resultCode, data);
                }
                finishWithFade();
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            // CameraActivity returns its one-item list under "extra_result_media", and
            // obtainSelectorList reads the captured entry from that intent.
            List result = fixOrientation(PictureSelector.obtainSelectorList(data));
            if (result != null && result.size() == 1 && PictureMimeType.isHasImage(((LocalMedia) result.get(0)).getMimeType()) && cropEnabled) {
                startCrop(getMediaUri(this, ((LocalMedia) result.get(0)).getRealPath()));
            } else {
                if (null != data) {
                    // Capture results are appended to the caller's earlier media, so the caller
                    // receives the old items followed by the new one.
                    if (previewMedia != null) {
                        previewMedia.addAll(result);
                        data.putExtra("extra_result_media", previewMedia);
                    } else {
                        data.putExtra("extra_result_media", (Serializable) result);
                    }
                    // resultCode passes through unchanged, so RESULT_CAMERA_ERROR or
                    // RESULT_CANCELED from CameraActivity reaches the caller as it is.
                    setResult(resultCode, data);
                }
                finishWithFade();
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                Uri uri = UCrop.getOutput(data);
                if (uri != null) {
                    // The cropped image is returned as a single JPEG LocalMedia that only has its
                    // path set.
                    String filepath = ChatFileUtils.getPathFromUri(this, uri);
                    ArrayList<LocalMedia> result = new ArrayList<>();
                    LocalMedia media = new LocalMedia();
                    media.setMimeType("image/jpeg");
                    media.setPath(filepath);
                    result.add(media);
                    Intent intent = new Intent();
                    // Both values are checked because TYPE_CAMERA comes from the launch extras,
                    // while openCamera replaces mode with REQUEST_CAMERA.
                    if ((mode == TYPE_CAMERA || mode == REQUEST_CAMERA) && previewMedia != null) {
                        previewMedia.addAll(result);
                        intent.putExtra("extra_result_media", previewMedia);
                    } else {
                        intent.putExtra("extra_result_media", result);
                    }

                    setResult(resultCode, intent);
                }
            }
            // The activity finishes even when cropping is cancelled and data is null. In that case
            // no result is set.
            finishWithFade();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                if (bottomSheetDialog != null) {
                    // Cancelling fires the sheet's cancel listener, which finishes the screen
                    // while mode is still TYPE_SELECT.
                    bottomSheetDialog.cancel();
                }
                break;
            case R.id.camera:
                // Recording video needs RECORD_AUDIO as well as the camera and storage
                // permissions.
                requestPermissionsAndRun(REQUEST_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                break;
            case R.id.gallery:
                requestPermissionsAndRun(REQUEST_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }


    private void startCrop(Uri uri) {
        File f = null;
        // Cropped files go to "pictemp" on external storage, with the directory created on first
        // use. Each file is named from the current millisecond, for example "123456crop.jpg", so
        // successive crops do not overwrite each other.
        String pathDir = Environment.getExternalStorageDirectory() + "/pictemp/";
        File destDir = new File(pathDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        f = new File(destDir, System.currentTimeMillis() + "crop.jpg");
        UCrop.Options options = new UCrop.Options();

        options.setCompressionQuality(100);

        // The crop is forced to 1:1 and capped at 400x400 pixels, saved at compression quality
        // 100. UCrop reports back to onActivityResult under UCrop.REQUEST_CROP.
        UCrop crop = UCrop.of(uri, Uri.fromFile(f))
                .withAspectRatio(1, 1)
                .withOptions(options)
                .withMaxResultSize(400, 400);
        crop.start(SelectMediaTypeDialogActivity.this);
    }

    /**
     * An empty array, from an interrupted request, counts as not granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            // Any single denial makes the whole request fail.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }


    private void requestPermissionsAndRun(int requestCode, String... permissions) {
        boolean isAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            // Once one permission is found missing, the && stops any further isGranted calls.
            isAllGranted = isAllGranted && PermissionUtil.isGranted(this, permissions[i]);
        }
        if (isAllGranted) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    openCamera();
                    break;
                case REQUEST_GALLERY:
                    openAlbum();
                    break;
                case REQUEST_PREVIEW:
                    PictureSelector.create(this)
                            .openPreview()
                            .setImageEngine(GlideImageLoader.getInstance())
                            .setSelectorUIStyle(buildPictureStyle())
                            .setLanguage(-1)
                            .isHidePreviewDownload(true)
                            .startActivityPreview(previewIndex, true, previewMedia);
                    finish();
                    break;
                default:

                    break;
            }
        } else {
            String[] deniedPermissions = PermissionChecker.getDeniedPermissions(this, permissions);
            // Only the missing permissions are requested, under the same code.
            // onRequestPermissionsResult then runs the same action once all of them are granted.
            PermissionUtil.requestPermissions(this, deniedPermissions, requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial in any branch does nothing, and the activity stays open.
        if (requestCode == REQUEST_GALLERY) {
            if (allGranted(grantResults)) {
                openAlbum();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (allGranted(grantResults)) {
                openCamera();
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            if (allGranted(grantResults)) {
                PictureSelector.create(this)
                        .openPreview()
                        .setImageEngine(GlideImageLoader.getInstance())
                        .setSelectorUIStyle(buildPictureStyle())
                        .setLanguage(-1)
                        .isHidePreviewDownload(true)
                        .startActivityPreview(previewIndex, true, previewMedia);
                finish();
            }
        }
    }
}
