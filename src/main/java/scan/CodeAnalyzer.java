package scan;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Decodes QR and bar codes in camera frames with zxing and reports the text.
 */
public class CodeAnalyzer {

    public interface ScanResultCallback {
        void onScanSuccess(Bitmap bitmap, String result);

        void onScanFailed();
    }

    private final ScanResultCallback callback;

    public CodeAnalyzer(ScanResultCallback callback) {
        this.callback = callback;
    }

    /**
     * A frame without a readable code is skipped and returns false, so scanning goes on.
     */
    public boolean analyze(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return false;
        }
        if (callback != null) {
            callback.onScanSuccess(frame, text);
        }
        return true;
    }
}
