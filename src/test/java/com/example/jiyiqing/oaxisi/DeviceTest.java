/*
 * Runs the device and sensor screens against the stub server: the device list, adding devices
 * through BindingActivity and ScanActivity, binding sensors to a device with a note, deleting by
 * long press, and the sensor list that opens charts. Rows are read by forcing a layout, popups
 * through AppTestBase's popup helpers, and server state by asking it directly for an id's record.
 * Activity results are carried by hand with receiveResult, from the intent each screen started to
 * the screen that started it. Lists fill from worker threads, so checks on them go through
 * waitFor.
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.Timepicker.ArrayWheelAdapter;
import com.example.jiyiqing.oaxisi.Timepicker.WheelView;
import com.example.jiyiqing.oaxisi.activitypackage.BindingActivity;
import com.example.jiyiqing.oaxisi.activitypackage.DeviceListActivity;
import com.example.jiyiqing.oaxisi.activitypackage.FormDataActivity;
import com.example.jiyiqing.oaxisi.activitypackage.HomeMainAcitivity;
import com.example.jiyiqing.oaxisi.activitypackage.ScanActivity;
import com.example.jiyiqing.oaxisi.activitypackage.SnListActivity;
import com.example.jiyiqing.oaxisi.staticpackage.CustomLengthFilter;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class DeviceTest extends AppTestBase {
    /**
     * getReturnValue pulls one key's value as text out of a JSON reply.
     */
    private final Json json = new Json();

    /** Lays the list out and returns the row at pos. */
    private static View row(ListView list, int pos) {
        // A 750 × 4000 layout is tall enough to hold every row these tests make. getChildAt counts
        // laid-out children, so pos matches the adapter position only while the list sits at its
        // top.
        list.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 750, 4000);
        return list.getChildAt(pos);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on each pass so that a list whose adapter is not set yet gives an
        // empty result; every row read lays the list out again.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Pressing closeBtn submits the id typed into the popup, which the screen then looks up on the
     * server.
     */
    private static void type(String text) {
        ((EditText) popupView(R.id.nameText)).setText(text);
        popupView(R.id.closeBtn).performClick();
    }

    /**
     * Returns the latest popup's view, whether or not it is still showing.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Sends a down event at y 300 and a move by dy, with no up event. A negative dy drags upward.
     */
    private static void drag(View wheel, int dy) {
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
    }

    /** The server's record of an id, as ScanActivity hands it back. */
    private String record(String id) throws Exception {
        UrLClient client = new UrLClient();
        // Uses the cookies that login stored. The first element of "data" is returned as JSON
        // text, the same form ScanActivity passes back as "infostr".
        client.postsendCookiesData(UrlVO.getdevice_Url, new JSONObject().put("equip_id", new JSONArray().put(id)), app);
        return new JSONObject(client.getInput()).getJSONArray("data").get(0).toString();
    }

    private void longPressDelete(ListView list, int pos) {
        // Calls the listener directly, with the row view and pos as both position and id, then
        // presses the delete button in the popup it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
        popupView(R.id.devivedeletebtn).performClick();
    }

    @Test
    public void myDevicesAddThroughScanAndDeleteWithSensors() throws Exception {
        login();
        // The stored id is preset so the test can check that a delete resets it to "false".
        UrlVO.saveShareData("nowsndevice", "S2001", app);
        HomeMainAcitivity home = launch(HomeMainAcitivity.class);
        home.findViewById(R.id.mydeviceText).performClick();
        DeviceListActivity devices = next(home, DeviceListActivity.class);
        ListView list = devices.findViewById(R.id.deviceList);
        waitFor(() -> texts(list, R.id.onedevicenameTxt).equals(List.of("空气净化器A")));

        devices.findViewById(R.id.addBtn).performClick();
        IntentForResult add = shadowOf(devices).getNextStartedActivityForResult();
        // Robolectric does not run the started activity, so the test launches it from the recorded
        // intent and later delivers its result by hand.
        BindingActivity binding = launch(BindingActivity.class, add.intent);
        row(binding.findViewById(R.id.advicelist), 0).findViewById(R.id.devicescanbtn).performClick();
        IntentForResult scanned = shadowOf(binding).getNextStartedActivityForResult();
        ScanActivity scan = launch(ScanActivity.class, scanned.intent);
        // ScanTest.show feeds in the code as if it had been scanned; the scan screen finishes with
        // the server's record as its result.
        ScanTest.show(scan, "E1002");
        waitFor(scan::isFinishing);
        shadowOf(binding).receiveResult(scanned.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        waitFor(() -> text(row(binding.findViewById(R.id.advicelist), 0), R.id.binddeviceTxt).equals("E1002"));
        binding.findViewById(R.id.nextbtn).performClick();
        // Pressing nextbtn gives binding its result, and passing that to the device list makes it
        // reload with the second device.
        shadowOf(devices).receiveResult(add.intent, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
        waitFor(() -> texts(list, R.id.onedevicenameTxt).equals(List.of("空气净化器A", "空气净化器B")));

        longPressDelete(list, 0);
        waitFor(() -> texts(list, R.id.onedevicenameTxt).equals(List.of("空气净化器B")));
        assertEquals("删除设备成功", ShadowToast.getTextOfLatestToast());
        // Deleting a device resets the stored id, and the server then reports no sensors for the
        // user.
        assertEquals("false", UrlVO.getShareData("nowsndevice", app));
        UrLClient client = new UrLClient();
        client.getSendCookiesData(UrlVO.getperdevice_Url + "?type=sensor", app);
        assertEquals("[]", json.getReturnValue(client.getInput(), "data"));
    }

    @Test
    public void bindingTypedDeviceAndSensorWithNote() throws Exception {
        login();
        // Empty device id and name with type "newlogin" open binding with one blank row.
        BindingActivity binding = launch(BindingActivity.class, new Intent(app, BindingActivity.class)
                .putExtra("deviceid", "").putExtra("devicename", "").putExtra("type", "newlogin"));
        ListView rows = binding.findViewById(R.id.advicelist);
        row(rows, 0).findViewById(R.id.devicewritebtn).performClick();
        type("E404");
        // An unknown id only raises a toast, so the same row can be filled on the next try.
        waitFor(() -> "查无此设备或传感器".equals(ShadowToast.getTextOfLatestToast()));
        row(rows, 0).findViewById(R.id.devicewritebtn).performClick();
        type("E1002");
        waitFor(() -> text(row(rows, 0), R.id.binddeviceTxt).equals("E1002"));
        // The add button appends a row and hides itself on the row above.
        row(rows, 0).findViewById(R.id.adddevicebtn).performClick();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.adddevicebtn).getVisibility());

        row(rows, 0).findViewById(R.id.snwritebtn).performClick();
        type("S2002");
        // The sensor popup fills in from the server, and its device field starts at the row's
        // device.
        waitFor(() -> "SN-S2002".equals(text(popup(), R.id.snValueText)));
        View info = popup();
        assertEquals("2016-06", text(info, R.id.productionDataValueText));
        assertEquals("E1002", text(info, R.id.deviceListText));
        info.findViewById(R.id.deviceListText).performClick();
        // Dragging up picks the empty wheel entry; confirming it leaves no device, so binding is
        // refused until a device is picked back and a note is typed.
        drag(popupView(R.id.tabselectwheel), -100);
        assertEquals("", text(popup(), R.id.suretabTxt));
        popupView(R.id.suretabbt).performClick();
        info.findViewById(R.id.doBindingBtn).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.deviceListText).performClick();
        drag(popupView(R.id.tabselectwheel), 100);
        assertEquals("E1002", text(popup(), R.id.suretabTxt));
        popupView(R.id.suretabbt).performClick();
        info.findViewById(R.id.doBindingBtn).performClick();
        assertEquals("请输入设备备注名称", ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.noteValueText)).setText("卧室");
        info.findViewById(R.id.doBindingBtn).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup sensors = row(rows, 0).findViewById(R.id.bindsnback);
        assertEquals("卧室", text(sensors.getChildAt(0), R.id.addsnTxt));
        // The server now lists the sensor under the device and keeps the note on the sensor's
        // record.
        assertEquals("[\"S2002\"]", json.getReturnValue(record("E1002"), "_equipfk"));
        assertEquals("卧室", json.getReturnValue(record("S2002"), "ps"));
        ((ViewGroup) row(rows, 1).findViewById(R.id.bindsnback)).getChildAt(0).findViewById(R.id.snaddbtn).performClick();
        assertEquals("", text(((ViewGroup) row(rows, 1).findViewById(R.id.bindsnback)).getChildAt(0), R.id.addsnTxt));
        assertEquals("卧室", text(sensors.getChildAt(0), R.id.addsnTxt));

        row(rows, 0).findViewById(R.id.snscanbtn).performClick();
        IntentForResult scan = shadowOf(binding).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan intent carries the row's device, and the record handed back opens the popup
        // with both fields filled.
        assertEquals("E1002", scan.intent.getStringExtra("nowdevice"));
        shadowOf(binding).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("infostr", record("S2003")).putExtra("nowdevice", "E1002"));
        assertEquals("SN-S2003", text(popup(), R.id.snValueText));
        assertEquals("E1002", text(popup(), R.id.deviceListText));

        binding.findViewById(R.id.nextbtn).performClick();
        // nextbtn ends the flow by starting the home screen.
        next(binding, HomeMainAcitivity.class);
    }

    @Test
    public void deviceSensorsAddDeleteAndCharts() throws Exception {
        login();
        UrlVO.saveShareData("nowsndevice", "S2001", app);
        DeviceListActivity devices = launch(DeviceListActivity.class);
        ListView list = devices.findViewById(R.id.deviceList);
        waitFor(() -> texts(list, R.id.onedevicenameTxt).size() == 1);
        // Clicking a device opens SnListActivity for it.
        shadowOf(list).performItemClick(0);
        SnListActivity sn = next(devices, SnListActivity.class);
        ListView rows = sn.findViewById(R.id.snlist);
        waitFor(() -> texts(rows, R.id.snlistText).equals(List.of("传感器：客厅")));

        longPressDelete(rows, 0);
        waitFor(() -> texts(rows, R.id.snlistText).isEmpty());
        assertEquals("删除传感器成功", ShadowToast.getTextOfLatestToast());
        assertEquals("false", UrlVO.getShareData("nowsndevice", app));
        // Deleting a sensor clears its note on the server and resets the stored id.
        assertEquals("", json.getReturnValue(record("S2001"), "ps"));

        sn.findViewById(R.id.addBtn).performClick();
        IntentForResult scan = shadowOf(sn).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A scanned device record is turned away with a popup message; a sensor record opens the
        // bind popup for the current device, E1001.
        shadowOf(sn).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("infostr", record("E1002")));
        assertEquals("请至设备界面添加设备", popupText());
        sn.findViewById(R.id.addBtn).performClick();
        scan = shadowOf(sn).getNextStartedActivityForResult();
        shadowOf(sn).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("infostr", record("S2002")));
        assertEquals("S2002", text(popup(), R.id.snValueText));
        assertEquals("E1001", text(popup(), R.id.deviceListText));
        ((EditText) popupView(R.id.noteValueText)).setText("书房");
        popupView(R.id.doBindingBtn).performClick();
        waitFor(() -> texts(rows, R.id.snlistText).equals(List.of("传感器：书房")));

        // Clicking a sensor opens FormDataActivity with the sensor's id and type "inroom".
        shadowOf(rows).performItemClick(0);
        Intent chart = shadowOf(sn).getNextStartedActivity();
        assertEquals(FormDataActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("S2002", chart.getStringExtra("id"));
        assertEquals("inroom", chart.getStringExtra("type"));
    }

    @Test
    public void noteLengthFilterAndWheelDrag() {
        EditText note = new EditText(app);
        // These results show the limit counting a Chinese character as 2 and an ASCII character as
        // 1. Eleven Chinese characters are cut to 10, or 20 units. "ab" plus nine characters makes
        // 2 + 18 = 20, so "c" is refused. Replacing "ab" frees only 2 units, so only the first
        // character of "十百" is kept.
        note.setFilters(new InputFilter[] {new CustomLengthFilter(20)});
        note.setText("一二三四五六七八九十百");
        assertEquals("一二三四五六七八九十", note.getText().toString());
        note.setText("ab一二三四五六七八九十");
        assertEquals("ab一二三四五六七八九", note.getText().toString());
        note.getText().append("c");
        assertEquals("ab一二三四五六七八九", note.getText().toString());
        note.getText().replace(0, 2, "十百");
        assertEquals("十一二三四五六七八九", note.getText().toString());

        WheelView wheel = new WheelView(app);
        wheel.TEXT_SIZE = 48;
        wheel.setAdapter(new ArrayWheelAdapter<>(new String[] {"A", "B", "C"}));
        List<String> changes = new ArrayList<>();
        // The listener records each step of the wheel's index as old>new. Upward drags move the
        // index forward, and a downward drag moves it back.
        wheel.addChangingListener((w, from, to) -> changes.add(from + ">" + to));
        drag(wheel, -250);
        drag(wheel, -500);
        drag(wheel, 100);
        assertEquals(List.of("0>1", "1>2", "2>1"), changes);
    }
}
