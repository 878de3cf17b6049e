/*
 * Robolectric tests drive the logged-in main screen through its JavaScript bridge object, its web
 * view clients, the more-menu screen and broadcasts, then check what it loads, shows or starts.
 * Most tests log in with TestSupport.loginAs against the stub ApiServer fetched in setUp. They
 * assert on toasts, dialogs, started intents or the last URL the web view loaded. Results arrive
 * after the call returns, so tests idle the main looper or poll with TestSupport.waitFor before
 * asserting. Image and voice tests fetch raw bytes from a second local HttpServer that serve
 * creates on first use and tearDown stops.
 */
package com.yx129;

import static com.yx129.TestSupport.click;
import static com.yx129.TestSupport.lastUrl;
import static com.yx129.TestSupport.more;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.yx129.activity.AboutActivity;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.activity.MoreDialogActivity;
import com.yx129.activity.PhotoActivity;
import com.yx129.activity.UpdateAppActivity;
import com.yx129.bean.UserManager;
import com.yx129.bean.NetStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Stub API server. Tests build expected URLs from its host() and read its sessions map to see
     * whether a login is still open on the server side.
     */
    private ApiServer server;

    /**
     * Stays null until the first serve call in a test, and that one server then holds every path
     * the test serves.
     */
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        // Fetched before each test so host() and sessions describe the stub the app sends its
        // requests to.
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        // Tests that never serve files leave this null, and the image test stops and clears it
        // itself to make a later download fail.
        if (files != null) {
            files.stop(0);
        }
    }

    /** Serves the bytes at the path from a server of the test's own and returns their address. */
    private String serve(String path, byte[] body) throws Exception {
        if (files == null) {
            files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.start();
        }
        // A context matches by path prefix, so a request for a sibling path such as
        // /voice/note3.amr finds no handler and gets a 404.
        files.createContext(path, ex -> {
            // The declared length equals the body so the client reads exactly these bytes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    @Test
    public void withoutLoginTheMainScreenSendsBackToLogin() {
        // Clearing the stored user before the screen is built makes the main screen's login check
        // fail.
        UserManager.setLoginUserInfo(null);
        // setup() runs create, start and resume, so the screen has already finished by the time
        // get() returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        TestSupport.next(LoginActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsBridgeSetsTitleAndTopBar() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000001");
        // JsInterface is an inner class, so each bridge object is bound to this activity instance.
        MainActivity.JsInterface js = main.new JsInterface();
        js.setPageTitle("我的预约");
        // Passing 1 hides the top bar, which the GONE check below confirms.
        js.showTopbar(1);
        // The title and top bar change only when the main looper runs the work the bridge posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的预约", ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.layout_main_top).getVisibility());
        // The hospital id is 0 for this login.
        assertEquals(0, js.getHospitalId());
        // The title query parameter is percent-decoded as UTF-8 into the asserted 科室, and the
        // other parameter x=1 leaves the title alone.
        main.setPageTitle(main.findViewById(R.id.web_main_web), server.host() + "a.php?title=%E7%A7%91%E5%AE%A4&x=1");
        assertEquals("科室", ((TextView) main.findViewById(R.id.txt_pubtop_title)).getText().toString());
    }

    @Test
    public void exitLoginFromThePageEndsTheSession() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000002");
        // The account id is read before logging out so the server-side session can still be looked
        // up afterwards.
        String accId = UserManager.getLoginUserInfo().getAcc_id();
        // Logging in opened a session on the stub, keyed by account id.
        assertTrue(server.sessions.containsKey(accId));
        main.new JsInterface().exitLogin();
        // The logout request is asynchronous, so the test polls until the stub drops the session.
        TestSupport.waitFor(() -> !server.sessions.containsKey(accId));
        assertTrue(main.isFinishing());
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void moreMenuOpensServerPagesInTheMainWebView() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000003");
        MoreDialogActivity more = more(main);
        // All six menu labels must be present, in any order.
        assertTrue(TestSupport.texts(more).containsAll(java.util.Arrays.asList("更多", "扫一扫", "我的预约", "关于", "退出登录", "取消")));
        click(more, "我的预约");
        // Choosing an entry closes the menu screen.
        assertTrue(more.isFinishing());
        // Only the prefix is compared because the loaded address may carry query parameters, and
        // the message argument prints the actual URL if the check fails.
        assertTrue(lastUrl(main), lastUrl(main).startsWith(server.host() + "appointment.php"));
    }

    @Test
    public void moreMenuAboutAndLogout() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000004");
        String accId = UserManager.getLoginUserInfo().getAcc_id();
        MoreDialogActivity more = more(main);
        click(more, "关于");
        // About shows a dialog on top of the menu, and the version text is read from that dialog's
        // own view.
        View about = ShadowDialog.getLatestDialog().findViewById(R.id.version);
        assertEquals("版本号:2.0-test", ((TextView) about).getText().toString());
        // Logging out from the menu ends the server session just as the bridge call does.
        click(more, "退出登录");
        TestSupport.waitFor(() -> !server.sessions.containsKey(accId));
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void aboutScreenShowsTheVersion() {
        // Built on its own without a login, the About screen shows the same version text as the
        // dialog.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本号:2.0-test", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void newerServerVersionOffersAnUpdateWhoseUnsignedPackageIsRefused() throws Exception {
        TestSupport.loginAs("13600000005");
        // Advancing the main looper clock two seconds lets delayed work posted after login run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The version request is a network call, so the test also polls until some activity has
        // been started.
        TestSupport.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        UpdateAppActivity update = TestSupport.next(UpdateAppActivity.class);
        // The text comes from the stub server's newer-version answer.
        assertTrue(TestSupport.texts(update).contains("新版本3：修复已知问题"));
        update.findViewById(R.id.btn_upapp_ok).performClick();
        // Once the download starts, the cancel button is hidden.
        assertEquals(View.GONE, update.findViewById(R.id.btn_upapp_cancel).getVisibility());
        // The download and install attempt run in the background and end with the screen closing
        // and a failure toast.
        TestSupport.waitFor(update::isFinishing);
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoFromAlbumIsHandedToThePage() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000006");
        // Passing 0 opens the photo chooser without cropping, and the chooser is started for a
        // result.
        main.new JsInterface().toCamera((byte) 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        // Building the chooser from the captured intent gives it the same extras the main screen
        // sent.
        com.yx129.activity.PhotoActivity photo = Robolectric.buildActivity(com.yx129.activity.PhotoActivity.class, start).setup().get();
        ListView list = photo.findViewById(R.id.select_listview);
        // Row 1 is the album choice, and the click is given both position and id 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 40x30 PNG is registered under a content URI so the resolver returns its bytes when the
        // chooser opens the picked URI.
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/1");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(photo.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Encoding the picked image runs off the main thread, so the test waits for the chooser to
        // finish.
        TestSupport.waitFor(photo::isFinishing);
        Intent result = shadowOf(photo).getResultIntent();
        assertNotNull(result.getStringExtra("photo"));
        // Handing the chooser's result back to the main screen makes it pass the encoded string to
        // the page.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The page function receives the encoded photo string as its first argument.
        assertTrue(lastUrl(main).startsWith("javascript:uploadBase64MedicalRecord('" + result.getStringExtra("photo")));
        assertFalse(result.getStringExtra("photo").isEmpty());
    }

    @Test
    public void photoForCroppingComesBackFromTheCropScreen() throws Exception {
        // External storage is marked mounted because the camera branch writes its picture there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = TestSupport.loginAs("13600000014");
        // Passing 1 asks for the cropping path.
        main.new JsInterface().toCamera((byte) 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, start).setup().get();
        ListView list = photo.findViewById(R.id.select_listview);
        // Row 0 is the camera choice.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The camera returns OK with no data intent, so the picture is read from the file the
        // chooser named rather than from the result.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // every start is also kept as a start for a result, the login's too: wait for the crop screen's
        TestSupport.waitFor(() -> "com.android.camera.action.CROP".equals(
                shadowOf(photo).peekNextStartedActivityForResult().intent.getAction()));
        Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
        // a crop screen that hands back nothing leaves the choice open
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // An empty result intent has no "data" bitmap, so the chooser stays open.
        assertFalse(photo.isFinishing());
        // A 150x150 bitmap under "data" completes the crop, and the chooser finishes with a
        // non-empty encoded photo.
        shadowOf(photo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createBitmap(150, 150, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(photo.isFinishing());
        assertFalse(shadowOf(photo).getResultIntent().getStringExtra("photo").isEmpty());
    }

    @Test
    public void pageImageIsSavedUnderPicturesOnceConfirmed() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000007");
        byte[] picture = new byte[1234];
        // The fixed seed makes the 1234 served bytes the same on every run.
        new Random(7).nextBytes(picture);
        String url = serve("/img/photo.jpg", picture);
        // Passing 1 makes the bridge ask before saving, through the alert checked next.
        main.new JsInterface().downLoad(url, (byte) 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存图片？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success and failure toasts both start with 图片, so the test waits for either one and then
        // requires success.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片"));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存到"));
        // The saved path is recovered by stripping the fixed toast prefix.
        File saved = new File(toast.substring("图片已保存到".length()));
        // The file must sit directly in the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
        // Stopping and clearing the file server makes the next download fail, and the cleared
        // field keeps tearDown from stopping it again.
        files.stop(0);
        files = null;
        // Passing 0 downloads at once with no question, and here it ends in the failure toast.
        main.new JsInterface().downLoad(url, (byte) 0);
        TestSupport.waitFor(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void datePickerHandsThePickedDateToThePageUnlessItIsAfterToday() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000008");
        main.new JsInterface().getDatePicker("1985-06-15");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1985, picker.getDatePicker().getYear());
        // DatePicker months are zero-based, so June is 5.
        assertEquals(5, picker.getDatePicker().getMonth());
        assertEquals(15, picker.getDatePicker().getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page gets a one-based month with no zero padding: June 15, 1985 becomes '1985-6-15'.
        assertEquals("javascript:setDate('1985-6-15')", lastUrl(main));
        // Tomorrow's date is refused with a toast, and setDate is not called again, so the last
        // URL stays the earlier call.
        main.new JsInterface().getDatePicker(LocalDate.now().plusDays(1).toString());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("日期超过今天，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:setDate('1985-6-15')", lastUrl(main));
    }

    @Test
    public void voiceIsStoredUnderTheAccountAndPlayed() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000009");
        byte[] voice = "#!AMR\n voice note".getBytes();
        String url = serve("/voice/note1.amr", voice);
        // The file is stored under yx/<account id> with the URL's last segment minus its
        // extension, so note1.amr becomes note1.
        File stored = new File(Environment.getExternalStorageDirectory(), "yx/" + UserManager.getLoginUserInfo().getAcc_id() + "/note1");
        File other = new File(stored.getParentFile(), "note2");
        for (File f : new File[]{stored, other}) {
            // The media player shadow plays only sources registered with media info, here 3000 ms
            // long with no preparation delay, so both files are registered.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE makes calls made in the wrong player state behave as on a device, and every
            // created player is recorded so the test can inspect it.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        MainActivity.JsInterface js = main.new JsInterface();
        js.playVoice(url);
        TestSupport.waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        // The player plays the stored local file, not the remote URL.
        assertEquals(DataSource.toDataSource(stored.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertArrayEquals(voice, Files.readAllBytes(stored.toPath()));
        // another voice while the first still plays replaces it
        Files.write(other.toPath(), voice);
        // A local path is played directly without downloading.
        js.playVoice(other.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        // The same player instance is reused for the new source.
        assertEquals(DataSource.toDataSource(other.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // a failed download keeps no file that a later call would play
        js.playVoice(url.replace("note1", "note3"));
        File failed = new File(stored.getParentFile(), "note3");
        // The test waits for that logged exception and checks that no partial note3 file remains.
        TestSupport.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof java.io.FileNotFoundException) && !failed.exists());
    }

    @Test
    public void pageHandsOffToBrowserDialerAndUpdate() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000010");
        MainActivity.JsInterface js = main.new JsInterface();
        // An address is handed to an outside viewer with ACTION_VIEW.
        js.toBrowser(server.host() + "news.php");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.host() + "news.php", view.getDataString());
        // A phone number opens the dialer with a tel: URI, not a direct call.
        js.callTel("020-12345678");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-12345678", dial.getDataString());
        // Passing 0 opens the update screen with a question, and the package address is passed
        // under the NetStatus.URL key.
        js.downLoadApk(server.host() + "app.apk", (byte) 0);
        UpdateAppActivity update = TestSupport.next(UpdateAppActivity.class);
        assertTrue(TestSupport.texts(update).contains("是否下载并安装新版本？"));
        assertEquals(server.host() + "app.apk", update.getIntent().getStringExtra(NetStatus.URL));
    }

    @Test
    public void pageAlertAndConfirmShowAsDialogs() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000011");
        WebView web = main.findViewById(R.id.web_main_web);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array lets the callback lambda record the result.
        boolean[] confirmed = {false};
        // Returning true means the app shows its own dialog and completes the JsResult itself.
        assertTrue(chrome.onJsAlert(web, lastUrl(main), "预约成功", new JsResult(r -> confirmed[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        assertEquals("预约成功", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button confirms the alert's result.
        assertTrue(confirmed[0]);
        JsResult answer = new JsResult(r -> { });
        // The confirm text is split on "|" into positive label, neutral label and message, so
        // "是|否|确定取消预约吗？" gives buttons 是 and 否 and the message 确定取消预约吗？.
        assertTrue(chrome.onJsConfirm(web, lastUrl(main), "是|否|确定取消预约吗？", answer));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消预约吗？", shadowOf(confirm).getMessage().toString());
        assertEquals("是", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("否", confirm.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral button cancels the result.
        assertTrue(shadowOf(answer).wasCancelled());
    }

    @Test
    public void loadErrorHidesThePageAndReloadsItOnTap() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000012");
        WebView web = main.findViewById(R.id.web_main_web);
        String failing = server.host() + "report.php";
        // -6 is WebViewClient.ERROR_CONNECT, and it is raised for the page that failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "connection refused", failing);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals("页面加载出错，点击重新加载", ((TextView) main.findViewById(R.id.tv_error)).getText().toString());
        // Tapping the reload area shows the web view again and loads the failing address once
        // more.
        main.findViewById(R.id.ll_reload).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(failing, lastUrl(main));
    }

    @Test
    public void pushOpensItsAddressOrCallsThePage() throws Exception {
        MainActivity main = TestSupport.loginAs("13600000013");
        // A push broadcast carrying currentAccessUrl makes the running main screen load that
        // address.
        main.sendBroadcast(new Intent("com.baiud.pushdemo.action.MESSAGE").putExtra("currentAccessUrl", server.host() + "msg.php?id=1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.host() + "msg.php?id=1", lastUrl(main));
        String msg = server.host() + "msg.php?id=2";
        // Two payloads: with an empty url the page callback gets the whole JSON, and with a url
        // that address is loaded.
        for (String data : new String[]{"{\"url\":\"\",\"callback\":\"showMsg\"}", "{\"url\":\"" + msg + "\",\"callback\":\"showMsg\"}"}) {
            // Copying the logged-in screen's intent keeps its extras, and isMsg with data marks
            // this start as coming from a push.
            Intent start = new Intent(main.getIntent()).putExtra("isMsg", true).putExtra("data", data);
            MainActivity pushed = Robolectric.buildActivity(MainActivity.class, start).setup().get();
            WebView web = pushed.findViewById(R.id.web_main_web);
            // The push is acted on only when a page finishes loading.
            shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(pushed));
            // For example, {"url":"","callback":"showMsg"} leads to
            // javascript:showMsg('{"url":"","callback":"showMsg"}').
            assertEquals(data.contains(msg) ? msg : "javascript:showMsg('" + data + "')", lastUrl(pushed));
        }
        // once opened, the pushed address is not loaded again when the next page finishes
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class, new Intent(main.getIntent())
                .putExtra("isMsg", true).putExtra("data", "{\"url\":\"" + msg + "\"}")).setup().get();
        WebView web = pushed.findViewById(R.id.web_main_web);
        // The pushed address finishes first, then home.php, and home.php must stay the last URL
        // loaded.
        for (String page : new String[]{msg, server.host() + "home.php"}) {
            web.loadUrl(page);
            shadowOf(web).getWebViewClient().onPageFinished(web, page);
        }
        assertEquals(server.host() + "home.php", lastUrl(pushed));
    }
}
