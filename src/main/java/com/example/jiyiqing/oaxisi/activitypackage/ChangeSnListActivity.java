/*
 * Lists the user's devices of type sensor from the server and lets one be picked as the current
 * device. init calls gerPersonDeviceData, which requests the list on a worker thread and posts the
 * result to personHandler. When success is "1", the handler builds devicedatalist from the
 * response's data array and calls initList; otherwise it shows the server error in a warning pop
 * window. Tapping a row stores its equipment_id under the shared key nowsndevice, opens
 * HomeMainAcitivity with the id and ps value, then finishes. Back, by key or button, finishes with
 * RESULT_CANCELED.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.SnListAdatper;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeSnListActivity extends Activity {
    private Button backBtn;
    /**
     * Holds one map per device, keyed by the names in devicekey. A ListView position indexes
     * straight into this list.
     */
    private ArrayList<HashMap<String, Object>> devicedatalist;
    private SnListAdatper sla;
    /**
     * Assigned by the worker thread and read by personHandler, so it holds the client of the
     * latest request.
     */
    private UrLClient urlclient;
    private Json jsonGet = new Json();
    private ListView changesnlist;
    private WarnPopWindow alertpop;

    @SuppressLint("HandlerLeak")
    Handler personHandler = new Handler() {  //处理设备列表请求后显示结果的后续动作
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    // A missing or empty body leaves the current list and adapter as they were.
                    if (httpstr == null || httpstr.equals("")) return;
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        // These are the field names read from each entry of the data array;
                        // initList later uses equipment_id and ps.
                        String devicekey[] = {"equipment_id", "equipment_name", "equipment_type", "guarantee_deadline", "manufacture_date", "ps", "_equipfk"};
                        // Clearing empties the list an earlier adapter still holds before the
                        // field is pointed at a new list.
                        if (devicedatalist != null) {
                            devicedatalist.clear();
                        }
                        devicedatalist = new ArrayList<HashMap<String, Object>>();
                        // The return value of getJSONArraytitle becomes the list, with the fresh
                        // list created above passed in as its input.
                        devicedatalist = jsonGet.getJSONArraytitle(devicedatalist, httpstr, devicekey, "data");
                        // A new adapter is built on each successful response rather than
                        // refreshing the old one.
                        initList();
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ChangeSnListActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(ChangeSnListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //监控/拦截/屏蔽返回键
        // Back is handled only on ACTION_DOWN and returns RESULT_CANCELED, the same as the back
        // button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_sn_list);
        init();
    }

    private void init() {
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());
        changesnlist = (ListView) findViewById(R.id.changesnlist);
        // The query asks for type sensor. The list loads only once, when the activity is created.
        gerPersonDeviceData(UrlVO.getperdevice_Url + "?type=sensor");
    }

    public class backBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
        }
    }

    private void gerPersonDeviceData(final String url) {  //向服务器请求个人设备列表信息
        new Thread() {
            public void run() {
                // The message is taken first, so one is sent whether the request succeeds or
                // throws.
                Message msg = personHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    if (urlclient.getSendCookiesData(url, ChangeSnListActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes what 1, which shows the client's wrongstr as a toast.
                    msg.what = 1;
                }
                // Sent on every path, so the handler gets exactly one message per request.
                personHandler.sendMessage(msg);
            }
        }.start();
    }

    private void initList() {
        // The adapter gets the same list object the click handler reads, plus the mode string
        // "change".
        sla = new SnListAdatper(ChangeSnListActivity.this, devicedatalist, "change");
        changesnlist.setAdapter(sla);
        changesnlist.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ChangeSnListActivity.this, HomeMainAcitivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                // HomeMainAcitivity in the task when it is started.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Saving the id under nowsndevice keeps the choice beyond the extras of this one
                // launch.
                UrlVO.saveShareData("nowsndevice", devicedatalist.get(position).get("equipment_id").toString(), ChangeSnListActivity.this);
                i.putExtra("snid", devicedatalist.get(position).get("equipment_id").toString());
                // The name passed as snname is the ps field, not equipment_name.
                i.putExtra("snname", devicedatalist.get(position).get("ps").toString());
                startActivity(i);
                // Finishing takes this picker off the stack once a device is chosen.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps a late response from building a list or showing pop
        // windows after teardown.
        personHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.empty);
        System.gc();    //告诉系统回收
        super.onDestroy();
    }
}
