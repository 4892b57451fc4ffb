/*
 * Robolectric tests that drive the account screens: login, stored login, registration with a
 * picture code, an SMS code and a city pick, password reset, password change, logout and an
 * expired session. Helpers type into views, click them, read stored values through
 * UrlVO.getShareData and wait for the activity an action starts. The app, the server and the
 * launch, next and popup helpers come from AppTestBase. A cleared stored key reads as "false".
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.activitypackage.BindingActivity;
import com.example.jiyiqing.oaxisi.activitypackage.ChangePasswordActivity;
import com.example.jiyiqing.oaxisi.activitypackage.CityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.ForgetPwActivity;
import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.activitypackage.InputInfoActivity;
import com.example.jiyiqing.oaxisi.activitypackage.MainActivity;
import com.example.jiyiqing.oaxisi.activitypackage.RegisterActivity;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class AccountTest extends AppTestBase {

    /**
     * Sets the text in one step rather than simulating key presses.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once, but any request it starts may finish later,
        // hence the waitFor calls that follow.
        a.findViewById(id).performClick();
    }

    private String stored(String key) {
        return UrlVO.getShareData(key, app);
    }

    private void assertLoggedOut() {
        assertEquals("false", stored("account"));
        assertEquals("false", stored("pwd"));
        assertEquals("false", stored("islogin"));
    }

    /** Waits until the activity has started another, then returns it as the given class. */
    private static <A extends Activity> A await(Activity from, Class<A> type) {
        // peekNextStartedActivity does not consume the intent, so next can still read it
        // afterwards.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Opens the picture-code popup, checks its picture, types the code and confirms it. */
    private void pictureCode(Activity a, int phoneId, String phone) {
        type(a, phoneId, phone);
        click(a, R.id.getConfirBtn);
        ImageView pic = (ImageView) popupView(R.id.codepic);
        // The picture loads asynchronously. A width above 0 proves a bitmap was actually decoded.
        waitFor(() -> pic.getDrawable() != null);
        assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() > 0);
        ((TextView) popupView(R.id.writecodeTxt)).setText(server.lastPicCode());
        popupView(R.id.poppaysurebtn).performClick();
    }

    private void awaitSms(Activity a) {
        // The get-code button turning unclickable is the sign the test uses that the SMS request
        // went through.
        waitFor(() -> !a.findViewById(R.id.getConfirBtn).isClickable());
        assertNotNull(server.lastSmsCode());
    }

    private HomeMainAcitivity meTab() throws Exception {
        login();
        HomeMainAcitivity home = launch(HomeMainAcitivity.class);
        click(home, R.id.tab_friend);
        // The logout view is awaited so that later clicks on the me tab find it.
        waitFor(() -> home.findViewById(R.id.tuichuText) != null);
        return home;
    }

    @Test
    public void loginChecksFieldsAndOpensHome() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.loginBtn);
        // An empty phone number is reported in a popup.
        assertEquals("请输入手机号", popupText());

        type(main, R.id.phoneText, "13800000000");
        type(main, R.id.pwdText, "654321");
        click(main, R.id.loginBtn);
        // The wrong password gets error B02 and leaves islogin at "false". The next attempt with
        // 123456 is accepted.
        waitForPopup(ErrorReport.ErrorReportStr("B02"));
        assertEquals("false", stored("islogin"));

        type(main, R.id.pwdText, "123456");
        click(main, R.id.loginBtn);
        await(main, HomeMainAcitivity.class);
        // After login the home screen starts and MainActivity finishes. Login also stores the
        // account, the password, the city name and a JPush alias.
        assertTrue(main.isFinishing());
        assertEquals("13800000000", stored("account"));
        assertEquals("123456", stored("pwd"));
        assertEquals("true", stored("islogin"));
        assertEquals("上海市", stored("cityname"));
        assertEquals("1", JPushInterface.alias);
    }

    @Test
    public void storedLoginLogsInAtOnce() {
        // Seeding these values lets MainActivity go straight to home, keeping the stored city
        // rather than replacing it.
        UrlVO.saveShareData("account", "13800000000", app);
        UrlVO.saveShareData("pwd", "123456", app);
        UrlVO.saveShareData("islogin", "true", app);
        UrlVO.saveShareData("cityname", "杭州市", app);
        MainActivity main = launch(MainActivity.class);
        await(main, HomeMainAcitivity.class);
        assertEquals("杭州市", stored("cityname"));
        assertEquals("1", JPushInterface.alias);
    }

    @Test
    public void registerChecksCodesThenFillsInfoAndLogsIn() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.registerText);
        RegisterActivity reg = next(main, RegisterActivity.class);

        // The first number gets B01, and the screen stays open after the popup closes. The second
        // number goes on to the SMS step.
        pictureCode(reg, R.id.registerphontTxt, "13800000000");
        waitForPopup(ErrorReport.ErrorReportStr("B01"));
        popupView(R.id.closeBtn).performClick();
        assertFalse(reg.isFinishing());

        pictureCode(reg, R.id.registerphontTxt, "13900000000");
        awaitSms(reg);
        type(reg, R.id.registercodeTxt, server.lastSmsCode());
        type(reg, R.id.registerpwdTxt, "pw2");
        type(reg, R.id.registerpwdagainTxt, "pw2");
        click(reg, R.id.registerBtn);
        InputInfoActivity info = await(reg, InputInfoActivity.class);
        assertEquals("13900000000", ((TextView) info.findViewById(R.id.contactText)).getText().toString());

        type(info, R.id.nameText, "李四");
        click(info, R.id.cityText);
        // Robolectric does not run started activities, so the city picker is launched by hand with
        // the same intent, and its result is passed back with receiveResult.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals("edit", pick.getStringExtra("intype"));
        CityActivity city = launch(CityActivity.class, pick);
        type(city, R.id.searchTxt, "杭州");
        ListView list = city.findViewById(R.id.advicelist);
        // Draining the main looper lets the search results reach the list before row 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(0);
        assertTrue(city.isFinishing());
        shadowOf(info).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The chosen result fills the field with the province followed by the city.
        assertEquals("浙江省杭州市", ((TextView) info.findViewById(R.id.cityText)).getText().toString());

        type(info, R.id.addressText, "西湖路1号");
        click(info, R.id.nextBtn);
        BindingActivity binding = await(info, BindingActivity.class);
        assertEquals("newlogin", binding.getIntent().getStringExtra("type"));
        assertEquals("13900000000", stored("account"));
        assertEquals("pw2", stored("pwd"));
        assertEquals("true", stored("islogin"));
        assertEquals("2", JPushInterface.alias);
        click(binding, R.id.nextbtn);
        HomeMainAcitivity home = HomeDataTest.home(shadowOf(binding).getNextStartedActivity());
        assertEquals("上海市", HomeDataTest.text(home, R.id.cityNameText));
        assertEquals(5, ((AdapterView<?>) home.findViewById(R.id.cityairGrid)).getAdapter().getCount());
    }

    @Test
    public void slowPictureCodeDownloadLeavesTheScreenResponsive() throws Exception {
        // Each pair is a screen that asks for a picture code and the id of its phone field.
        Object[][] screens = {{RegisterActivity.class, R.id.registerphontTxt}, {ForgetPwActivity.class, R.id.forgetphoneTxt}};
        for (Object[] screen : screens) {
            // Resetting the toasts makes the later wait match only this screen's toast.
            ShadowToast.reset();
            try (ServerSocket slow = silentServer()) {
                Activity a = launch((Class<? extends Activity>) screen[0]);
                type(a, (Integer) screen[1], "13800000000");
                long start = System.currentTimeMillis();
                click(a, R.id.getConfirBtn);
                // The click must return within 1000 ms while the silent socket is still open.
                assertTrue(System.currentTimeMillis() - start < 1000);
            }
            // This runs after the socket is closed, so the failure toast is awaited once the
            // download can no longer succeed.
            waitFor(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void mobileNumbersFrom13To19AreValid() {
        assertTrue(StaticData.isMobileNO("17712345678"));
        // A 177 prefix passes and a 128 prefix fails.
        assertFalse(StaticData.isMobileNO("12812345678"));
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.forgetText);
        ForgetPwActivity forget = next(main, ForgetPwActivity.class);
        pictureCode(forget, R.id.forgetphoneTxt, "13800000000");
        awaitSms(forget);
        type(forget, R.id.forgetcodeTxt, server.lastSmsCode());
        type(forget, R.id.forgetnewpwdTxt, "newpw");
        type(forget, R.id.forgetagainpwdTxt, "newpw");
        click(forget, R.id.completBtn);
        await(forget, HomeMainAcitivity.class);
        assertEquals("13800000000", stored("account"));
        assertEquals("newpw", stored("pwd"));
        assertEquals("true", stored("islogin"));
    }

    @Test
    public void changePasswordChecksThenLogsOut() throws Exception {
        HomeMainAcitivity home = meTab();
        click(home, R.id.xiugaiText);
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        // Three attempts: new and confirm differ, which gives a local popup; the old password
        // 000000 gets C02 and stays logged in; the old password 123456 succeeds, logs out and
        // returns to MainActivity.
        type(change, R.id.oldPasswordText, "000000");
        type(change, R.id.newPasswordText, "abc");
        type(change, R.id.oldPasswordText2, "abd");
        click(change, R.id.changePwBtn);
        assertEquals("两次密码输入不正确，请重新输入", popupText());
        type(change, R.id.oldPasswordText2, "abc");
        click(change, R.id.changePwBtn);
        waitForPopup(ErrorReport.ErrorReportStr("C02"));
        popupView(R.id.closeBtn).performClick();
        assertEquals("true", stored("islogin"));

        click(home, R.id.xiugaiText);
        change = next(home, ChangePasswordActivity.class);
        type(change, R.id.oldPasswordText, "123456");
        type(change, R.id.newPasswordText, "abc");
        type(change, R.id.oldPasswordText2, "abc");
        click(change, R.id.changePwBtn);
        waitForPopup("修改密码成功");
        popupView(R.id.closeBtn).performClick();
        assertLoggedOut();
        next(change, MainActivity.class);
        assertTrue(change.isFinishing());
    }

    @Test
    public void logoutFromMeTabClearsLogin() throws Exception {
        HomeMainAcitivity home = meTab();
        // Waiting until the me tab has stored "password" makes its clearing on logout observable.
        waitFor(() -> stored("password").equals("123456"));
        click(home, R.id.tuichuText);
        assertEquals("确定退出登录吗？", popupText());
        popupView(R.id.alertsureBtn).performClick();
        assertLoggedOut();
        assertEquals("false", stored("cityname"));
        assertEquals("false", stored("password"));
        assertEquals("false", stored("mobile"));
        next(home, MainActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void requestWithoutSessionReturnsToLogin() throws Exception {
        login();
        // The stored session cookie is replaced with an expired one. The test expects a popup, a
        // logout and a return to MainActivity.
        UrlVO.saveShareData("JSESSIONID", "JSESSIONID=expired; Path=/", app);
        HomeMainAcitivity home = launch(HomeMainAcitivity.class);
        waitForPopup("验证失败或无此权限");
        popupView(R.id.closeBtn).performClick();
        assertLoggedOut();
        next(home, MainActivity.class);
        assertTrue(home.isFinishing());
    }
}
