package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.bravadex.askedasynctask.AskedAsyncTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yx129.activity.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndDemoTest {

    private String scanned;

    /** Lets the camera "take" a picture of the given content and returns it to the scanner. */
    private MipcaActivityCapture scan(String content) throws Exception {
        MipcaActivityCapture.start(Robolectric.setupActivity(Activity.class), url -> scanned = url);
        Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, open).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFFFFFFF);
        if (content != null) {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        return capture;
    }

    @Test
    public void scannedQrCodeUrlIsOpened() throws Exception {
        MipcaActivityCapture capture = scan("http://127.0.0.1:9/api/minisite/doctor.php?id=7");
        assertEquals("http://127.0.0.1:9/api/minisite/doctor.php?id=7", scanned);
        assertEquals(true, capture.isFinishing());
    }

    @Test
    public void pictureWithoutQrCodeOpensNothing() throws Exception {
        scan(null);
        assertNull(scanned);
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoListShowsItsRows() {
        AskedAsyncTask demo = Robolectric.buildActivity(AskedAsyncTask.class).setup().get();
        ListView list = demo.getListView();
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Image 1", list.getAdapter().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenu menu = new RoboMenu(demo);
        assertEquals(true, demo.onCreateOptionsMenu(menu));
        assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
    }
}
