package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Stand-in for the barcode scanner app's capture activity, which reads codes from the camera. With
 * no camera here, it reads the picture its intent's data names (a file or content URI), decodes the
 * code in it with the ZXing decoder (QR codes only in "QR_CODE_MODE") and returns its text in the
 * extra SCAN_RESULT with RESULT_OK; with no picture or no code it is canceled.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = null;
        Uri picture = getIntent().getData();
        if (picture != null) {
            try (InputStream in = getContentResolver().openInputStream(picture)) {
                text = decode(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // no picture to read: canceled
            }
        }
        if (text != null) {
            // Only SCAN_RESULT is set here, unlike the Barcode Scanner app, which also returns
            // SCAN_RESULT_FORMAT.
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        MultiFormatReader reader = new MultiFormatReader();
        // Only QR_CODE_MODE narrows the formats in this stub; other modes such as PRODUCT_MODE
        // decode every format, unlike the Barcode Scanner app.
        if ("QR_CODE_MODE".equals(getIntent().getStringExtra("SCAN_MODE"))) {
            reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                    Collections.singletonList(BarcodeFormat.QR_CODE)));
        }
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
