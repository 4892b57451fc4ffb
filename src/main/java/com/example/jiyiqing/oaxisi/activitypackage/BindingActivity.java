/*
 * Builds a list of devices, each with its sensors, and registers equipment ids with the server.
 * Ids come from ScanActivity results or from the typed-id popup, which looks the id up through
 * getinfo. A sensor result opens DeviceInfoPopWindows. Any other result is bound at once through
 * senduserbind. The sensor popup chains three posts: bindsntoper, then bindsntodevice, then
 * setnotetosn. Each request runs on a new thread and reports to a Handler, which edits bindlist on
 * the main thread and refreshes BindAdapter; the steps share snstr, devicestr, nownum, tabid and
 * the static snidarr.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.Timepicker.ArrayWheelAdapter;
import com.example.jiyiqing.oaxisi.Timepicker.OnWheelChangedListener;
import com.example.jiyiqing.oaxisi.Timepicker.WheelView;
import com.example.jiyiqing.oaxisi.listalladapterpackage.BindAdapter;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.CustomLengthFilter;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定页面
 */
public class BindingActivity extends Activity implements BindAdapter.Callback {
    /**
     * Besides opening the scanner, this button takes focus back in click() and is the anchor of
     * the sensor popup.
     */
    private Button scanBtn;
    /**
     * Besides cancelling the screen, this button anchors the warning popups and the typed-id
     * popup.
     */
    private Button backBtn;
    private Button nextBtn;//下一步按钮
    private ListView advicelist;
    /**
     * Rows shown by BindAdapter, one per device; each map holds devicename, deviceid, snname (a
     * JSONArray of sensor names, or "" on a row appended after a device bind), isadd ("true" marks
     * the row offered the add-device action) and snnum, a count kept as a string.
     */
    private ArrayList<HashMap<String, Object>> bindlist;
    private BindAdapter adapter;
    /**
     * Before a new warning is shown, the one held here is dismissed, so at most one stays open;
     * devicepop and writepop follow the same rule.
     */
    private WarnPopWindow alertpop;
    /**
     * Rebuilt by every getinfo thread as the one-element "equip_id" array of the lookup body.
     */
    private JSONArray jsonarr;
    /**
     * JSON text of the last device item looked up or scanned; senduserbind reads its equipment_id,
     * and binddeviceHandle reads its equipment_id and equipment_name.
     */
    private String devicestr;
    /**
     * Filled on the senduserbind thread; it stays empty when equipment_id cannot be read from
     * devicestr.
     */
    private JSONArray devicearr;
    private String snliststr;//所有传感器字符串
    /**
     * Taken from the intent; empty means a new binding, which starts with one blank row and lets
     * the sensor popup choose its device with the wheel.
     */
    private String deviceid;//设备编号 新增：""
    private String devicename;
    /**
     * JSON text of the sensor being bound; the popup reads serial_id, manufacture_date,
     * equipment_id and ps from it.
     */
    private String snstr;//传感器字符串
    /**
     * Helper that reads single keys and "data" arrays out of reply strings; every handler and
     * request body uses it.
     */
    private Json jsonGet = new Json();
    /**
     * Row index that a successful sensor bind updates; snscanbtn, snwritebtn and snaddbtn set it,
     * and so does the device wheel in TabPopupWindows.
     */
    private int nownum = 0;//当前暂存的位置
    /**
     * Row index parsed from the tag of the clicked row button.
     */
    private int tag;
    /**
     * Device id shown in the sensor popup on a new binding; snwritebtn copies it from the row, and
     * a scan result sets it from the "nowdevice" extra.
     */
    private String nowdevicestr;//当前设备id
    private DeviceInfoPopWindows devicepop;
    private WirtePopWindow writepop;
    /**
     * Only scanBtn checks this flag, so a second tap before the scan returns opens no second
     * scanner; onActivityResult clears it.
     */
    private boolean isopen = false;
    /**
     * nextBtn compares it to "newlogin" to choose between the home screen and returning a result.
     */
    private String type;//是否为新登录 newlogin
    private String nowdevice;//当前设备

    /**
     * Static, so the value outlives one instance; onCreate replaces it unless parsing snliststr
     * fails, in which case the previous array stays.
     */
    public static JSONArray snidarr = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_binding);
        MyApplication.addActivity(this);
        Intent i = getIntent();
        deviceid = i.getStringExtra("deviceid");
        devicename = i.getStringExtra("devicename");
        type = i.getStringExtra("type");
        // A non-empty id means an existing device is edited, and its sensors come in as the JSON
        // text extra "snliststr".
        if (!deviceid.equals("")) {
            snliststr = i.getStringExtra("snliststr");
            try {
                snidarr = new JSONArray(snliststr);
            } catch (Exception e) {
            }
        } else {
            snidarr = new JSONArray();
        }
        // init must come after the extras are read, because initlist builds the first row from
        // deviceid, devicename and snidarr.
        init();
    }

    private void init() {
        scanBtn = (Button) findViewById(R.id.scanBtn);
        StaticData.buttonnowscale(scanBtn, 120, 88);
        scanBtn.setOnClickListener(new scanBtnOnClick());

        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());

        nextBtn = (Button) findViewById(R.id.nextbtn);
        StaticData.buttonnowscale(nextBtn, 710, 100);
        nextBtn.setOnClickListener(new nextBtnOnClick());

        advicelist = (ListView) findViewById(R.id.advicelist);

        // Runs last because the adapter is set on advicelist, found just above.
        initlist();
    }

    //下一步按钮
    public class nextBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // On a new login the home screen opens and this one stays in the back stack; otherwise
            // RESULT_OK goes to the caller and the screen closes.
            if (type.equals("newlogin")) {
                Intent intent = new Intent(BindingActivity.this, HomeMainAcitivity.class);
                startActivity(intent);
            } else {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    //扫一扫页面
    public class scanBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isopen) {
                isopen = true;
                Intent intent = new Intent(BindingActivity.this, ScanActivity.class);
                // Request code 1 is used by every scanner launch in this class, so
                // onActivityResult handles them all alike.
                startActivityForResult(intent, 1);
            }
        }
    }

    public class backBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
        }

    }

    //点击事件的监听器
    @Override
    public void click(View v) {
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(BindingActivity.this.getWindow().getDecorView().getWindowToken(),
                    0);
        }
        // Moving focus to scanBtn takes it away from any field in the list rows.
        scanBtn.requestFocus();
        switch (v.getId()) {
            case R.id.adddevicebtn://新增设备按钮
                // Example: a single row A with isadd "true" becomes "false", and a blank row B
                // with isadd "true" and snnum "1" is appended, giving two rows.
                tag = Integer.valueOf(v.getTag().toString());
                HashMap<String, Object> oldbind = bindlist.get(tag);
                oldbind.put("isadd", "false");
                bindlist.set(tag, oldbind);
                HashMap<String, Object> newbind = new HashMap<String, Object>();
                newbind.put("devicename", "");
                newbind.put("deviceid", "");
                newbind.put("snname", new JSONArray());
                newbind.put("isadd", "true");
                newbind.put("snnum", "1");
                bindlist.add(newbind);
                adapter.setmoredata(bindlist);
                break;
            case R.id.devicewritebtn://输入编号按钮
                if (writepop != null) {
                    writepop.dismiss();
                }
                // The title is the only difference from the sensor case; after lookup, the reply's
                // equipment_type decides whether a device is bound or the sensor popup opens.
                writepop = new WirtePopWindow(BindingActivity.this, backBtn, "请输入设备号");
                break;
            case R.id.devicescanbtn://扫码绑定
                Intent intent1 = new Intent(BindingActivity.this, ScanActivity.class);
                // An empty "nowdevice" extra marks a device scan; the row scan below passes the
                // row's id instead.
                intent1.putExtra("nowdevice", "");
                startActivityForResult(intent1, 1);
                break;
            case R.id.snscanbtn://扫一扫按钮
                tag = Integer.valueOf(v.getTag().toString());
                nownum = tag;
                HashMap<String, Object> nowdevice = bindlist.get(tag);
                Intent intent = new Intent(BindingActivity.this, ScanActivity.class);
                // onActivityResult reads a "nowdevice" extra from the result into nowdevicestr,
                // which the sensor popup then shows.
                intent.putExtra("nowdevice", nowdevice.get("deviceid").toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.snwritebtn:
                tag = Integer.valueOf(v.getTag().toString());
                nownum = tag;
                // Saved before the popup opens so that the later sensor popup shows this row's
                // device.
                nowdevicestr = bindlist.get(tag).get("deviceid").toString();
                if (writepop != null) {
                    writepop.dismiss();
                }
                writepop = new WirtePopWindow(BindingActivity.this, backBtn, "请输入传感器号");
                break;
            case R.id.snaddbtn:
                tag = Integer.valueOf(v.getTag().toString());
                nownum = tag;
                HashMap<String, Object> addbind = bindlist.get(tag);
                // The extra sensor slot is an empty string appended to a copy of this row's own
                // list, which snidarr then holds, as the note handler does.
                snidarr = new JSONArray();
                try {
                    snidarr = new JSONArray(addbind.get("snname").toString());
                } catch (Exception e) {
                }
                snidarr.put("");
                // Example: snnum "2" becomes "3", and the copied snname gains one "" entry.
                addbind.put("snnum", String.valueOf(Integer.valueOf(addbind.get("snnum").toString()) + 1));
                addbind.put("snname", snidarr);
                bindlist.set(tag, addbind);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Builds bindlist with exactly one row and attaches a new BindAdapter; clearing an earlier
     * list first also empties any list the old adapter still holds.
     */
    private void initlist() {
        if (bindlist != null) {
            bindlist.clear();
        }
        bindlist = new ArrayList<HashMap<String, Object>>();
        if (deviceid.equals("")) {
            HashMap<String, Object> newbind = new HashMap<String, Object>();
            newbind.put("devicename", "");
            newbind.put("deviceid", "");
            // The new row holds the same JSONArray object as the static snidarr.
            newbind.put("snname", snidarr);
            newbind.put("isadd", "true");
            newbind.put("snnum", "1");
            bindlist.add(newbind);
        } else {
            HashMap<String, Object> newbind = new HashMap<String, Object>();
            newbind.put("devicename", devicename);
            newbind.put("deviceid", deviceid);
            newbind.put("snname", snidarr);
            newbind.put("isadd", "false");
            // Example: an existing device with 2 sensors gets snnum "3".
            newbind.put("snnum", String.valueOf(snidarr.length() + 1));
            bindlist.add(newbind);
        }
        // Passing this as the Callback routes the row buttons' taps into click().
        adapter = new BindAdapter(BindingActivity.this, bindlist, BindingActivity.this);
        advicelist.setAdapter(adapter);
    }

    @SuppressLint("HandlerLeak")
    Handler deviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    // urlclient is the client of the request that sent this message.
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    // The server marks success with "success" equal to "1"; otherwise its "code"
                    // is turned into a message by ErrorReport.
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        ArrayList<String> dataarr = new ArrayList<String>();
                        dataarr = jsonGet.getJSONnokeytitle(dataarr, httpstr, "data");
                        // An empty "data" array means the id is unknown, so only a toast is shown.
                        if (dataarr.size() == 0) {
                            Toast.makeText(BindingActivity.this, "查无此设备或传感器", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Only the first item of "data" is used; its equipment_type picks the
                        // sensor or the device path.
                        if (jsonGet.getReturnValue(dataarr.get(0), "equipment_type").equals("sensor")) {
                            snstr = dataarr.get(0);
                            if (devicepop != null) {
                                devicepop.dismiss();
                            }
                            // The popup reads snstr and nowdevicestr in its constructor, so both
                            // must be set before it is created.
                            devicepop = new DeviceInfoPopWindows(BindingActivity.this, scanBtn);
                        } else {
                            devicestr = dataarr.get(0);
                            // devicestr is set first because the senduserbind thread reads it.
                            senduserbind(UrlVO.binddevice_Url);
                        }
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(BindingActivity.this, backBtn,
                                ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(BindingActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up one typed id by posting {"equip_id":[id]} with the session cookies; the client goes
     * into msg.obj so the handler can read the reply or the error text.
     */
    private void getinfo(final String url, final String deviceid) {
        new Thread() {
            public void run() {
                // A reply other than "success" is reported like a thrown error, with what 1.
                Message msg = deviceHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    JSONObject jsonall = new JSONObject();
                    jsonarr = new JSONArray();
                    jsonarr.put(deviceid);
                    jsonall.put("equip_id", jsonarr);
                    // "success" means the reply body can be read later through getInput.
                    String sessionstr = urlclient.postsendCookiesData(url, jsonall, BindingActivity.this);
                    if (sessionstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                deviceHandler.sendMessage(msg);
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on any result, including a cancelled scan, so scanBtn works again.
        isopen = false;
        if (requestCode == 1) {
            // Because data is dereferenced only here, a cancelled scan with null data skips it.
            if (resultCode == RESULT_OK) {
                // An empty "infostr" from the scanner is ignored.
                if (data.getStringExtra("infostr").equals("")) {
                    return;
                }
                //传感器id,前端做单独绑定
                if (jsonGet.getReturnValue(data.getStringExtra("infostr"), "equipment_type").equals("sensor")) {
                    snstr = data.getStringExtra("infostr");
                    nowdevicestr = data.getStringExtra("nowdevice");
                    if (devicepop != null) {
                        devicepop.dismiss();
                    }
                    // Anchored to scanBtn, like the popup opened after a typed-id lookup.
                    devicepop = new DeviceInfoPopWindows(BindingActivity.this, scanBtn);
                } else {
                    //设备id 传给后台绑定
                    devicestr = data.getStringExtra("infostr");
                    // A scanned device is bound at once, with no popup, as in deviceHandler.
                    senduserbind(UrlVO.binddevice_Url);
                }
            }
        }
    }

    //绑定设备
    @SuppressLint("HandlerLeak")
    Handler binddeviceHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        //判断是否加空行
                        // The first row with an empty device name is filled in place and the
                        // method returns. A new row is appended only when every row already has a
                        // device.
                        for (int i = 0; i < bindlist.size(); i++) {
                            if (bindlist.get(i).get("devicename").equals("")) {
                                HashMap<String, Object> bindmap = bindlist.get(i);
                                bindmap.put("devicename", jsonGet.getReturnValue(devicestr, "equipment_name"));
                                bindmap.put("deviceid", jsonGet.getReturnValue(devicestr, "equipment_id"));
                                bindlist.set(i, bindmap);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        // Example: rows A and B, both named; B's isadd becomes "false", and C is
                        // appended with isadd "true" and snnum "1".
                        HashMap<String, Object> oldbind = bindlist.get(bindlist.size() - 1);
                        oldbind.put("isadd", "false");
                        bindlist.set(bindlist.size() - 1, oldbind);
                        HashMap<String, Object> bindmap = new HashMap<String, Object>();
                        bindmap.put("devicename", jsonGet.getReturnValue(devicestr, "equipment_name"));
                        bindmap.put("deviceid", jsonGet.getReturnValue(devicestr, "equipment_id"));
                        // A plain "" rather than an array; later handlers that copy snname start a
                        // fresh array when parsing it fails.
                        bindmap.put("snname", "");
                        bindmap.put("isadd", "true");
                        bindmap.put("snnum", "1");
                        bindlist.add(bindmap);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(BindingActivity.this, backBtn,
                                ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(BindingActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the device in devicestr by posting {"equip_id":[equipment_id]}, and reports to
     * binddeviceHandle as 0 or 1.
     */
    private void senduserbind(final String url) {
        new Thread() {
            public void run() {
                Message msg = binddeviceHandle.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    JSONObject jsonall = new JSONObject();
                    try {
                        devicearr = new JSONArray();
                        // If equipment_id cannot be read, the inner catch leaves devicearr empty
                        // and the post still goes out.
                        devicearr.put(jsonGet.getReturnValue(devicestr, "equipment_id"));
                    } catch (Exception e) {
                    }
                    jsonall.put("equip_id", devicearr);
                    String sessionstr = urlclient.postsendCookiesData(url, jsonall, BindingActivity.this);
                    if (sessionstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                binddeviceHandle.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Full-screen popup showing the sensor in snstr and binding it. Bind starts bindsntoper; its
     * handler calls bindsntodevice, and that handler, when a note is present, calls setnotetosn,
     * whose handler adds the note to row nownum.
     */
    public class DeviceInfoPopWindows extends PopupWindow {
        /**
         * Set by bindsntoper and sent again by bindsntodevice as "binding_equip_id", so that step
         * must follow bindsntoper.
         */
        private JSONArray snnamearr;
        private LinearLayout devicePWBg;
        private TextView snKeyText;
        private TextView snValueText;
        private TextView cgqKeyText;
        private TextView cgqValueText;
        private TextView productionDataKeyText;
        private TextView productionDataValueText;
        private TextView warrantyDateNameText;
        private TextView beginDateText;
        private TextView chooseDeviceText;
        private TextView deviceListText;
        private TextView noteNameText;
        private EditText noteValueText;
        private Button cancelBtn;
        private Button doBindingBtn;

        @SuppressWarnings("deprecation")
        public DeviceInfoPopWindows(Context mContext, View parent) {
            super(parent);

            View view = View.inflate(mContext, R.layout.device_info_pop_window, null);

            // 设置View
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            // Focusable so the note field can take keyboard input; the popup is shown before its
            // views are filled.
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAsDropDown(parent);
            this.update();

            //赋值
            devicePWBg = (LinearLayout) view.findViewById(R.id.devicePWBg);
            StaticData.linearlayoutnowscale(devicePWBg, 0, 700);


            snKeyText = (TextView) view.findViewById(R.id.snKeyText);
            snValueText = (TextView) view.findViewById(R.id.snValueText);
            cgqKeyText = (TextView) view.findViewById(R.id.cgqKeyText);
            cgqValueText = (TextView) view.findViewById(R.id.cgqValueText);
            productionDataKeyText = (TextView) view.findViewById(R.id.productionDataKeyText);
            productionDataValueText = (TextView) view.findViewById(R.id.productionDataValueText);
            warrantyDateNameText = (TextView) view.findViewById(R.id.warrantyDateNameText);
            beginDateText = (TextView) view.findViewById(R.id.beginDateText);
            chooseDeviceText = (TextView) view.findViewById(R.id.chooseDeviceText);
            deviceListText = (TextView) view.findViewById(R.id.deviceListText);
            StaticData.textviewnowscale(deviceListText, 0, 60);
            noteNameText = (TextView) view.findViewById(R.id.noteNameText);
            noteValueText = (EditText) view.findViewById(R.id.noteValueText);
            StaticData.editTextnowscale(noteValueText, 0, 60);
            //限制输入字符串长度20个字符
            InputFilter[] filters = {new CustomLengthFilter(20)};
            noteValueText.setFilters(filters);
            cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
            StaticData.buttonnowscale(cancelBtn, 260, 100);

            //赋值
            snValueText.setText(jsonGet.getReturnValue(snstr, "serial_id"));
            // A value shaped like year-month-day, then "T" and a time, is cut down to year and
            // month.
            String[] date = jsonGet.getReturnValue(snstr, "manufacture_date").split("T")[0].split("-");
            productionDataValueText.setText(date[0] + "-" + date[1]);
            // For an existing device the field shows its name and is locked; on a new binding it
            // shows nowdevicestr, which also seeds tabid.
            if (!deviceid.equals("")) {
                deviceListText.setText(devicename);
                deviceListText.setClickable(false);
                deviceListText.setEnabled(false);
            } else {
                deviceListText.setText(nowdevicestr);
                tabid = nowdevicestr;
                // 新增设备时，点击设备栏用滚轮选择传感器要绑定的设备
                deviceListText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tabpop != null) {
                            tabpop.dismiss();
                        }
                        tabpop = new TabPopupWindows(BindingActivity.this, deviceListText);
                    }
                });
            }
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            doBindingBtn = (Button) view.findViewById(R.id.doBindingBtn);
            StaticData.buttonnowscale(doBindingBtn, 260, 100);
            doBindingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListText.getText().toString().trim().equals("")) {
                        Toast.makeText(BindingActivity.this, "请先绑定设备", Toast.LENGTH_SHORT).show();
                    } else if (noteValueText.getText().toString().trim().equals("")) {
                        Toast.makeText(BindingActivity.this, "请输入设备备注名称", Toast.LENGTH_SHORT).show();
                    } else {
                        // The popup is dismissed first; its handlers still hold it, so the later
                        // steps can read the note and snnamearr after it closes.
                        dismiss();
                        bindsntoper(UrlVO.binddevice_Url);
                    }
                }
            });
        }

        /**
         * Posts the sensor's equipment_id as a plain string (not an array) with the trimmed note
         * as "ps", and reports to noteHandle.
         */
        private void setnotetosn(final String url) {
            new Thread() {
                public void run() {
                    Message msg = noteHandle.obtainMessage();
                    try {
                        UrLClient urlclient = new UrLClient();
                        msg.obj = urlclient;
                        JSONObject jsonall = new JSONObject();
                        jsonall.put("equip_id", jsonGet.getReturnValue(snstr, "equipment_id"));
                        jsonall.put("ps", noteValueText.getText().toString().trim());
                        String sessionstr = urlclient.postsendCookiesData(url, jsonall, BindingActivity.this);
                        if (sessionstr.equals("success")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1;
                    }
                    noteHandle.sendMessage(msg);
                }
            }.start();
        }

        @SuppressLint("HandlerLeak")
        Handler noteHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A reply that comes after the user has left the screen is dropped.
                if (isDestroyed()) {
                    return;
                }
                UrLClient urlclient = (UrLClient) msg.obj;
                switch (msg.what) {
                    case 0:
                        String httpstr = urlclient.getInput();
                        if (httpstr == null || httpstr.equals("")) {
                            return;
                        }
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            Toast.makeText(BindingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            // Example: row nownum with snnum "1" and snname [] ends with snnum "2"
                            // and snname holding the note.
                            HashMap<String, Object> addbind1 = bindlist.get(nownum);
                            addbind1.put("snnum", String.valueOf(Integer.valueOf(addbind1.get("snnum").toString()) + 1));
                            snidarr = new JSONArray();
                            try {
                                snidarr = new JSONArray(addbind1.get("snname").toString());
                            } catch (Exception e) {

                            }
                            snidarr.put(noteValueText.getText().toString().trim());
                            addbind1.put("snname", snidarr);
                            bindlist.set(nownum, addbind1);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new WarnPopWindow(BindingActivity.this,
                                    backBtn, ErrorReport.ErrorReportStr(jsonGet
                                    .getReturnValue(httpstr, "code")), false);
                        }
                        break;
                    case 1:
                        Toast.makeText(BindingActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Reply to the first step; only on success does it start bindsntodevice with the bindsn
         * URL.
         */
        @SuppressLint("HandlerLeak")
        Handler bindsnHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A reply that comes after the user has left the screen is dropped.
                if (isDestroyed()) {
                    return;
                }
                UrLClient urlclient = (UrLClient) msg.obj;
                switch (msg.what) {
                    case 0:
                        String httpstr = urlclient.getInput();
                        if (httpstr == null || httpstr.equals("")) {
                            return;
                        }
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            bindsntodevice(UrlVO.bindsn_Url);
                        } else {
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new WarnPopWindow(BindingActivity.this,
                                    backBtn, ErrorReport.ErrorReportStr(jsonGet
                                    .getReturnValue(httpstr, "code")), false);
                        }
                        break;
                    case 1:
                        Toast.makeText(BindingActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * First step of the sensor bind: posts {"equip_id":[sensor equipment_id]} to the
         * device-bind URL and keeps that array in snnamearr.
         */
        private void bindsntoper(final String url) {
            new Thread() {
                public void run() {
                    Message msg = bindsnHandle.obtainMessage();
                    try {
                        UrLClient urlclient = new UrLClient();
                        msg.obj = urlclient;
                        JSONObject jsonall = new JSONObject();
                        try {
                            snnamearr = new JSONArray();
                            snnamearr.put(jsonGet.getReturnValue(snstr, "equipment_id"));
                        } catch (Exception e) {
                        }
                        jsonall.put("equip_id", snnamearr);
                        String sessionstr = urlclient.postsendCookiesData(url, jsonall, BindingActivity.this);
                        if (sessionstr.equals("success")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1;
                    }
                    bindsnHandle.sendMessage(msg);
                }
            }.start();
        }

        /**
         * Second step: posts the chosen device as "equip_id" and the sensor array from snnamearr
         * as "binding_equip_id".
         */
        private void bindsntodevice(final String url) {
            new Thread() {
                public void run() {
                    Message msg = bindsntodeviceHandle.obtainMessage();
                    try {
                        UrLClient urlclient = new UrLClient();
                        msg.obj = urlclient;
                        JSONObject jsonall = new JSONObject();
                        // tabid holds the wheel choice or the nowdevicestr seed; when it is empty,
                        // the first row's device is used.
                        if (!tabid.equals("")) {
                            jsonall.put("equip_id", tabid);
                        } else {
                            jsonall.put("equip_id", bindlist.get(0).get("deviceid").toString());
                        }
                        jsonall.put("binding_equip_id", snnamearr);
                        String sessionstr = urlclient.postsendCookiesData(url, jsonall, BindingActivity.this);
                        if (sessionstr.equals("success")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1;
                    }
                    bindsntodeviceHandle.sendMessage(msg);
                }
            }.start();
        }

        @SuppressLint("HandlerLeak")
        Handler bindsntodeviceHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // A reply that comes after the user has left the screen is dropped.
                if (isDestroyed()) {
                    return;
                }
                UrLClient urlclient = (UrLClient) msg.obj;
                switch (msg.what) {
                    case 0:
                        String httpstr = urlclient.getInput();
                        if (httpstr == null || httpstr.equals("")) {
                            return;
                        }
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            // With a note present, the row update waits for the note post and
                            // happens in noteHandle instead of here.
                            if (!noteValueText.getText().toString().trim().equals("")) {
                                //将云端的传感器备注名改为新的名称
                                setnotetosn(UrlVO.sendnote_Url);
                            } else {
                                Toast.makeText(BindingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                HashMap<String, Object> addbind = bindlist.get(nownum);
                                addbind.put("snnum", String.valueOf(Integer.valueOf(addbind.get("snnum").toString()) + 1));
                                // If parsing fails, as on the "" that a new row holds, the row
                                // restarts from an empty array before the "ps" value is appended.
                                snidarr = new JSONArray();
                                try {
                                    snidarr = new JSONArray(addbind.get("snname").toString());
                                } catch (Exception e) {

                                }
                                // Without a typed note, the row gets the "ps" value already in the
                                // sensor's JSON.
                                snidarr.put(jsonGet.getReturnValue(snstr, "ps"));
                                addbind.put("snname", snidarr);
                                bindlist.set(nownum, addbind);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new WarnPopWindow(BindingActivity.this,
                                    backBtn, ErrorReport.ErrorReportStr(jsonGet
                                    .getReturnValue(httpstr, "code")), false);
                        }
                        break;
                    case 1:
                        Toast.makeText(BindingActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Wheel popup listing every row's device id, used to choose which device a sensor on a new
         * binding goes to.
         */
        public class TabPopupWindows extends PopupWindow {
            private View view;
            private WheelView tabselectwheel;
            private Button suretabbt;
            private final ImageView selectitembtn;
            private TextView suretabTxt;
            private LinearLayout tabselectback;

            public TabPopupWindows(Context mContext, View parent) {
                super(parent);
                view = View.inflate(mContext, R.layout.tab_select, null);

                this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                this.setOutsideTouchable(false);
                this.setContentView(view);
                this.showAtLocation(parent, Gravity.TOP, 0, 0);
                this.update();

                // One entry per row, in list order, so wheel index and row index agree.
                tabselectarr = new String[bindlist.size()];
                for (int i = 0; i < bindlist.size(); i++) {
                    tabselectarr[i] = bindlist.get(i).get("deviceid").toString();
                }
                tabselectwheel = (WheelView) view.findViewById(R.id.tabselectwheel);
                tabselectwheel.setAdapter(new ArrayWheelAdapter<String>(tabselectarr));
                // Set before the listener is added, so this starting position does not trigger
                // onChanged.
                tabselectwheel.setCurrentItem(nownum);
                // Text size is 48 scaled by the "nowscale" value stored in shared data.
                tabselectwheel.TEXT_SIZE = (int) (48 * Float.valueOf(UrlVO.getShareData("nowscale", mContext)));
                tabselectwheel.addChangingListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // Changing nownum here also changes which row the later success handlers
                        // update.
                        nownum = newValue;
                        tabid = bindlist.get(nownum).get("deviceid").toString();
                        suretabTxt.setText(tabid);
                    }
                });
                suretabbt = (Button) view.findViewById(R.id.suretabbt);
                selectitembtn = (ImageView) view.findViewById(R.id.selectitembtn);
                suretabTxt = (TextView) view.findViewById(R.id.suretabTxt);
                tabselectback = (LinearLayout) view.findViewById(R.id.tabselectback);
                tabselectback.setPadding(0, (int) (10 * Float.valueOf(UrlVO.getShareData("nowscale", mContext))), 0, 0);
                StaticData.linearlayoutnowscale(tabselectback, 0, 350);
                StaticData.imageviewnowscale(selectitembtn, 0, 70);
                suretabbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming takes the row at nownum even if the wheel was never moved.
                        tabid = bindlist.get(nownum).get("deviceid").toString();
                        deviceListText.setText(tabid);
                        dismiss();
                    }
                });
            }
        }

        private TabPopupWindows tabpop;
        String[] tabselectarr;
        /**
         * Empty until seeded from nowdevicestr or picked on the wheel; bindsntodevice falls back
         * to row 0 while it is empty.
         */
        private String tabid = "";
    }

    //手动输入设备或传感器id pop页面
    public class WirtePopWindow extends PopupWindow {
        private EditText nameText;
        private Button closeBtn;
        private TextView poptitleTxt;
        private LinearLayout popbackgroundImg;

        /**
         * Full-screen popup with one text field; the close button both dismisses it and, for
         * non-empty trimmed text, starts a getinfo lookup.
         */
        @SuppressWarnings("deprecation")
        public WirtePopWindow(Context mContext, View parent, String title) {
            super(parent);
            View view = View.inflate(mContext, R.layout.write_pop_window, null);
            // 设置View
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();

            //赋值
            popbackgroundImg = (LinearLayout) view.findViewById(R.id.popbackgroundImg);
            closeBtn = (Button) view.findViewById(R.id.closeBtn);
            nameText = (EditText) view.findViewById(R.id.nameText);
            poptitleTxt = (TextView) view.findViewById(R.id.poptitleTxt);
            poptitleTxt.setText(title);
            StaticData.linearlayoutnowscale(popbackgroundImg, 500, 313);
            StaticData.buttonnowscale(closeBtn, 500, 117);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Blank input closes the popup with no request; tapping the background also
                    // closes it without a lookup.
                    if (!nameText.getText().toString().trim().equals("")) {
                        getinfo(UrlVO.getdevice_Url, nameText.getText().toString().trim());
                    }

                }
            });

            //窗体外关闭
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Pending replies are dropped so the handlers do not touch views after the activity is
        // destroyed. The handlers inside the popups drop their replies themselves once the
        // activity is destroyed.
        binddeviceHandle.removeCallbacksAndMessages(null);
        deviceHandler.removeCallbacksAndMessages(null);
        this.setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
}
