package com.yx129;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.activity.MoreDialogActivity;
import com.yx129.bean.YxCfgManager;
import com.yx129.context.YxApplication;
import com.yx129.util.Md5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.ApiServer;

/** Points the app at the API stand-in and follows it as a user would. */
public final class TestSupport {

    private static ApiServer server;

    /** Starts the in-process API stand-in once and points the app's "host" setting at it. */
    public static ApiServer server() throws Exception {
        if (server == null) {
            server = new ApiServer(0, 3, true).start();
        }
        pointAt(server.host());
        return server;
    }

    public static void pointAt(String host) {
        YxCfgManager.getYxCfgInstance().write("host", host);
        YxApplication.getInstance().setHostName(host);
    }

    /** Opens an account on the stand-in, as the register screen does. */
    public static void openAccount(String phone, String password) throws Exception {
        ApiServer s = server();
        post(s.host() + "api/index.php?action=register&fun=send_code", "{\"phone\":\"" + phone + "\"}");
        post(s.host() + "api/index.php?action=register&fun=phone_register", "{\"phone\":\"" + phone
                + "\",\"password\":\"" + Md5Util.GetMD5Code(password) + "\",\"code\":\"" + s.codes.get(phone) + "\"}");
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        conn.getInputStream().readAllBytes();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static MainActivity loginAs(String phone) throws Exception {
        openAccount(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor(login::isFinishing);
        return next(MainActivity.class);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started, created and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The address that the screen's web view (web_main_web) last loaded. */
    public static String lastUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.web_main_web)).getLastLoadedUrl();
    }

    /** Opens the main screen's "更多" menu. */
    public static MoreDialogActivity more(MainActivity main) {
        main.findViewById(R.id.btn_main_exit).performClick();
        return next(MoreDialogActivity.class);
    }

    /** Picks the menu entry with the given title. */
    public static void click(MoreDialogActivity more, String title) {
        ListView list = more.findViewById(R.id.select_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** The texts and hints that the screen shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString()
                    : view instanceof EditText && tv.getHint() != null ? "[" + tv.getHint() + "]" : null;
            if (text != null) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private TestSupport() {
    }
}
