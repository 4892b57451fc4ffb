package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.jpush.android.api.JPushInterface;
import server.StubServer;

/** Runs each test against a fresh server stand-in, with the screen scale stored as the launch screen does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server, and Host_Url must point at it before any client or activity
        // is built, or requests would go to the previous test's closed port.
        server = StubServer.start();
        UrlVO.Host_Url = server.url();
        app = RuntimeEnvironment.getApplication();
        // Stored before any activity launches, because the launch screen is not run in these
        // tests.
        UrlVO.saveShareData("nowscale", "1.0", app);
        // These JPushInterface fields are static, so they are reset here to keep one test's alias
        // or stopped state out of the next.
        JPushInterface.alias = null;
        JPushInterface.stopped = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seeded user in through the app's own client, as MainActivity does. */
    protected void login(String mobile, String password) throws Exception {
        JSONObject body = new JSONObject();
        body.put("uname", mobile);
        body.put("upassword", password);
        // The shared-data keys below are the ones the login screen stores. Tests that read them
        // back depend on these exact names.
        new UrLClient().postCookiesData(UrlVO.login_Url, body, app);
        UrlVO.saveShareData("account", mobile, app);
        UrlVO.saveShareData("pwd", password, app);
        UrlVO.saveShareData("islogin", "true", app);
        UrlVO.saveShareData("cityname", "上海市", app);
    }

    protected void login() throws Exception {
        login("13800000000", "123456");
    }

    /** Lets the app's worker threads and main-thread handlers run until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 s. Idling the main looper first delivers any handler
        // callbacks that worker threads posted since the last check.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails rather than hanging when the condition never holds.
        fail("timed out");
    }

    /** Lets the main thread run for a second, long enough for a local reply to reach it. */
    public static void settle() throws InterruptedException {
        // Unlike waitFor, this always runs the full second, so it suits checks that something did
        // not happen.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Points the app at a socket that takes connections and answers nothing, as a slow server; closing it resets them. */
    protected static ServerSocket silentServer() throws IOException {
        // Port 0 picks a free port on loopback only. The kernel accepts connections into the
        // backlog of 50, but nothing reads them, so requests hang until the socket is closed.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        UrlVO.Host_Url = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        return socket;
    }

    public static <A extends Activity> A launch(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the given one started last, asserting its class. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start sees the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means nothing was started, and the message then prints "null".
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return launch(type, intent);
    }

    /** The text of the showing popup (WarnPopWindow and the alert popups), or null. */
    public static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup may already be dismissed, which counts as no popup.
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        // Popups without a popText view also give null.
        TextView text = popup.getContentView().findViewById(R.id.popText);
        return text == null ? null : text.getText().toString();
    }

    public static View popupView(int id) {
        // Throws if no popup was ever shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    public static void waitForPopup(String text) {
        // popupText may be null. Calling equals on the expected text keeps polling instead of
        // throwing.
        waitFor(() -> text.equals(popupText()));
    }
}
