/*
 * Builds the data tab from two requests made when the view is first created: the newest air values
 * for the stored city, and the user's sensor list. Each request runs on its own thread with its
 * own UrLClient and reports 0 (request returned "success") or 1 (exception) to a matching Handler.
 * That Handler then reads the response held in the same client and fills the grid or the list. The
 * inflated view is kept in parentView, so later onCreateView calls reuse it without fetching
 * again. Taps open CityActivity, DeviceListActivity or FormDataActivity, and a sensor tap also
 * saves the sensor's id under "nowsndevice".
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.listalladapterpackage.CityAirAdapter;
import com.example.jiyiqing.oaxisi.listalladapterpackage.DataAdapter;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据页: the stored city's newest air readings, and the user's sensors.
 */
public class Fragment_Data extends Fragment {
    /**
     * Kept for the fragment's lifetime so that recreating the view returns the same widgets and
     * data instead of inflating and fetching again.
     */
    private View parentView = null;
    private TextView cityNameText, mydeviceText;
    private GridView cityairGrid;
    private ListView sensorList;
    private WarnPopWindow alertpop;
    private Json jsonGet = new Json();
    /**
     * Separate clients let both requests run at once, each keeping its own response for its own
     * handler to read.
     */
    private final UrLClient cityclient = new UrLClient(), snclient = new UrLClient();
    private ArrayList<HashMap<String, Object>> cityairArr = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> sensorArr = new ArrayList<>();
    /**
     * Parallel to airname: index i names the data_type key whose label is airname[i], and this
     * order sets the order of the grid cells.
     */
    private String[] airkey = {"tmp", "hum", "pm25", "pm10", "aqi"};
    private String[] airname = {"温度", "湿度", "PM2.5", "PM10", "AQI"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first creation inflates and fetches; the city name shown is therefore the one
        // stored at that moment.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_data, null);
            init(parentView);
            String citystr = UrlVO.getShareData("cityname", getActivity());
            // 查询时去掉末尾的"市"
            if (citystr.endsWith("市")) {
                citystr = citystr.substring(0, citystr.length() - 1);
            }
            getData(cityclient, UrlVO.readcityInfo_Url + "?city=" + citystr, cityHandler);
            getData(snclient, UrlVO.getperdevice_Url + "?type=sensor", sensorHandler);
        }
        // A view that still has a parent from an earlier attach cannot be added to a new
        // container, so the cached view is detached before being returned.
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        return parentView;
    }

    private void init(View view) {
        cityNameText = (TextView) view.findViewById(R.id.cityNameText);
        StaticData.textviewnowscale(cityNameText, 0, 88);
        cityNameText.setText(UrlVO.getShareData("cityname", getActivity()));
        cityNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "intype" set to "change" is the extra CityActivity receives from this tab.
                Intent i = new Intent(getActivity(), CityActivity.class);
                i.putExtra("intype", "change");
                startActivity(i);
            }
        });
        cityairGrid = (GridView) view.findViewById(R.id.cityairGrid);
        cityairGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FormDataActivity.class);
                intent.putExtra("title", UrlVO.getShareData("cityname", getActivity()));
                intent.putExtra("id", "");
                intent.putExtra("type", "city");
                startActivity(intent);
            }
        });
        sensorList = (ListView) view.findViewById(R.id.sensorList);
        sensorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into sensorArr, the same list last
                // handed to DataAdapter.
                HashMap<String, Object> sensor = sensorArr.get(position);
                UrlVO.saveShareData("nowsndevice", sensor.get("equipment_id").toString(), getActivity());
                Intent intent = new Intent(getActivity(), FormDataActivity.class);
                // The title is the sensor's "ps" text when it has any non-blank content, otherwise
                // its equipment_name.
                if (sensor.get("ps").toString().trim().equals("")) {
                    intent.putExtra("title", sensor.get("equipment_name").toString());
                } else {
                    intent.putExtra("title", sensor.get("ps").toString());
                }
                intent.putExtra("id", sensor.get("equipment_id").toString());
                intent.putExtra("type", "inroomchange");
                startActivity(intent);
            }
        });
        mydeviceText = (TextView) view.findViewById(R.id.mydeviceText);
        mydeviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DeviceListActivity.class));
            }
        });
    }

    // 城市空气和传感器列表，各用自己的client和handler
    private void getData(final UrLClient client, final String url, final Handler handler) {
        // The request runs off the main thread, and the Handler delivers the outcome back to the
        // thread that created it, where the widgets are updated.
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    if (client.getSendCookiesData(url, getActivity()).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = cityclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    // A response whose "success" is not "1" is treated as a server error and its
                    // "code" is shown through showError.
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        String[] detailkey = {"data_type", "value"};
                        ArrayList<HashMap<String, Object>> detailArr = new ArrayList<>();
                        detailArr = jsonGet.getJSONArraytitle(detailArr, httpstr, detailkey, "data");
                        cityairArr = new ArrayList<>();
                        // 数据按时间倒序，每种取第一条即最新值
                        for (int i = 0; i < airkey.length; i++) {
                            for (HashMap<String, Object> detail : detailArr) {
                                if (detail.get("data_type").equals(airkey[i])) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("name", airname[i]);
                                    map.put("value", detail.get("value"));
                                    cityairArr.add(map);
                                    // Stops at the first entry of this type, so later readings of
                                    // the same type are skipped.
                                    break;
                                }
                            }
                        }
                        // A fresh list and adapter are built on every successful response instead
                        // of changing the old ones.
                        cityairGrid.setAdapter(new CityAirAdapter(getActivity(), cityairArr));
                    } else {
                        showError(httpstr);
                    }
                    break;
                case 1:
                    // wrongstr is read from the client that failed, so the toast matches this
                    // request.
                    Toast.makeText(getActivity(), cityclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler sensorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = snclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        String[] devicekey = {"equipment_id", "equipment_name", "equipment_type", "ps", "_equipfk"};
                        sensorArr = new ArrayList<>();
                        // Replaces sensorArr, so the row click listener indexes the same list that
                        // the new adapter shows.
                        sensorArr = jsonGet.getJSONArraytitle(sensorArr, httpstr, devicekey, "data");
                        sensorList.setAdapter(new DataAdapter(getActivity(), sensorArr, "传感器"));
                    } else {
                        showError(httpstr);
                    }
                    break;
                case 1:
                    Toast.makeText(getActivity(), snclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Dismissing the earlier popup first keeps one warning on screen; the text is the message
     * ErrorReport gives for the response's "code", anchored to the city name.
     */
    private void showError(String httpstr) {
        if (alertpop != null) {
            alertpop.dismiss();
        }
        alertpop = new WarnPopWindow(getActivity(), cityNameText, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
    }
}
