/*
 * Starts the camera as soon as the screen is created and has it write the photo to a fixed file in
 * the external cache directory. On a successful result, ZXing decodes a QR code from that file.
 * Found text goes to TransparentActivity along with the main WebView of the caller that was stored
 * by start(). Use start() to launch the screen so that webViewLoad is set, and pass an Activity
 * whose layout contains web_main_web. Otherwise the cast in onActivityResult fails. The screen
 * finishes after every camera result, whether or not a code was found.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yx129.R;
import com.yx129.handler.IWebViewLoad;
import com.yx129.util.YxUtil;

import java.io.File;

/**
 * 扫描二维码：由相机拍下二维码，识别出的地址经确认后交给网页打开
 */
public class MipcaActivityCapture extends Activity {

    private static final int TAKE_PICTURE = 1;

    /**
     * start sets this field and onActivityResult reads it. Because it is static, it keeps the last
     * caller even after this instance is gone, until start runs again.
     */
    private static IWebViewLoad webViewLoad;

    private File pictureFile;

    public static void start(Context context, IWebViewLoad iWebViewLoad) {
        webViewLoad = iWebViewLoad;
        context.startActivity(new Intent(context, MipcaActivityCapture.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.capture_activity);
        // The file name is fixed, so each scan overwrites the previous photo.
        pictureFile = new File(getExternalCacheDir(), "qrcode_scan.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full image into pictureFile. The data
        // Intent passed back is not used.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request code skips decoding and goes straight to
        // finish.
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            String text = decode(pictureFile);
            if (text == null) {
                YxUtil.showToast(this, "未识别到二维码");
            } else if (webViewLoad != null) {
                // 先由TransparentActivity询问，确认后在主界面的网页中打开
                TransparentActivity.start(this, (WebView) ((Activity) webViewLoad).findViewById(R.id.web_main_web), text);
            }
        }
        // This runs for every result, so the capture screen never stays on top after the camera
        // returns.
        finish();
    }

    //识别图片中的二维码，失败时返回null
    static String decode(File file) {
        // decodeFile gives null when the file is missing or not an image, and that becomes a null
        // result here.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // There is one int per pixel. For example, a 1000x800 photo needs 800,000 ints, about 3.2
        // MB.
        int[] pixels = new int[width * height];
        // A stride equal to the width packs the rows back to back, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // Any exception from ZXing, including the case where no code is found, is caught below
            // and reported as null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
