/*
 * Starts a local StubServer, points the app's host URL at it and replays the start of the app: the
 * launch screen, its two-second delay, then the login screen, which is rendered to a PNG and
 * listed text by text. Given a phone property it fills the login form, then waits for either the
 * next screen or an error popup. The home screen is rendered once its sensor list has rows, and
 * the server is stopped whatever happens.
 */
package com.example.jiyiqing.oaxisi;

import static com.example.jiyiqing.oaxisi.AppTestBase.launch;
import static com.example.jiyiqing.oaxisi.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.activitypackage.LaunchActivityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.MainActivity;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The README's start (not part of the test run): the server stand-in, then the app launched as
 * Android launches it. The login screen is saved as target/start-login.png and its texts printed.
 * With -Dphone=... -Dpassword=... it logs in and shows the home screen the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // All requests go to the local server from here on.
        UrlVO.Host_Url = server.url();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launch = Robolectric.buildActivity(LaunchActivityActivity.class, launcher).setup().get();
            // Runs past the launch screen's two-second delay so MainActivity has been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity main = launch(MainActivity.class, shadowOf(launch).getNextStartedActivity());
            show(main, "login");
            String phone = System.getProperty("phone");
            if (phone != null) {
                ((EditText) main.findViewById(R.id.phoneText)).setText(phone);
                ((EditText) main.findViewById(R.id.pwdText)).setText(System.getProperty("password", ""));
                main.findViewById(R.id.loginBtn).performClick();
                // Either outcome ends the wait: a started activity means login succeeded, while a
                // popup holds the error.
                waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || AppTestBase.popupText() != null);
                if (AppTestBase.popupText() != null) {
                    System.out.println("popup: " + AppTestBase.popupText());
                } else {
                    Activity home = launch(HomeMainAcitivity.class, shadowOf(main).getNextStartedActivity());
                    // Waits for child views in the list, not just an adapter, so the rows appear
                    // in the drawing.
                    waitFor(() -> ((ViewGroup) home.findViewById(R.id.sensorList)).getChildCount() > 0);
                    show(home, "home");
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        // Draws the whole window at its current size into a bitmap and writes it as
        // target/start-name.png; the target directory must already exist, or opening the file
        // fails.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        print(root);
    }

    private static void print(View view) {
        // Hidden views and everything inside them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Password fields print as stars, empty fields print their hint in parentheses, and
            // views with neither print nothing.
            boolean secret = (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            String shown = text.getText().length() > 0 ? (secret ? "******" : text.getText().toString())
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
