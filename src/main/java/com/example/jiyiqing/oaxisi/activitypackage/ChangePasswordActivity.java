/*
 * Sends the old and new password to the server and shows the outcome. The change button checks the
 * fields in a fixed order: empty old password, empty new password, empty repeat, then a mismatch.
 * The first rule that fails is shown in a warning pop window, and only when all pass is
 * changepwddata called. changepwddata posts a JSON body from a worker thread and reports to
 * changepwdHandle, which reads the response through the shared urlclient field.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity {
    private Button backBtn;
    private Button changePwBtn;
    private EditText oldPasswordText;
    private EditText newPasswordText;
    private EditText newPasswordText2;
    /**
     * Assigned by the worker thread in changepwddata and read by changepwdHandle. It therefore
     * holds the client of the most recent request.
     */
    private UrLClient urlclient;
    private WarnPopWindow alertpop;
    private Json jsonGet = new Json();

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * and can show pop windows and toasts. what 0 means the request returned; what 1 means it
     * threw.
     */
    @SuppressLint("HandlerLeak")
    Handler changepwdHandle = new Handler() {   //处理更改用户密码后显示结果的后续动作
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    // A missing or empty body ends handling here, with nothing shown to the user.
                    if (httpstr == null || httpstr.equals("")) return;
                    // The success field is compared as the string "1". Any other value, for
                    // example "0", takes the error branch.
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, "修改密码成功", false);
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        // The server's code field is turned into display text by ErrorReport
                        // before it is shown.
                        alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    // wrongstr is read from the client that the worker thread created for this
                    // request.
                    Toast.makeText(ChangePasswordActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void changepwddata(final String url) {
        new Thread() {
            public void run() {
                // The message is taken before the request starts, so one exists to send whether
                // the call succeeds or throws.
                Message msg = changepwdHandle.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    JSONObject jsonall = new JSONObject();
                    // Both passwords are trimmed here just as in the checks, so surrounding spaces
                    // are not sent.
                    jsonall.put("upassword", oldPasswordText.getText().toString().trim());
                    jsonall.put("new_password", newPasswordText.getText().toString().trim());
                    // The body carries the keys upassword and new_password. Only a return of
                    // "success" sets what to 0.
                    if (urlclient.postsendCookiesData(url, jsonall, ChangePasswordActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one from building the JSON, becomes what 1, which
                    // shows a toast.
                    msg.what = 1;
                }
                // Sent on every path, so each request delivers exactly one message to the handler.
                changepwdHandle.sendMessage(msg);
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        MyApplication.addActivity(this);
        init();
    }

    private void init() {
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());
        changePwBtn = (Button) findViewById(R.id.changePwBtn);
        StaticData.buttonnowscale(changePwBtn, 710, 100);
        changePwBtn.setOnClickListener(new changePwBtnOnClick());
        oldPasswordText = (EditText) findViewById(R.id.oldPasswordText);
        newPasswordText = (EditText) findViewById(R.id.newPasswordText);
        // The repeat field is looked up under the layout id oldPasswordText2.
        newPasswordText2 = (EditText) findViewById(R.id.oldPasswordText2);
    }

    public class backBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    public class changePwBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) ChangePasswordActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(ChangePasswordActivity.this.getWindow().getDecorView().getWindowToken(), 0);
            }         //隐藏键盘
            backBtn.requestFocus();
            if (oldPasswordText.getText().toString().trim().equals("")) {
                alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, "请输入原密码", false);
            } else if (newPasswordText.getText().toString().trim().equals("")) {
                alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, "请输入新密码", false);
            } else if (newPasswordText2.getText().toString().trim().equals("")) {
                alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, "请再次输入新密码", false);
            } else if (!newPasswordText2.getText().toString().trim().equals(newPasswordText.getText().toString().trim())) {
                alertpop = new WarnPopWindow(ChangePasswordActivity.this, backBtn, "两次密码输入不正确，请重新输入", false);
            } else {
                // Disabling the button stops a second tap from starting another request while this
                // one runs.
                changePwBtn.setClickable(false);
                changePwBtn.setEnabled(false);
                changepwddata(UrlVO.changepwd_Url);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps the handler from showing pop windows for an activity
        // that is being destroyed.
        changepwdHandle.removeCallbacksAndMessages(null);
        setContentView(R.layout.empty);
        System.gc();    //告诉系统回收
        super.onDestroy();
    }
}
