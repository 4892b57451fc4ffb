/*
 * Login screen that sends the phone number and password to UrlVO.login_Url on a worker thread and
 * handles the reply in loginHandler on the main thread. A reply with "success" equal to "1" saves
 * the account, password and islogin "true", sets 上海市 as the city when the stored city is "false",
 * registers the JPush alias from the reply's data.id, and replaces this screen with
 * HomeMainAcitivity. Any other reply shows the ErrorReport message in a popup, and an exception
 * shows the client's wrongstr as a toast. Because islogin is saved on success, the next onCreate
 * fills in the saved values and logs in without a tap.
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

import org.json.JSONObject;

/**
 * 登录页面. With a stored login (islogin "true") the stored account and password are filled in
 * and sent at once.
 */
public class MainActivity extends Activity {
    private EditText phoneText;
    private EditText pwdText;
    private Button loginBtn;
    private TextView registerText;
    private TextView forgetText;
    private WarnPopWindow alertpop;
    private UrLClient urlclient;
    private Json jsonGet = new Json();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);
        init();
        // The saved account and password are put into the fields before sending because
        // getlogindata reads its values from those fields.
        if (UrlVO.getShareData("islogin", this).equals("true")) {
            phoneText.setText(UrlVO.getShareData("account", this));
            pwdText.setText(UrlVO.getShareData("pwd", this));
            getlogindata(UrlVO.login_Url);
        }
    }

    private void init() {
        phoneText = (EditText) findViewById(R.id.phoneText);
        pwdText = (EditText) findViewById(R.id.pwdText);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        StaticData.buttonnowscale(loginBtn, 710, 100);
        loginBtn.setOnClickListener(new loginBtnOnClick());
        registerText = (TextView) findViewById(R.id.registerText);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
        forgetText = (TextView) findViewById(R.id.forgetText);
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ForgetPwActivity.class));
            }
        });
    }

    /**
     * Hides the soft keyboard, then checks the phone field before the password field, so at most
     * one warning popup appears; only when both trimmed values are non-empty is the request sent.
     */
    public class loginBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            if (phoneText.getText().toString().trim().equals("")) {
                // The previous popup is dismissed before a new one is created, so warnings never
                // pile up.
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(MainActivity.this, loginBtn, "请输入手机号", false);
            } else if (pwdText.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(MainActivity.this, loginBtn, "请输入密码", false);
            } else {
                getlogindata(UrlVO.login_Url);
            }
        }
    }

    private void getlogindata(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = loginHandler.obtainMessage();
                try {
                    // A new client per attempt is stored in the field because loginHandler reads
                    // the response from urlclient, that is, from the client of the latest attempt.
                    urlclient = new UrLClient();
                    JSONObject obj = new JSONObject();
                    // The request body is {"uname": phone, "upassword": password}, both trimmed,
                    // the same values saved after a successful login.
                    obj.put("uname", phoneText.getText().toString().trim());
                    obj.put("upassword", pwdText.getText().toString().trim());
                    if (urlclient.postCookiesData(url, obj, MainActivity.this).equals("success")) {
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
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        UrlVO.saveShareData("account", phoneText.getText().toString().trim(), MainActivity.this);
                        UrlVO.saveShareData("pwd", pwdText.getText().toString().trim(), MainActivity.this);
                        UrlVO.saveShareData("islogin", "true", MainActivity.this);
                        // Keeps a city the user already chose and only fills in the default when
                        // the stored value is "false".
                        if (UrlVO.getShareData("cityname", MainActivity.this).equals("false")) {
                            UrlVO.saveShareData("cityname", "上海市", MainActivity.this);
                        }
                        // The alias is the "id" inside the reply's "data" object, read by two
                        // nested getReturnValue calls; no tags are set.
                        JPushInterface.setAliasAndTags(MainActivity.this, jsonGet.getReturnValue(jsonGet.getReturnValue(httpstr, "data"), "id"), null);
                        startActivity(new Intent(MainActivity.this, HomeMainAcitivity.class));
                        // Finishing removes the login screen, so Back from the home screen does
                        // not return here.
                        finish();
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(MainActivity.this, loginBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(MainActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any login result still queued, so the handler does not act on an activity that is
        // being destroyed.
        loginHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
}
