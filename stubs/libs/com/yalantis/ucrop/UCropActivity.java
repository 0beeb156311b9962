// Stand-in for uCrop's UCropActivity (see UCrop): crops the image to the aspect ratio around its centre, scales it to the maximum size and writes it as JPEG.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private static final String TAG = "UCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        UCropImageEngine engine = UCrop.imageEngine;
        if (engine != null) {
            engine.loadImage(this, input, 2048, 2048, this::crop);
        } else {
            try (InputStream in = getContentResolver().openInputStream(input)) {
                crop(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                Log.e(TAG, "cannot read " + input, e);
                crop(null);
            }
        }
    }

    private void crop(Bitmap source) {
        Intent data = getIntent();
        Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A failure ends with RESULT_CANCELED and no error extra, whereas uCrop reports
        // UCrop.RESULT_ERROR along with the throwable.
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float ratioX = data.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = data.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int w = source.getWidth(), h = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (w * ratioY > h * ratioX) {
                w = Math.round(h * ratioX / ratioY);
            } else {
                h = Math.round(w * ratioY / ratioX);
            }
        }
        // The crop is the largest centred region of the ratio, chosen with no screen shown,
        // whereas uCrop's UCropActivity lets the user move and scale the crop frame.
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        int maxW = data.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxH = data.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxW > 0 && maxH > 0 && (w > maxW || h > maxH)) {
            float scale = Math.min(maxW / (float) w, maxH / (float) h);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(w * scale), Math.round(h * scale), true);
        }
        if ("file".equals(output.getScheme()) && output.getPath() != null) {
            File parent = new File(output.getPath()).getParentFile();
            if (parent != null) parent.mkdirs();
        }
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, data.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + output, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
