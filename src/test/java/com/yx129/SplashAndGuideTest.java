/*
 * Drives the launch screen under Robolectric through three start-up paths: a first run that goes
 * through the guide to login, later runs that go straight to login, and a remembered login that
 * reaches the main screen until logout or a wrong saved password. Each test sets the saved app
 * configuration before calling splash(). TestSupport.next then takes one queued activity start and
 * creates that activity, so each call consumes exactly one start.
 */
package com.yx129;

import static com.yx129.TestSupport.click;
import static com.yx129.TestSupport.more;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ViewFlipper;

import com.yx129.activity.EntryActivity;
import com.yx129.activity.GuideActivity;
import com.yx129.activity.LoginActivity;
import com.yx129.activity.MainActivity;
import com.yx129.bean.YxAppCfg;
import com.yx129.bean.YxCfgManager;
import com.yx129.context.YxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAndGuideTest {

    private EntryActivity splash() {
        // Clearing queued starts first means next() sees only what this launch screen starts, not
        // leftovers from an earlier splash or login in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Two seconds of looper time covers the launch screen's delay before it moves on; signing
        // in also needs waitFor, because the login answer arrives on another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return entry;
    }

    @Test
    public void firstRunShowsGuideThenLogin() {
        // The test then checks that the launch screen copies the saved "host" into the application
        // and leaves the hospital id at 0.
        YxCfgManager.getYxCfgInstance().write("host", "http://127.0.0.1:9/api/minisite/");
        splash();
        assertEquals("http://127.0.0.1:9/api/minisite/", YxApplication.getInstance().getHostName());
        assertEquals(0, YxApplication.getInstance().getHospitalId());
        GuideActivity guide = TestSupport.next(GuideActivity.class);
        ViewFlipper flipper = guide.findViewById(R.id.flipper_guide_guide);
        // One click on the flipper moves it from the first page to the second, child index 1.
        flipper.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        guide.findViewById(R.id.iv_start).performClick();
        assertTrue(guide.isFinishing());
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void laterRunsGoStraightToLogin() {
        // Marking the app as already run makes the launch screen skip the guide.
        new YxAppCfg().setIsFirst(false);
        // left with back before the splash's two seconds end, the app opens nothing
        Robolectric.buildActivity(EntryActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        splash();
        TestSupport.next(LoginActivity.class);
    }

    @Test
    public void rememberedLoginSignsInAtTheNextStartUntilLogout() throws Exception {
        YxAppCfg cfg = new YxAppCfg();
        cfg.setIsFirst(false);
        cfg.setIsRememberLogin(true);
        // the main screens' version check, 2 s after they start, would race the screens that this test awaits
        TestSupport.loginAs("13700000001").mHandler.removeCallbacksAndMessages(null);
        // loginAs saved the account and the remembered login, so this launch signs in again
        // through the API server instead of showing the login screen.
        EntryActivity entry = splash();
        TestSupport.waitFor(entry::isFinishing);
        MainActivity main = TestSupport.next(MainActivity.class);
        main.mHandler.removeCallbacksAndMessages(null);
        // Logging out through the "更多" menu ends the remembered sign-in, so the next launch lands
        // on login.
        click(more(main), "退出登录");
        splash();
        TestSupport.next(LoginActivity.class);
        // Auto login with a saved password other than the account's "secret1" is rejected by the
        // server, whose "手机号或密码错误" message the app shows as a toast before opening login.
        cfg.setIsAutoLogin(true);
        cfg.setPassword("changed1");
        entry = splash();
        TestSupport.waitFor(entry::isFinishing);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        TestSupport.next(LoginActivity.class);
    }
}
