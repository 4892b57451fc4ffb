/*
 * Second registration step: the phone and password arrive in the starting Intent, and the user
 * adds a name, a province and city picked in CityActivity, and an address. Once no field is blank,
 * a worker thread posts the registration as JSON and hands the result to registerHandler on the
 * main thread. On success that handler chains a form-encoded login with the same phone and
 * password, whose handler saves the credentials, sets the JPush alias and opens BindingActivity.
 * Both handlers read the response from whatever UrLClient the latest worker stored in urlclient.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InputInfoActivity extends Activity {

    private Button nextBtn;
    private Button backBtn;

    private WarnPopWindow alertpop;

    private LinearLayout allClickLinear;

    private EditText nameText;
    private TextView contactText;
    private TextView cityText;
    private EditText addressText;

    private String password;
    private String phone;
    /**
     * Filled only by onActivityResult; cityText shows them joined, and that text is what the blank
     * check before sending looks at.
     */
    private String province, city;

    /**
     * Replaced by each request thread and read afterwards by the handlers on the main thread, so a
     * handler sees the client of the most recent request.
     */
    private UrLClient urlclient;
    private Json jsonGet = new Json();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_info);
        MyApplication.addActivity(this);

        Intent i = getIntent();
        // Both extras come from the previous step; phone is shown in contactText and reused as the
        // login name.
        password = i.getStringExtra("password");
        phone = i.getStringExtra("phone");

        init();
    }

    private void init() {
        backBtn = (Button) this.findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());

        nextBtn = (Button) this.findViewById(R.id.nextBtn);
        StaticData.buttonnowscale(nextBtn, 710, 100);
        nextBtn.setOnClickListener(new nextBtnOnClick());

        contactText = (TextView) this.findViewById(R.id.contactText);
        nameText = (EditText) this.findViewById(R.id.nameText);
        cityText = (TextView) this.findViewById(R.id.cityText);
        addressText = (EditText) this.findViewById(R.id.addressText);
        contactText.setText(phone);

        allClickLinear = (LinearLayout) findViewById(R.id.allClickLinear);
        allClickLinear.setOnClickListener(new allClickLinearOnClick());

        cityText.setOnClickListener(new cityclick());
    }

    private class cityclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(InputInfoActivity.this, CityActivity.class);
            i.putExtra("intype","edit");
            // Request code 0 is the one onActivityResult accepts; "intype" is sent as "edit".
            startActivityForResult(i, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the earlier values. Province and city are shown joined with no
        // separator: "A" and "B" display as "AB".
        if (requestCode == 0 && resultCode == RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            cityText.setText(province + city);
        }
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }

    public class allClickLinearOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the background hides the soft keyboard and moves focus onto the layout so no
            // edit text stays focused.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            allClickLinear.requestFocus();//获取焦点
        }
    }

    public class nextBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            allClickLinear.requestFocus();//获取焦点
            // Checks run in the order name, city, address, and only the first blank one warns;
            // trim() makes whitespace-only input count as blank. Any earlier warning is dismissed
            // first so one popup shows at a time, anchored to backBtn.
            if (nameText.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(InputInfoActivity.this, backBtn, "请输入姓名", false);
            } else if (cityText.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(InputInfoActivity.this, backBtn, "请选择省市", false);
            } else if (addressText.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(InputInfoActivity.this, backBtn, "请输入地址", false);
            } else {
                getregisterdata(UrlVO.register_Url);
            }
        }
    }


    public class backBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputInfoActivity.this.finish();
        }
    }


    private void getregisterdata(final String url) {
        new Thread() {
            public void run() {
                // A message from obtainMessage starts with what 0; only an exception changes it to
                // 1, which the handler reports with the client's wrongstr.
                Message msg = registerHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    // Body shape: {"upassword", "true_name", "city": {"province", "city"},
                    // "address"}; the phone is not part of it.
                    JSONObject obj = new JSONObject();
                    obj.put("upassword", password);
                    obj.put("true_name", nameText.getText().toString().trim());
                    JSONObject json = new JSONObject();
                    json.put("province", province);
                    json.put("city", city);
                    obj.put("city", json);
                    obj.put("address", addressText.getText().toString().trim());

                    String jsonForm = urlclient.postsendCookiesData(url, obj, InputInfoActivity.this);
                    // A null return from the post would throw on equals and be reported as failure
                    // 1.
                    if (jsonForm.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                registerHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A null or empty response ends handling without any message to the user.
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    String success = jsonGet.getReturnValue(httpstr, "success");
                    // A success value of "1" shows a toast and logs in straight away with the same
                    // phone and password; anything else maps the response's code through
                    // ErrorReport.ErrorReportStr into a warning popup.
                    if (success.equals("1")) {
                        Toast.makeText(InputInfoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        getlogindata(UrlVO.login_Url);
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(InputInfoActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    // wrongstr is read from the client that the failing thread created.
                    Toast.makeText(InputInfoActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void getlogindata(final String url) {
        new Thread() {
            public void run() {
                Message msg = loginHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();

                    // Unlike registration, login sends form fields, uname set to the phone plus
                    // upassword, rather than a JSON body.
                    List<NameValuePair> mRequestParams = new ArrayList<>();
                    mRequestParams.add(new BasicNameValuePair("uname", phone));
                    mRequestParams.add(new BasicNameValuePair("upassword", password));
                    String jsonForm = urlclient.postFormCookiesData(url, mRequestParams, InputInfoActivity.this);
                    if (jsonForm.equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                loginHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    String success = jsonGet.getReturnValue(httpstr, "success");
                    if (success.equals("1")) {
                        // A successful login stores account, pwd and islogin "true" in shared
                        // data, and sets cityname to 上海市 only when its stored value reads "false".
                        UrlVO.saveShareData("account", phone, InputInfoActivity.this);
                        UrlVO.saveShareData("pwd", password, InputInfoActivity.this);
                        UrlVO.saveShareData("islogin", "true", InputInfoActivity.this);
                        if (UrlVO.getShareData("cityname", InputInfoActivity.this).equals("false")) {
                            UrlVO.saveShareData("cityname", "上海市", InputInfoActivity.this);
                        }
                        // The push alias is the id field inside the response's data object, read
                        // by two nested getReturnValue calls; tags are null.
                        JPushInterface.setAliasAndTags(InputInfoActivity.this, jsonGet.getReturnValue(jsonGet.getReturnValue(httpstr, "data"), "id"), null);
                        // BindingActivity is opened with empty device id and name and type
                        // "newlogin"; this screen is not finished here.
                        Intent intent = new Intent(InputInfoActivity.this, BindingActivity.class);
                        intent.putExtra("deviceid", "");
                        intent.putExtra("devicename", "");
                        intent.putExtra("type", "newlogin");
                        startActivity(intent);
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(InputInfoActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(InputInfoActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
