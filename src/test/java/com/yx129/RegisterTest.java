/*
 * Robolectric tests cover the registration screen: requesting an SMS code, the local form checks
 * and their order, a code the server refuses, and the terms page. Before each test, openFromLogin
 * opens registration from the login screen's register button against the stub ApiServer, so every
 * test starts where a user would. fill enters all five inputs and presses register. Server answers
 * arrive asynchronously and are awaited with TestSupport.waitFor, while local form checks show
 * their toast at once.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.activity.RegisterActivity;
import com.yx129.activity.TermsActivity;
import com.yx129.bean.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Stub API server, whose codes map holds the SMS code it issued for each phone number.
     */
    private ApiServer server;
    /**
     * The registration screen opened from login before each test.
     */
    private RegisterActivity reg;

    @Before
    public void openFromLogin() throws Exception {
        server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_reg).performClick();
        // The register button's start is not seen at once, so the test polls until the login
        // screen has started something.
        TestSupport.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        reg = TestSupport.next(RegisterActivity.class);
    }

    /**
     * Sets phone, password, repeated password, code and the terms box, then presses register, so a
     * toast shows the first rule the input breaks.
     */
    private void fill(String phone, String password, String check, String code, boolean agree) {
        ((EditText) reg.findViewById(R.id.edt_reg_phone)).setText(phone);
        ((EditText) reg.findViewById(R.id.edt_reg_password)).setText(password);
        ((EditText) reg.findViewById(R.id.edt_reg_check_psw)).setText(check);
        ((EditText) reg.findViewById(R.id.edt_reg_captcha)).setText(code);
        ((CheckBox) reg.findViewById(R.id.cbx_reg_terms)).setChecked(agree);
        reg.findViewById(R.id.btn_reg_reg).performClick();
    }

    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_getcaptcha).getVisibility());
        ((EditText) reg.findViewById(R.id.edt_reg_phone)).setText("13700000001");
        // Asks the stub to send a code to the phone just entered.
        reg.findViewById(R.id.btn_reg_getcaptcha).performClick();
        TestSupport.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code the stub issued is read back from server.codes and entered with matching
        // passwords and the terms accepted.
        fill("13700000001", "secret1", "secret1", server.codes.get("13700000001"), true);
        // Successful registration also logs the user in, which the test waits for.
        TestSupport.waitFor(() -> UserManager.getLoginUserInfo() != null);
        MainActivity main = TestSupport.next(MainActivity.class);
        // The main screen's home address points at the stub server.
        assertTrue(main.getIntent().getStringExtra("homeUrl").startsWith(server.host()));
    }

    @Test
    public void aFailedCodeRequestShowsTheServersAnswer() throws Exception {
        // A throwaway server answers every path with HTTP 503 and a UTF-8 text body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            byte[] body = "短信服务维护中".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(503, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        down.start();
        try {
            // Points the app's API base at the failing server for the rest of this test.
            TestSupport.pointAt("http://127.0.0.1:" + down.getAddress().getPort() + "/api/minisite/");
            ((EditText) reg.findViewById(R.id.edt_reg_phone)).setText("13700000004");
            reg.findViewById(R.id.btn_reg_getcaptcha).performClick();
            // The toast shows the server's body text rather than a fixed message.
            TestSupport.waitFor(() -> "短信服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is stopped even when the wait fails.
            down.stop(0);
        }
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        // "000000x" is not the issued code, so it passes the local checks and is refused by the
        // server.
        fill("13700000002", "secret1", "secret1", "000000x", true);
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formRulesAreCheckedInOrder() {
        fill("13700000003", "secret1", "secret1", "1", false);
        assertEquals("请先同意服务条款", ShadowToast.getTextOfLatestToast());
        // A number starting with 12 fails the phone check.
        fill("12700000003", "secret1", "secret1", "1", true);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // "short" has 5 characters, one below the minimum of 6.
        fill("13700000003", "short", "short", "1", true);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        fill("13700000003", "secret1", "secret2", "1", true);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A one-character code passed the earlier calls, and here only the empty code is caught.
        fill("13700000003", "secret1", "secret1", "", true);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkShowsTheServersAgreement() throws Exception {
        reg.findViewById(R.id.txt_reg_terms).performClick();
        TermsActivity terms = TestSupport.next(TermsActivity.class);
        WebView web = terms.findViewById(R.id.web_main_web);
        // The agreement comes from the server and is loaded as data, not as a URL, so the test
        // waits for the loaded data to appear.
        TestSupport.waitFor(() -> Shadows.shadowOf(web).getLastLoadData() != null);
        assertTrue(Shadows.shadowOf(web).getLastLoadData().data.contains("使用本应用即表示您同意"));
        assertTrue(TestSupport.texts(terms).contains("服务条款"));
    }
}
