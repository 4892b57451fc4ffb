/*
 * Lets the user type a feedback message and post it to a server, then shows the outcome. onCreate
 * sets up the layout, and init scales the views, caps the input length and attaches the click
 * listeners. The send listener closes the keyboard and rejects blank text; otherwise sendsuggest
 * posts the text on a new thread. That thread hands a Message back to sendsuggestHandler, which
 * runs on the main thread and shows either a warning popup or a toast. The alertpop field is
 * shared by all of these steps so that only the latest popup stays open.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.CustomLengthFilter;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    private EditText feedbackText;
    private Button backBtn, sendBtn;
    /**
     * Used only by the handler to read single fields out of the server's reply text.
     */
    private Json jsonGet = new Json();
    /**
     * Each place that opens a new popup first dismisses the one held here, and onDestroy dismisses
     * the last one.
     */
    private WarnPopWindow alertpop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard opens as soon as the screen appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_feedback);
        MyApplication.addActivity(this);
        init();
    }

    private void init() {
        //返回按钮
        backBtn = (Button) findViewById(R.id.backBtn1);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());
        //用户反馈意见输入框
        feedbackText = (EditText) findViewById(R.id.feedbackText);
        StaticData.editTextnowscale(feedbackText, 710, 396);
        // The limit passed to the filter is 141*2+16 = 298; how characters are counted against it
        // is up to CustomLengthFilter.
        CustomLengthFilter customlengthfilter = new CustomLengthFilter(141*2+16);
        InputFilter[] filters = {customlengthfilter};
        // setFilters replaces any filters set in the layout, so this is the only input filter.
        feedbackText.setFilters(filters);
        //发送按钮
        sendBtn = (Button) findViewById(R.id.sendBtn);
        StaticData.buttonnowscale(sendBtn, 710, 100);
        sendBtn.setOnClickListener(new sendBtnOnClick());
    }

    public class backBtnOnClick implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    public class sendBtnOnClick implements View.OnClickListener {
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is closed and focus is moved before validation, so it stays hidden
                // whether the text is rejected or sent.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            backBtn.requestFocus();
            // Whitespace counts as empty: "   " trims to "", so a warning is shown and no request
            // is made.
            if (feedbackText.getText().toString().trim().equals("")) {
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(FeedbackActivity.this, backBtn, "请输入反馈意见", false);
                return;
            }
            sendsuggest(UrlVO.sendsuggest_Url);
        }
    }

    private void sendsuggest(final String url) {
        new Thread() {
            @Override
            public void run() {
                // A post that returns anything other than "success" is reported like a thrown
                // error, with what 1. Each request hands its own client over as msg.obj.
                Message msg = sendsuggestHandler.obtainMessage();
                String str = "";
                try {
                    UrLClient urlclient = new UrLClient();
                    // The client is attached before the post, so case 1 can still read its
                    // wrongstr if the post throws.
                    msg.obj = urlclient;
                    JSONObject jsonall = new JSONObject();
                    jsonall.put("content", feedbackText.getText().toString().trim());
                    // The network call runs on this background thread, not the main thread.
                    str = urlclient.postsendCookiesData(url, jsonall, FeedbackActivity.this);
                    if (str.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failure to build the JSON body, is reported as
                    // case 1, which shows the client's wrongstr in a toast.
                    msg.what = 1;
                }
                // Sent once per request, whichever branch set what.
                sendsuggestHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler sendsuggestHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that comes after the user has left the screen has no window to show in.
            if (isDestroyed()) {
                return;
            }
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    // A "success" reply is then checked again: its body is read through getInput,
                    // and it counts as a success only if its "success" field equals "1".
                    String httpstr = urlclient.getInput();
                    if (null != httpstr && !httpstr.equals("")) {
                        if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            alertpop = new WarnPopWindow(FeedbackActivity.this, backBtn, "意见反馈成功", true);
                        } else {
                            if(alertpop!=null){
                                alertpop.dismiss();
                            }
                            // Any other value uses the reply's "code" field, which ErrorReport
                            // turns into the message shown.
                            alertpop = new WarnPopWindow(FeedbackActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    } else {
                        // An empty body shows nothing and leaves without calling
                        // super.handleMessage.
                        return;
                    }
                    break;
                case 1:
                    Toast.makeText(FeedbackActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        if(alertpop!=null){
            alertpop.dismiss();
        }
        // The content view is replaced with an empty layout before super.onDestroy runs.
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
}
