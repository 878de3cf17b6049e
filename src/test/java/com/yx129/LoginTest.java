/*
 * Robolectric tests of the login screen against a test server from TestSupport, whose base URL is
 * kept in host. They cover several cases. A successful login opens MainActivity with the user and
 * menu filled in. The remember checkbox refills phone and password next time. A wrong password
 * shows the server's message. Empty fields are refused before any request. The Back key asks
 * before exiting. The forgot-password link opens the server's page.
 */
package com.yx129;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.yx129.activity.ForgetPwdActivity;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.User;
import com.yx129.bean.UserManager;
import com.yx129.bean.YxAppCfg;
import com.yx129.context.YxApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String host;

    @Before
    public void setUp() throws Exception {
        // Each test reads the running server's base URL so its expected URLs match wherever that
        // server listens.
        host = TestSupport.server().host();
    }

    /**
     * Builds a fresh LoginActivity through create, start and resume, then types the phone and
     * password without pressing login.
     */
    private LoginActivity fill(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        return login;
    }

    @Test
    public void loginOpensHomePageOnTheSetHost() throws Exception {
        MainActivity main = TestSupport.loginAs("13900000001");
        User user = UserManager.getLoginUserInfo();
        // The user comes from the shared UserManager, so a successful login must have stored it
        // there.
        assertEquals("13900000001", user.getPhone());
        // The account id is expected to match the value a fresh YxAppCfg reports.
        assertEquals(new YxAppCfg().getAcc_id(), user.getAcc_id());
        // The first menu entry is the scan item and the fifth is cancel, so the server-provided
        // menu must have at least five entries.
        assertEquals("扫一扫", user.getMoreDialogEntities().get(0).getTitle());
        assertEquals("取消", user.getMoreDialogEntities().get(4).getTitle());
        String home = main.getIntent().getStringExtra("homeUrl");
        // Passing home as the message puts the actual URL in the failure output. The page must be
        // index.php on the test host with acc_id first in the query.
        assertTrue(home, home.startsWith(host + "index.php?acc_id="));
        // The home URL that MainActivity received must be the last one its WebView loaded.
        assertEquals(home, TestSupport.lastUrl(main));
    }

    @Test
    public void rememberedPasswordIsFilledNextTime() throws Exception {
        // Creates the account on the test server first, so the login can succeed.
        TestSupport.openAccount("13900000002", "secret1");
        LoginActivity login = fill("13900000002", "secret1");
        ((CheckBox) login.findViewById(R.id.cbx_login_remember)).setChecked(true);
        login.findViewById(R.id.btn_login_login).performClick();
        // A successful login finishes the login screen, so the test polls for that instead of
        // sleeping.
        TestSupport.waitFor(login::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A newly built login screen is expected to leave no one logged in, even after the earlier
        // successful login.
        assertNull(UserManager.getLoginUserInfo());
        // The remembered phone and password must already be in the fields with no typing.
        assertEquals("13900000002", ((EditText) again.findViewById(R.id.edt_login_phone)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.edt_login_password)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        TestSupport.openAccount("13900000003", "secret1");
        LoginActivity login = fill("13900000003", "wrong99");
        login.findViewById(R.id.btn_login_login).performClick();
        // The test waits for the server's text, which arrives asynchronously after the request.
        TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the screen open and stores no user.
        assertFalse(login.isFinishing());
        assertNull(UserManager.getLoginUserInfo());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // The check comes right after the click without waiting, so the refusal must happen
        // synchronously before any network call.
        fill("", "x").findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A password of a single space counts as empty and gets the password prompt.
        fill("13900000004", " ").findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeLeavingAndTheAppOpensAgainAfterExit() {
        LoginActivity login = fill("", "");
        // Both key down and key up are sent, so the activity sees a complete Back press.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出应用吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the tasks posted by the positive click before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming exit does not finish the login screen on its own.
        assertFalse(login.isFinishing());
        // the exit's closing of every screen, and a later start in the same process
        YxApplication.getInstance().finishAll();
        assertTrue(login.isFinishing());
        // A login screen built after finishAll must not be finishing, so the exit leaves no state
        // that would close later screens.
        assertFalse(fill("", "").isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheServersPage() {
        fill("", "").findViewById(R.id.btn_login_forgotPassword).performClick();
        // Picks up the ForgetPwdActivity that the click started.
        ForgetPwdActivity page = TestSupport.next(ForgetPwdActivity.class);
        // The page URL is the server base URL plus forget_password.php.
        assertEquals(host + "forget_password.php", TestSupport.lastUrl(page));
        // The page must show a text reading 忘记密码 ("forgot password").
        assertTrue(TestSupport.texts(page).contains("忘记密码"));
    }
}
