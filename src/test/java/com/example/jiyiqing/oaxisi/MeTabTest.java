/*
 * Exercises the Me tab of the home screen and the screens it opens: profile display and editing,
 * photo upload, feedback, the push switch, cache clearing, the version check, rating and about
 * links. Most tests log in through meTab and then drive screens by clicking views. Results pass
 * between separately launched activities by hand through handBack, since Robolectric builds each
 * screen on its own. Saved state is read back through UrlVO's shared data, and async replies are
 * awaited with waitFor or settle. Native graphics mode gives real bitmap encoding, decoding and
 * text measurement.
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.activitypackage.BindingActivity;
import com.example.jiyiqing.oaxisi.activitypackage.ChangeAddressActivity;
import com.example.jiyiqing.oaxisi.activitypackage.CityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.FeedbackActivity;
import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.activitypackage.PersonalInfoActivity;
import com.example.jiyiqing.oaxisi.activitypackage.RegisterActivity;
import com.example.jiyiqing.oaxisi.activitypackage.SnListActivity;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest extends AppTestBase {

    /** Logs in, opens HomeMainAcitivity on the Me tab and waits for the profile to load. */
    private HomeMainAcitivity meTab() throws Exception {
        // The name view may not exist until the Me fragment is attached, hence the null check
        // before its text is compared.
        login();
        HomeMainAcitivity home = launch(HomeMainAcitivity.class);
        home.findViewById(R.id.tab_friend).performClick();
        waitFor(() -> home.findViewById(R.id.userName) != null && text(home, R.id.userName).equals("张三"));
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Takes the next started activity and requires it to be an ACTION_VIEW intent, the kind used
     * here for links and the market.
     */
    private static Intent viewed(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    /** The activity that from started for result last, asserting its class. */
    private static IntentForResult started(Activity from, Class<?> type) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Passes the finished activity's own result code and result intent to from as an activity
     * result, so from's result handling runs. The finished activity must already be finishing.
     */
    private static void handBack(Activity from, IntentForResult started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void meTabShowsNameAndStoresProfile() throws Exception {
        HomeMainAcitivity home = meTab();
        // Profile fields the Me tab stores after loading, including an empty photo_id for a user
        // without a photo.
        String[][] stored = {{"mobile", "13800000000"}, {"password", "123456"}, {"true_name", "张三"},
                {"photo_id", ""}, {"province", "上海市"}, {"city", "上海市"}, {"address", "浦东新区世纪大道1号"}};
        for (String[] kv : stored) {
            assertEquals(kv[0], kv[1], UrlVO.getShareData(kv[0], home));
        }
        // A drawable is shown even without a photo id.
        assertNotNull(((ImageView) home.findViewById(R.id.photomy)).getDrawable());
    }

    /**
     * Walks from the Me tab through personal info, the address screen and the city picker, handing
     * results back up the chain in reverse order, then saves.
     */
    @Test
    public void editProfileSavesNameAndAddressThroughCityPicker() throws Exception {
        HomeMainAcitivity home = meTab();
        click(home, R.id.photomy);
        IntentForResult toInfo = started(home, PersonalInfoActivity.class);
        PersonalInfoActivity info = launch(PersonalInfoActivity.class, toInfo.intent);
        assertEquals("13800000000", text(info, R.id.mobileText));
        assertEquals("上海市上海市浦东新区世纪大道1号", text(info, R.id.addressText));
        ((EditText) info.findViewById(R.id.nameText)).setText("李四");

        click(info, R.id.addressText);
        IntentForResult toAddress = started(info, ChangeAddressActivity.class);
        ChangeAddressActivity address = launch(ChangeAddressActivity.class, toAddress.intent);
        assertEquals("上海市上海市", text(address, R.id.cityText));
        click(address, R.id.cityText);
        IntentForResult toCity = started(address, CityActivity.class);
        CityActivity city = launch(CityActivity.class, toCity.intent);
        // The city picker is opened in edit mode here, where the chart screen uses change.
        assertEquals("edit", toCity.intent.getStringExtra("intype"));
        ((EditText) city.findViewById(R.id.searchTxt)).setText("杭州");
        ListView list = city.findViewById(R.id.advicelist);
        // Picks the first suggestion for the search text; its result fills the address screen's
        // province and city.
        shadowOf(list).performItemClick(0);
        handBack(address, toCity, city);
        assertEquals("浙江省杭州市", text(address, R.id.cityText));
        ((EditText) address.findViewById(R.id.addressText)).setText(" 西湖区1号 ");
        // The address was typed with spaces around it, and the assertions below expect it trimmed.
        click(address, R.id.nextBtn);
        handBack(info, toAddress, address);
        assertEquals("浙江省杭州市西湖区1号", text(info, R.id.addressText));

        click(info, R.id.saveBtn);
        // Saving waits for the server, so the info screen finishes with RESULT_OK only after the
        // reply.
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        handBack(home, toInfo, info);
        // The Me tab refreshes the name once it receives the result, and the stored province, city
        // and address match the edited values.
        waitFor(() -> text(home, R.id.userName).equals("李四"));
        assertEquals("浙江省", UrlVO.getShareData("province", home));
        assertEquals("杭州市", UrlVO.getShareData("city", home));
        assertEquals("西湖区1号", UrlVO.getShareData("address", home));
    }

    /** The text shows on one line inside the size that the code gave its view. */
    private static void assertFits(Activity a, int id) {
        // Requires one line of text whose laid-out height fits within the view height less top and
        // bottom compound padding. A wrapped or clipped text fails with the activity name and text
        // in the message.
        TextView view = a.findViewById(id);
        String name = a.getClass().getSimpleName() + " " + view.getText();
        assertEquals(name, 1, view.getLayout().getLineCount());
        assertTrue(name, view.getLayout().getHeight()
                <= view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom());
    }

    @Test
    public void headerTextsFitTheStartScreenScale() throws Exception {
        // Stores the scale the start screen would have saved, width divided by 750, since these
        // screens are launched without passing through it.
        UrlVO.saveShareData("nowscale", String.valueOf(app.getResources().getDisplayMetrics().widthPixels / 750f), app);
        assertFits(meTab(), R.id.meTitle);
        assertFits(launch(RegisterActivity.class), R.id.backBtn);
        assertFits(launch(ChangeAddressActivity.class), R.id.backBtn);
        // BindingActivity and SnListActivity need these extras to start; the values only have to
        // allow layout.
        assertFits(launch(BindingActivity.class, new Intent(app, BindingActivity.class)
                .putExtra("deviceid", "").putExtra("devicename", "").putExtra("type", "newlogin")), R.id.scanBtn);
        assertFits(launch(SnListActivity.class, new Intent(app, SnListActivity.class)
                .putExtra("snliststr", "[]").putExtra("deviceid", "E1001")), R.id.addBtn);
    }

    /**
     * The address screen refuses to finish when province and city or the address are missing,
     * showing a popup each time. A screen started with no extras at all warns about province and
     * city even with an address typed.
     */
    @Test
    public void changeAddressWarnsWithoutCityOrAddress() {
        Intent intent = new Intent(app, ChangeAddressActivity.class)
                .putExtra("province", "").putExtra("city", "").putExtra("address", "");
        ChangeAddressActivity address = launch(ChangeAddressActivity.class, intent);
        click(address, R.id.nextBtn);
        assertEquals("请选择省市", popupText());
        // Closes the first popup before the next click.
        popupView(R.id.closeBtn).performClick();
        click(address, R.id.cityText);
        // Answers the city picker directly with a province and city, without launching it.
        shadowOf(address).receiveResult(shadowOf(address).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("province", "浙江省").putExtra("city", "杭州市"));
        click(address, R.id.nextBtn);
        assertEquals("请输入地址", popupText());
        assertFalse(address.isFinishing());

        ChangeAddressActivity withoutExtras = launch(ChangeAddressActivity.class);
        ((EditText) withoutExtras.findViewById(R.id.addressText)).setText("西湖区1号");
        click(withoutExtras, R.id.nextBtn);
        assertEquals("请选择省市", popupText());
        assertFalse(withoutExtras.isFinishing());
    }

    /**
     * A 1000 × 600 solid-colour JPEG picked from the gallery is uploaded and then shown at 500 ×
     * 300, half on each side.
     */
    @Test
    public void pickedPhotoIsShrunkUploadedAndShown() throws Exception {
        HomeMainAcitivity home = meTab();
        ImageView photo = home.findViewById(R.id.photomy);
        Drawable placeholder = photo.getDrawable();
        click(home, R.id.photomy);
        IntentForResult toInfo = started(home, PersonalInfoActivity.class);
        PersonalInfoActivity info = launch(PersonalInfoActivity.class, toInfo.intent);
        click(info, R.id.photoImg);
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The photo button asks for any image through ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File jpeg = new File(app.getFilesDir(), "picked.jpg");
        Bitmap picked = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        // A single colour keeps the centre pixel checkable after lossy compression and scaling.
        picked.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the picked file's URI; the info screen then uploads and finishes by itself.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        waitFor(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        handBack(home, toInfo, info);
        // Waits for the Me tab to replace the drawable it showed before with the uploaded photo.
        waitFor(() -> photo.getDrawable() != placeholder);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // photo_id now holds the id from the upload, 1 here.
        assertEquals("1", UrlVO.getShareData("photo_id", home));
        assertEquals(500, shown.getWidth());
        assertEquals(300, shown.getHeight());
        int pixel = shown.getPixel(250, 150);
        // Red 0x33 and blue 0xCC come from the fill colour, each allowed 8 either way for JPEG
        // error.
        assertEquals(0x33, Color.red(pixel), 8);
        assertEquals(0xCC, Color.blue(pixel), 8);
    }

    /**
     * Empty feedback shows a warning popup and keeps the screen open. Overlong text is cut. Sent
     * feedback shows a success popup whose close button finishes the screen, and a reply arriving
     * after the screen is destroyed shows no popup.
     */
    @Test
    public void feedbackWarnsWhenEmptyCutsLongTextAndSends() throws Exception {
        HomeMainAcitivity home = meTab();
        click(home, R.id.yijianText);
        FeedbackActivity feedback = next(home, FeedbackActivity.class);
        click(feedback, R.id.sendBtn);
        assertEquals("请输入反馈意见", popupText());
        popupView(R.id.closeBtn).performClick();
        assertFalse(feedback.isFinishing());

        EditText field = feedback.findViewById(R.id.feedbackText);
        field.setText("a" + "空".repeat(200));
        // The field keeps 149 characters: the leading a plus 148 of the 200 repeated ones.
        assertEquals("a" + "空".repeat(148), field.getText().toString());
        field.setText("净化器很好用");
        click(feedback, R.id.sendBtn);
        waitForPopup("意见反馈成功");
        popupView(R.id.closeBtn).performClick();
        assertTrue(feedback.isFinishing());

        ActivityController<FeedbackActivity> left = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.feedbackText)).setText("净化器很安静");
        click(left.get(), R.id.sendBtn);
        // Destroys the screen while the send is still open; settle then lets the reply arrive, and
        // no popup may appear for the destroyed activity.
        left.pause().stop().destroy();
        settle();
        assertNull(popupText());
    }

    /**
     * The profile request is made while the ServerSocket from silentServer is open, and the
     * activity is destroyed before any reply. Once settled, no name has been stored and true_name
     * reads "false".
     */
    @Test
    public void profileArrivingAfterLeavingTheMeTabIsDropped() throws Exception {
        login();
        ActivityController<HomeMainAcitivity> home = Robolectric.buildActivity(HomeMainAcitivity.class).setup();
        try (ServerSocket slow = silentServer()) {
            click(home.get(), R.id.tab_friend);
            home.pause().stop().destroy();
        }
        settle();
        assertEquals("false", UrlVO.getShareData("true_name", app));
    }

    @Test
    public void pushSwitchFlipsAndStopsOrResumesPush() throws Exception {
        HomeMainAcitivity home = meTab();
        Button button = home.findViewById(R.id.kaiguanNum);
        // The switch starts drawn from tuion. Each click swaps the drawable, flips ispushclose
        // between true and false, and stops or resumes push, as seen through
        // JPushInterface.stopped.
        assertEquals(R.drawable.tuion, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.drawable.tuioff, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals("true", UrlVO.getShareData("ispushclose", home));
        assertTrue(JPushInterface.stopped);
        button.performClick();
        assertEquals(R.drawable.tuion, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals("false", UrlVO.getShareData("ispushclose", home));
        assertFalse(JPushInterface.stopped);
    }

    @Test
    public void clearCacheShowsSizeAndDeletesFiles() throws Exception {
        File cached = new File(app.getCacheDir(), "img/cached.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 KiB of zeros, which the Me tab shows as 1.5M.
            out.write(new byte[1536 * 1024]);
        }
        HomeMainAcitivity home = meTab();
        assertEquals("1.5M", text(home, R.id.huancunNum));
        click(home, R.id.qinglicontent);
        assertEquals("当前缓存1.5M，是否清理？", popupText());
        popupView(R.id.alertsureBtn).performClick();
        // The cache directory is empty afterwards, its img folder included, and the label reads
        // 0M.
        assertEquals(0, app.getCacheDir().listFiles().length);
        assertEquals("0M", text(home, R.id.huancunNum));
    }

    @Test
    public void checkVersionOffersNewerVersionElseSaysLatest() throws Exception {
        // A server version of 2 makes the check offer an update.
        server.setVersion(2);
        HomeMainAcitivity home = meTab();
        // Clicks until the popup appears, since the version reply comes back asynchronously.
        waitFor(() -> {
            click(home, R.id.jianchaText);
            return "发现新版本,是否更新".equals(popupText());
        });
        assertEquals("更新", ((Button) popupView(R.id.alertsureBtn)).getText().toString());
        popupView(R.id.alertsureBtn).performClick();
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.demouser.purifier", viewed(home).getDataString());

        server.setVersion(1);
        // Clears earlier toasts so only a toast from the new check can end the wait.
        ShadowToast.reset();
        home.findViewById(R.id.tab_aci).performClick();
        home.findViewById(R.id.tab_friend).performClick();
        waitFor(() -> {
            click(home, R.id.jianchaText);
            return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void rateOpensMarketOrInstallPopupAndAboutOpensCompanyPage() throws Exception {
        HomeMainAcitivity home = meTab();
        // Without the market package installed, rating shows a popup offering to install it, and
        // its button opens a download page.
        click(home, R.id.haopingText);
        assertEquals("没有安装应用宝,请去安装", popupText());
        assertEquals("安装", ((Button) popupView(R.id.alertsureBtn)).getText().toString());
        popupView(R.id.alertsureBtn).performClick();
        assertEquals("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.android.qqdownloader",
                viewed(home).getDataString());

        PackageInfo market = new PackageInfo();
        market.packageName = "com.tencent.android.qqdownloader";
        // Once a package of that name is installed, rating opens a market intent aimed at it.
        shadowOf(app.getPackageManager()).installPackage(market);
        click(home, R.id.haopingText);
        Intent rate = viewed(home);
        assertEquals("market://details?id=com.example.demouser.purifier", rate.getDataString());
        assertEquals("com.tencent.android.qqdownloader", rate.getPackage());

        // The about text opens an about page.
        click(home, R.id.guanyuText);
        assertEquals("http://www.purifier-maker.example/chn/about.asp#aboutShow3", viewed(home).getDataString());
    }
}
