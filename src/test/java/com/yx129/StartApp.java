package com.yx129;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yx129.activity.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app (README): the launcher under Robolectric, pointed at the API stand-in
 * given by -Dhost, and prints the screens it reaches and their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.pointAt(System.getProperty("host", "http://127.0.0.1:8080/api/minisite/"));
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        print(entry);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        print(TestSupport.next(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class)));
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + TestSupport.texts(activity));
    }
}
