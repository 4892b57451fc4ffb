/*
 * Launches the app the way the launcher does and checks the start screen's two effects. It saves
 * the screen width divided by 750 under nowscale, and after two seconds, not before 1.9, it starts
 * MainActivity and finishes.
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.jiyiqing.oaxisi.activitypackage.LaunchActivityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.MainActivity;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStoresScaleAndOpensLoginAfterTwoSeconds() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must point at LaunchActivityActivity.
        assertEquals(LaunchActivityActivity.class.getName(), launcher.getComponent().getClassName());
        Activity launch = Robolectric.buildActivity(LaunchActivityActivity.class, launcher).setup().get();
        float width = launch.getResources().getDisplayMetrics().widthPixels;
        // The stored scale is the float quotient written as a string; a 750-pixel-wide display
        // stores "1.0".
        assertEquals(String.valueOf(width / 750f), UrlVO.getShareData("nowscale", launch));

        // At 1.9 seconds nothing has started yet; the next 100 ms reach the two-second delay and
        // the start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, launch.isFinishing());
    }
}
