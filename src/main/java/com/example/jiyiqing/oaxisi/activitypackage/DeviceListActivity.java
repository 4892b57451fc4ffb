/*
 * Shows the user's devices from the server and lets the user open one, add one, or delete one.
 * Every load goes through gerPersonDeviceData, which sends a GET on a new thread and posts the
 * UrLClient to personHandler. On the main thread that handler rebuilds deviceNameArr and the
 * adapter. A long press opens SnDeletePopWindow, whose delete button chains two POSTs:
 * unbindsn_Url first, then unbinddevice_Url only if the first reports success "1". After the
 * second succeeds, the saved "nowsndevice" value is cleared if it matches one of the removed ids,
 * and the list reloads. Server errors show a WarnPopWindow; request failures show a toast of
 * urlclient.wrongstr.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.DeviceListAdatper;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListActivity extends Activity {
    private Json jsonGet = new Json();
    private Button backBtn;
    private TextView addBtn;
    private DeviceListAdatper dla;
    private ListView deviceList;
    /**
     * One map per device, keyed by the names in devicekey. It is replaced on each successful load,
     * and list clicks and the delete popup index into it by row position.
     */
    private ArrayList<HashMap<String,Object>> deviceNameArr;
    private WarnPopWindow alertpop;
    private SnDeletePopWindow deletepop;
    @SuppressLint("HandlerLeak")
    Handler personHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    // An empty or null body returns early, skipping both the UI update and
                    // super.handleMessage.
                    if(httpstr==null||httpstr.equals("")){
                        return;
                    }else if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        // These keys decide which fields are read from each element of the
                        // response's "data" array; click and delete code later reads "_equipfk",
                        // "equipment_id" and "equipment_name".
                        String[] devicekey={"equipment_id","equipment_name","equipment_type","guarantee_deadline","manufacture_date","ps","_equipfk"};
                        if(deviceNameArr !=null){
                            deviceNameArr.clear();
                        }
                        deviceNameArr = new ArrayList<>();
                        deviceNameArr = jsonGet.getJSONArraytitle(deviceNameArr,httpstr,devicekey,"data");
                        initList();
                    }else{
                        if(alertpop!=null){
                            alertpop.dismiss();
                        }
                        // Any other "success" value maps the response's "code" through
                        // ErrorReport. A popup already showing is dismissed first, so only one is
                        // on screen.
                        alertpop=new WarnPopWindow(DeviceListActivity.this,backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
                    }
                    break;
                case 1:
                    Toast.makeText(DeviceListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if(resultCode==Activity.RESULT_OK) {
                    gerPersonDeviceData(UrlVO.getperdevice_Url + "?type=equip");
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        MyApplication.addActivity(this);
        init();
    }
    private void init(){
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn,128,88);
        backBtn.setOnClickListener(new backBtnOnClick());
        deviceList = (ListView) findViewById(R.id.deviceList);
        addBtn = (TextView) findViewById(R.id.addBtn);
        StaticData.textviewnowscale(addBtn,128,88);
        addBtn.setOnClickListener(new addBtnOnClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on first start and on every return to this screen, such as coming back from
        // SnListActivity.
        gerPersonDeviceData(UrlVO.getperdevice_Url+"?type=equip");
    }
    /**
     * Every call starts its own thread with no cancellation. If calls overlap, each posts its own
     * message, and the last one handled sets the list.
     */
    private void gerPersonDeviceData(final String url) {
        new Thread() {
            public void run() {
                Message msg = personHandler.obtainMessage();
                try {
                    // Each request has its own UrLClient, handed to the handler in msg.obj.
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    // Any return other than "success", or any exception, is reported as what=1.
                    if (urlclient.getSendCookiesData(url,DeviceListActivity.this).equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                personHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds a new adapter and new listeners on every successful load, bound to the current
     * deviceNameArr.
     */
    private void initList(){
        dla=new DeviceListAdatper(this,deviceNameArr);
        deviceList.setAdapter(dla);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceListActivity.this, SnListActivity.class);
                // "_equipfk" is passed as its string form, which deletedevicebind and
                // deletedeviceforper also parse as a JSON array.
                intent.putExtra("snliststr",deviceNameArr.get(position).get("_equipfk").toString());
                intent.putExtra("deviceid",deviceNameArr.get(position).get("equipment_id").toString());
                intent.putExtra("devicename",deviceNameArr.get(position).get("equipment_name").toString());
                startActivity(intent);
            }
        });
        deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(deletepop !=null) {
                    deletepop.dismiss();
                }
                // The row view from the adapter's devicetxtlist is the popup anchor. The same
                // position later indexes deviceNameArr, so adapter rows must line up with that
                // list.
                deletepop=new SnDeletePopWindow(DeviceListActivity.this,dla.devicetxtlist.get(position),position);
                // Returning true consumes the long press, so the row's click handler does not also
                // open SnListActivity.
                return true;
            }
        });
    }
    /**
     * A full-screen delete confirmation shown as soon as it is constructed. A tap on its
     * background dismisses it; the delete button starts the two-step removal for the device at
     * nowpos.
     */
    public class SnDeletePopWindow extends PopupWindow {
        private Button devivedeletebtn;
        private int nowpos;
        private JSONArray snarr,devicearr;
        public SnDeletePopWindow(Context mContext, View parent, int pos) {
            super(parent);
            View view = View.inflate(mContext, R.layout.deletepop_window, null);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            // The popup fills the screen, so outside touches cannot occur; dismissal comes from
            // the background click listener.
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAsDropDown(parent);
            this.update();
            devivedeletebtn = (Button) view.findViewById(R.id.devivedeletebtn);
            StaticData.buttonnowscale(devivedeletebtn,160,76);
            nowpos=pos;
            devivedeletebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The popup is dismissed first, then step one starts; later errors appear as a
                    // toast or a WarnPopWindow, not inside it.
                    deletedevicebind(UrlVO.unbindsn_Url);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
        /**
         * Step one sends {"equip_id": device id, "binding_equip_id": array parsed from
         * "_equipfk"}. If the parse fails, the error is swallowed and snarr keeps its earlier
         * value. If snarr is null, org.json's put omits the key.
         */
        private void deletedevicebind(final String url) {
            new Thread() {
                public void run() {
                    Message msg = deletesnHandle.obtainMessage();
                    try {
                        UrLClient urlclient = new UrLClient();
                        msg.obj = urlclient;
                        JSONObject jsonall=new JSONObject();
                        jsonall.put("equip_id",deviceNameArr.get(nowpos).get("equipment_id").toString());
                        try {
                            snarr=new JSONArray(deviceNameArr.get(nowpos).get("_equipfk").toString());
                        }catch (Exception e){}
                        jsonall.put("binding_equip_id",snarr);
                        if (urlclient.postsendCookiesData(url,jsonall,DeviceListActivity.this).equals("success")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1;
                    }
                    deletesnHandle.sendMessage(msg);
                }
            }.start();
        }
        /**
         * Step two sends "equip_id" as the bound ids followed by the device's own id. For example,
         * "_equipfk" ["a","b"] and id "7" give ["a","b","7"]. If the parse fails, the append is
         * skipped too and devicearr keeps its earlier value.
         */
        private void deletedeviceforper(final String url) {
            new Thread() {
                public void run() {
                    Message msg = deletesnanddeviceHandle.obtainMessage();
                    try {
                        UrLClient urlclient = new UrLClient();
                        msg.obj = urlclient;
                        JSONObject jsonall=new JSONObject();
                        try {
                            devicearr=new JSONArray(deviceNameArr.get(nowpos).get("_equipfk").toString());
                            devicearr.put(deviceNameArr.get(nowpos).get("equipment_id").toString());
                        }catch (Exception e){}
                        jsonall.put("equip_id",devicearr);
                        if (urlclient.postsendCookiesData(url,jsonall,DeviceListActivity.this).equals("success")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = 1;
                    }
                    deletesnanddeviceHandle.sendMessage(msg);
                }
            }.start();
        }
        @SuppressLint("HandlerLeak")
        Handler deletesnHandle = new Handler() {
            public void handleMessage(Message msg) {
                UrLClient urlclient = (UrLClient) msg.obj;
                switch (msg.what) {
                    case 0:
                        String httpstr = urlclient.getInput();
                        if(httpstr==null||httpstr.equals("")){
                            return;
                        }else if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            // Sent only after the server confirms step one, so nothing is removed
                            // in step two when step one fails.
                            deletedeviceforper(UrlVO.unbinddevice_Url);
                        }else{
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop=new WarnPopWindow(DeviceListActivity.this,backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
                        }
                        break;
                    case 1:
                        Toast.makeText(DeviceListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        @SuppressLint("HandlerLeak")
        Handler deletesnanddeviceHandle = new Handler() {
            public void handleMessage(Message msg) {
                UrLClient urlclient = (UrLClient) msg.obj;
                switch (msg.what) {
                    case 0:
                        String httpstr = urlclient.getInput();
                        if(httpstr==null||httpstr.equals("")){
                            return;
                        }else if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            JSONArray devicenewarr=new JSONArray();
                            try {
                                // The ids are parsed again from "_equipfk". On failure
                                // devicenewarr stays empty and the loop below does nothing.
                                devicenewarr=new JSONArray(deviceNameArr.get(nowpos).get("_equipfk").toString());
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                                for(int i=0;i<devicenewarr.length();i++){
                                    try {
                                        // If the saved "nowsndevice" value matches one of the
                                        // removed bound ids, it is cleared so it no longer names a
                                        // removed item. The device's own id is not checked here.
                                        if(devicenewarr.get(i).toString().equals(UrlVO.getShareData("nowsndevice",DeviceListActivity.this))){
                                            UrlVO.clearShareData("nowsndevice",DeviceListActivity.this);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            Toast.makeText(DeviceListActivity.this, "删除设备成功", Toast.LENGTH_SHORT).show();
                            // Reloads the list; nowpos was read before this, because the reload
                            // replaces deviceNameArr and positions can shift.
                            gerPersonDeviceData(UrlVO.getperdevice_Url+"?type=equip");
                        }else{
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop=new WarnPopWindow(DeviceListActivity.this,backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")),false);
                        }
                        break;
                    case 1:
                        Toast.makeText(DeviceListActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public class addBtnOnClick implements View.OnClickListener{
        public void onClick(View view) {
            // Empty extras open BindingActivity for a new device. Request code 0 is the one
            // onActivityResult handles.
            final Intent i = new Intent(DeviceListActivity.this,BindingActivity.class);
            i.putExtra("deviceid","");
            i.putExtra("type","");
            i.putExtra("devicename","");
            startActivityForResult(i, 0);
        }
    }
    public class backBtnOnClick implements View.OnClickListener{
        public void onClick(View view) {
            // Finishes without setting a result, unlike CityActivity's back button.
            DeviceListActivity.this.finish();
        }
    }
}
