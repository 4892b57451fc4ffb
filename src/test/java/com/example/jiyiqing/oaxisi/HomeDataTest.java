/*
 * Drives the logged-in home screen and the chart screen it opens, checking the texts and chart
 * values the activities build from the server's replies. Each test logs in, launches an activity
 * and then polls with waitFor until an adapter appears, since the data arrives asynchronously. The
 * static helpers read a row's texts straight from the adapter, without layout. Chart checks
 * compare against one twelve-point wave scaled by a base and a step, so each series and its scale
 * labels follow from two numbers.
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.activitypackage.ChangeSnListActivity;
import com.example.jiyiqing.oaxisi.activitypackage.CityActivity;
import com.example.jiyiqing.oaxisi.activitypackage.DeviceListActivity;
import com.example.jiyiqing.oaxisi.activitypackage.FormDataActivity;
import com.example.jiyiqing.oaxisi.activitypackage.Fragment_Data;
import com.example.jiyiqing.oaxisi.activitypackage.Fragment_Me;
import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.StubServer;

public class HomeDataTest extends AppTestBase {
    /**
     * Offsets of the twelve hourly points, oldest first; a series is base + step × offset. With
     * base 48 and step 3 the values are 48, 51, 54, 57, 54, 51, 48, 45, 42, 45, 48, 51, peaking at
     * 57.
     */
    private static final int[] WAVE = {0, 1, 2, 3, 2, 1, 0, -1, -2, -1, 0, 1};

    /**
     * Reads a TextView's text inside a row or other view; a missing id gives a
     * NullPointerException on getText, and a view of another kind gives a ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a list or grid as "first|second" texts, read through its adapter. */
    static String rows(AdapterView<?> list, int first, int second) {
        // Asks the adapter for each row with no recycled view, so rows are built fresh even when
        // the list has not been laid out. The two texts of a row are joined by a space and rows by
        // a comma and space, as in the single sensor row checked below.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i == 0 ? "" : ", ").append(text(row, first)).append(' ').append(text(row, second));
        }
        return out.toString();
    }

    /**
     * A null intent launches the activity with its default intent. Returns only once both the city
     * grid and the sensor list have adapters, which the activity sets when its data has loaded;
     * asserting earlier would see empty views.
     */
    static HomeMainAcitivity home(Intent intent) {
        HomeMainAcitivity home = intent == null ? launch(HomeMainAcitivity.class) : launch(HomeMainAcitivity.class, intent);
        AdapterView<?> grid = home.findViewById(R.id.cityairGrid);
        AdapterView<?> sensors = home.findViewById(R.id.sensorList);
        waitFor(() -> grid.getAdapter() != null && sensors.getAdapter() != null);
        return home;
    }

    /**
     * Waits for the chart list's adapter, then requires exactly five chart rows.
     */
    private static ListView charts(FormDataActivity form) {
        ListView list = form.findViewById(R.id.formDataList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        return list;
    }

    /** One chart row: its label and unit, the twelve hourly values oldest first with twelve hour labels, and its top, middle and bottom scale labels. */
    private static void assertChart(ListView list, int row, String label, double base, double step, boolean whole, String scale) {
        // Builds the row fresh from the adapter; the label is the title and unit texts joined by a
        // space, and the chart must carry twelve x labels and twelve y values.
        View view = list.getAdapter().getView(row, null, list);
        assertEquals(label, text(view, R.id.pm25Text) + " " + text(view, R.id.unitText));
        assertEquals(label, 12, ((LineChart) view.findViewById(R.id.mychart)).getData().getXVals().size());
        List<? extends Entry> values = ((LineChart) view.findViewById(R.id.mychart)).getData().getDataSets().get(0).getYVals();
        assertEquals(12, values.size());
        for (int i = 0; i < 12; i++) {
            // Expected point i. With whole set it is rounded by Math.round, so base 22.5 and step
            // 0.5 expect 23 at i = 0 and 24 at i = 3; otherwise the exact value must match within
            // 0.001.
            double v = base + step * WAVE[i];
            assertEquals(label + " " + i, whole ? Math.round(v) : v, values.get(i).getVal(), 0.001);
        }
        // In every case below the top label is the series maximum at the shown precision and the
        // middle is half of it rounded, e.g. 57 gives 29 and 75 gives 38.
        assertEquals(label, scale, text(view, R.id.formtxt1) + " " + text(view, R.id.formtxt3) + " " + text(view, R.id.formtxt5));
    }

    /**
     * Checks the city name, the five city readings in grid order and the single sensor row, that
     * the my-devices text starts DeviceListActivity, and that the tabs swap fragments: the one
     * tagged "1" shows while "0" is detached, and back again.
     */
    @Test
    public void homeShowsCityAirAndSensorsAndSwitchesTabs() throws Exception {
        login();
        HomeMainAcitivity home = home(null);
        assertEquals("上海市", text(home, R.id.cityNameText));
        assertEquals("温度 25, 湿度 67, PM2.5 51, PM10 76, AQI 69",
                rows(home.findViewById(R.id.cityairGrid), R.id.cityairtitleTxt, R.id.cityairTxt));
        assertEquals("客厅 传感器", rows(home.findViewById(R.id.sensorList), R.id.onedevicenameTxt, R.id.onedeviceTxt));

        home.findViewById(R.id.mydeviceText).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        FragmentManager fm = home.getSupportFragmentManager();
        home.findViewById(R.id.tab_friend).performClick();
        // Idles the main looper so the fragment transaction started by the tab click runs before
        // the fragment manager is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("1") instanceof Fragment_Me && fm.findFragmentByTag("1").isVisible());
        assertTrue(fm.findFragmentByTag("0").isDetached());
        home.findViewById(R.id.tab_aci).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("0") instanceof Fragment_Data && fm.findFragmentByTag("0").isVisible());
        assertTrue(fm.findFragmentByTag("1").isDetached());
    }

    /**
     * Clicking grid item 2, the PM2.5 reading in the order above, opens FormDataActivity for the
     * city. Its five rows are checked against the wave, and picking another city through
     * CityActivity reloads them.
     */
    @Test
    public void cityGridOpensTwelveHourChartsOfTheCity() throws Exception {
        login();
        HomeMainAcitivity home = home(null);
        shadowOf((AdapterView<?>) home.findViewById(R.id.cityairGrid)).performItemClick(2);
        FormDataActivity form = next(home, FormDataActivity.class);
        assertEquals("上海市", text(form, R.id.cityText));
        ListView list = charts(form);
        // pm2.5 peaks at 48 + 3 × 3 = 57, so the scale reads 57, 29 and 0; the other rows follow
        // the same rule with their own base and step.
        assertChart(list, 0, "pm2.5 小时浓度变化 单位：ug/m3", 48, 3, true, "57 29 0");
        assertChart(list, 1, "温度 小时浓度变化 单位：℃", 24, 1, true, "27 14 0");
        assertChart(list, 2, "PM10 小时浓度变化 单位：ug/m3", 72, 4, true, "84 42 0");
        assertChart(list, 3, "湿度 小时浓度变化 单位：%", 65, 2, true, "71 36 0");
        assertChart(list, 4, "AQI 小时浓度变化 单位：", 66, 3, true, "75 38 0");

        form.findViewById(R.id.changeCityText).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CityActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened for a result, with intype "change".
        assertEquals("change", pick.intent.getStringExtra("intype"));
        // Keeps the current adapter so the wait below can tell, by identity, when a new adapter
        // has been set for the picked city.
        Object shanghai = list.getAdapter();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("province", "浙江省").putExtra("city", "杭州市"));
        waitFor(() -> list.getAdapter() != shanghai);
        // The picked city's pm2.5 peaks at 41 + 3 × 3 = 50, giving 50, 25 and 0.
        assertChart(list, 0, "pm2.5 小时浓度变化 单位：ug/m3", 41, 3, true, "50 25 0");
    }

    /**
     * Removes the value from every humidity reading the server holds for the city before the chart
     * screen loads, so that row gets no points while temperature stays as before.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void cityReadingsWithoutValueAreLeftOutOfTheCharts() throws Exception {
        login();
        // Reaches the server's private map of city readings by reflection. The JSON objects are
        // edited in place, and the replies built afterwards are expected to reflect the change.
        Field field = StubServer.class.getDeclaredField("cityReadings");
        field.setAccessible(true);
        JSONArray readings = ((Map<String, JSONArray>) field.get(server)).get("上海");
        for (int i = 0; i < readings.length(); i++) {
            if (readings.getJSONObject(i).getString("data_type").equals("hum")) {
                readings.getJSONObject(i).remove("value");
            }
        }
        // Launches the chart screen directly with a title, an empty id and type city, without
        // going through the home screen.
        ListView list = charts(launch(FormDataActivity.class, new Intent(app, FormDataActivity.class)
                .putExtra("title", "上海市").putExtra("id", "").putExtra("type", "city")));
        assertChart(list, 1, "温度 小时浓度变化 单位：℃", 24, 1, true, "27 14 0");
        View humidity = list.getAdapter().getView(3, null, list);
        // With no usable humidity points the chart's data set is empty and all three scale labels
        // read 0.
        assertEquals(0, ((LineChart) humidity.findViewById(R.id.mychart)).getData().getDataSets().get(0).getYVals().size());
        assertEquals("0 0 0", text(humidity, R.id.formtxt1) + " " + text(humidity, R.id.formtxt3) + " " + text(humidity, R.id.formtxt5));
    }

    /**
     * Clicking the first sensor row stores its id under nowsndevice and opens its room charts.
     * After a second sensor is bound, the change list offers both, and picking the second stores
     * it and returns to the home screen.
     */
    @Test
    public void sensorRowOpensRoomChartsAndChangeListPicksAnotherSensor() throws Exception {
        login();
        HomeMainAcitivity home = home(null);
        shadowOf((AdapterView<?>) home.findViewById(R.id.sensorList)).performItemClick(0);
        assertEquals("S2001", UrlVO.getShareData("nowsndevice", app));
        FormDataActivity form = next(home, FormDataActivity.class);
        assertEquals("客厅", text(form, R.id.cityText));
        ListView list = charts(form);
        // Fractional series such as pm2.5 are compared unrounded: 35.2 + 1.5 × 3 = 39.7 at the
        // peak, while the scale shows 40 and 20. TVOC peaks at 0.41 and scales as 0.4 and 0.2.
        assertChart(list, 0, "pm2.5 小时浓度变化 单位：ug/m3", 35.2, 1.5, false, "40 20 0");
        assertChart(list, 1, "温度 小时浓度变化 单位：℃", 22.5, 0.5, true, "24 12 0");
        assertChart(list, 2, "TVOC 小时浓度变化 单位：mg/m3", 0.35, 0.02, false, "0.4 0.2 0");
        assertChart(list, 3, "湿度 小时浓度变化 单位：%", 55, 1, true, "58 29 0");
        assertChart(list, 4, "CO2 小时浓度变化 单位：PPM", 450, 10, false, "480 240 0");

        // Binds S2002 to the logged-in account through the client with the session cookies before
        // the change list loads, so that list holds two sensors.
        new UrLClient().postsendCookiesData(UrlVO.binddevice_Url, new JSONObject("{\"equip_id\":[\"S2002\"]}"), app);
        form.findViewById(R.id.changeCityText).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // Launches the picker from the intent the chart screen sent for a result.
        Activity change = launch(ChangeSnListActivity.class, pick.intent);
        ListView sensors = change.findViewById(R.id.changesnlist);
        waitFor(() -> sensors.getAdapter() != null);
        assertEquals(2, sensors.getAdapter().getCount());
        assertEquals("客厅", text(sensors.getAdapter().getView(0, null, sensors), R.id.snlistText));
        shadowOf(sensors).performItemClick(1);
        assertEquals("S2002", UrlVO.getShareData("nowsndevice", app));
        // Picking a sensor starts HomeMainAcitivity and finishes the picker.
        Intent back = shadowOf(change).getNextStartedActivity();
        assertEquals(HomeMainAcitivity.class.getName(), back.getComponent().getClassName());
        assertTrue(change.isFinishing());
    }
}
