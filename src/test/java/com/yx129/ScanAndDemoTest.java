/*
 * Robolectric tests follow QR scanning from the more menu and from the page bridge, and check the
 * AskedAsyncTask demo list. The capture screen asks the camera for a photo, and scan stands in for
 * the camera by writing a PNG of the wanted QR code into the file the capture screen named. A
 * decoded address leads to a confirmation dialog on a TransparentActivity, where confirm picks it
 * up. NATIVE graphics mode gives Bitmaps real pixels, so the written image can be encoded and the
 * capture screen can read it.
 */
package com.yx129;

import static com.yx129.TestSupport.click;
import static com.yx129.TestSupport.lastUrl;
import static com.yx129.TestSupport.more;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.yx129.activity.MainActivity;
import com.yx129.activity.MipcaActivityCapture;
import com.yx129.activity.TransparentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAndDemoTest {

    /** Lets the camera "take" a picture of the given content and returns it to the scanner that the app opened. */
    private void scan(String content) throws Exception {
        MipcaActivityCapture capture = TestSupport.next(MipcaActivityCapture.class);
        // The capture screen starts the camera for a result.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        // Dropping the camera start from the application's list leaves only what the scan result
        // starts, which the blank-picture test relies on when it asserts nothing was started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A white background with no code drawn makes a null content a picture without any QR
        // code.
        picture.eraseColor(0xFFFFFFFF);
        if (content != null) {
            // The 200x200 matrix is copied pixel by pixel, with each set module drawn black.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        // The capture screen named an output file URI, and the PNG is written to its path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera returns OK with no data, so the capture screen must read the picture from the
        // file.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(capture.isFinishing());
    }

    /** The "是否访问…" question that the scanned address leads to. */
    private AlertDialog confirm(String address) {
        // The scanned address is shown in a dialog hosted by a TransparentActivity.
        TestSupport.next(TransparentActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否访问" + address, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void moreMenuScanOpensTheAddressInTheMainScreenOnceConfirmed() throws Exception {
        MainActivity main = TestSupport.loginAs("13500000001");
        click(more(main), "扫一扫");
        // The scanned address points at the stub server so that loading it can be observed.
        String address = TestSupport.server().host() + "doctor.php?id=7";
        scan(address);
        confirm(address).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming loads the scanned address in the main web view.
        assertEquals(address, lastUrl(main));
    }

    @Test
    public void pageScanCanBeCancelledAndAPictureWithoutQrCodeOpensNothing() throws Exception {
        MainActivity main = TestSupport.loginAs("13500000002");
        // The home address is kept to show that a declined scan leaves the page unchanged.
        String home = lastUrl(main);
        main.new JsInterface().startMipcaCapture();
        scan(null);
        // A picture with no QR code gives a toast and starts nothing.
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.new JsInterface().startMipcaCapture();
        String address = TestSupport.server().host() + "doctor.php?id=8";
        scan(address);
        // Declining the question leaves the main web view on its home address.
        confirm(address).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, lastUrl(main));
    }

    @Test
    public void demoListShowsItsRows() {
        AskedAsyncTask demo = Robolectric.buildActivity(AskedAsyncTask.class).setup().get();
        ListView list = demo.getListView();
        // The demo list shows 20 rows, the first being "Image 1".
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Image 1", list.getAdapter().getItem(0));
        // The main looper is idled before the options menu is built.
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenu menu = new RoboMenu(demo);
        // onCreateOptionsMenu must return true for the menu to be shown, and the settings item
        // carries the 设置 title.
        assertEquals(true, demo.onCreateOptionsMenu(menu));
        assertEquals("设置", menu.findItem(R.id.action_settings).getTitle().toString());
    }
}
