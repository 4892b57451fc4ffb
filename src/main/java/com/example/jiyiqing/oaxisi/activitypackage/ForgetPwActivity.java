/*
 * Runs a forgotten-password screen as a chain of background requests whose results come back to
 * the UI thread through one Handler per step. Tapping the get-code button opens a picture-code
 * popup, which downloads the image and stores its session cookie; the typed picture code then goes
 * out with the phone number to request an SMS code, and success starts a 60-second countdown on
 * the button. Tapping complete checks the form fields, verifies the SMS code, then sends the new
 * password, then logs in with it. Each step starts the next one only when the reply's "success"
 * field is "1". The step's fields, the codestr value and the alertpop popup are shared across all
 * steps.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The four TextViews are looked up once in init and read both by the click handlers and by the
 * worker threads. The Handler fields are created while the activity object is built on the main
 * thread, so their handleMessage runs on that thread.
 */
public class ForgetPwActivity extends Activity {
    private Button backBtn;                 //返回
    private Button getConfirBtn;            //获取验证码

    private Button completBtn;              //完成

    private ImageView loginIcon;            //输入手机号图片
    private ImageView confirmationIcon;     //输入验证码图片
    private ImageView changePwIcon;         //修改密码图片
    private ImageView reChangePwIcon;       //再次修改密码图片


    //接收文本框---------------------------
    private TextView forgetphoneTxt;    //手机号码输入框
    private TextView forgetcodeTxt;     //验证码输入框

    private TextView forgetnewpwdTxt;       //新密码输入框
    private TextView forgetagainpwdTxt;     //确认新密码输入框
    //接收文本框---------------------------

    private MyCount mc;


    /**
     * Holds the most recent warning popup; every path that shows a new warning dismisses this one
     * first, so at most one is tracked at a time.
     */
    private WarnPopWindow alertpop;

    /**
     * Holds the open picture-code popup, if any; a new one replaces it after the old one is
     * dismissed.
     */
    private CodePopWindow codepop;
    private Bitmap userIcon;
    /**
     * Set from the popup's input just before gettokendata starts, and read by that worker thread
     * as the au_img_code value.
     */
    private String codestr;     //图片验证码


    //数据处理
    private Json jsonGet = new Json();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view in it with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        MyApplication.addActivity(this);


        // This thread policy only logs disk or network access made on the main thread, so it does
        // not stop the request threads started below.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // Unlike the thread policy, this one also adds penaltyDeath, so a leaked SQLite object is
        // logged and then ends the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());

        init();

    }

    /**
     * Looks up each view, passes fixed width/height pairs to the StaticData helpers, and attaches
     * the click listeners.
     */
    private void init() {
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new backBtnOnClick());

        getConfirBtn = (Button) findViewById(R.id.getConfirBtn);
        StaticData.buttonnowscale(getConfirBtn, 156, 60);
        getConfirBtn.setOnClickListener(new getConfirBtnOnClick());

        completBtn = (Button) findViewById(R.id.completBtn);
        StaticData.buttonnowscale(completBtn, 710, 100);
        completBtn.setOnClickListener(new registerBtnOnClick());

        loginIcon = (ImageView) findViewById(R.id.loginIcon);
        StaticData.imageviewnowscale(loginIcon, 36, 42);

        confirmationIcon = (ImageView) findViewById(R.id.confirmationIcon);
        StaticData.imageviewnowscale(confirmationIcon, 36, 42);

        changePwIcon = (ImageView) findViewById(R.id.changePwIcon);
        StaticData.imageviewnowscale(changePwIcon, 36, 42);

        reChangePwIcon = (ImageView) findViewById(R.id.reChangePwIcon);
        StaticData.imageviewnowscale(reChangePwIcon, 36, 42);

        forgetphoneTxt = (TextView) findViewById(R.id.forgetphoneTxt);
        forgetcodeTxt = (TextView) findViewById(R.id.forgetcodeTxt);
        forgetnewpwdTxt = (TextView) findViewById(R.id.forgetnewpwdTxt);
        forgetagainpwdTxt = (TextView) findViewById(R.id.forgetagainpwdTxt);

    }

    /**
     * The countdown is cancelled first so its onTick and onFinish no longer write to getConfirBtn
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        // Swaps in the empty layout and requests a garbage collection before the superclass
        // teardown runs.
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }

    /**
     * 返回
     */
    public class backBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }


    /**
     * 获取验证码
     */
    public class getConfirBtnOnClick implements View.OnClickListener {
        /**
         * Hides the soft keyboard and moves focus to the back button before checking input. An
         * empty or blank phone field shows a warning; otherwise a fresh picture-code popup opens.
         */
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            backBtn.requestFocus();
            // The check trims first, so a phone field of only spaces counts as empty.
            if (forgetphoneTxt.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "请输入手机号", false);
            } else {
                if(codepop != null){
                    codepop.dismiss();
                }
                codepop = new CodePopWindow(ForgetPwActivity.this, backBtn);
            }
        }
    }

    /**
     * Drives the wait after an SMS code is sent: the handler creates it with a 60000 ms span and
     * 1000 ms steps, and it rewrites getConfirBtn on each step.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Restores the button text and background, and makes the button clickable again; the
         * handler made it unclickable when the countdown started.
         */
        @Override
        public void onFinish() {
            getConfirBtn.setText("获取验证码");
            getConfirBtn.setBackgroundResource(R.drawable.getconfirbtnimg);
            getConfirBtn.setClickable(true);
        }

        /**
         * Integer division floors the seconds, so 59800 ms left gives 59 and the text "59s后获取".
         * Clickability is left unchanged here.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getConfirBtn.setText((millisUntilFinished / 1000) + "s后获取");
            getConfirBtn.setBackgroundResource(R.drawable.configgrey);
        }

    }

    /**
     * Full-screen popup where the user types the text shown in a downloaded picture code; its
     * confirm button hands that text to gettokendata.
     */
    public class CodePopWindow extends PopupWindow {
        private LinearLayout piccodeback;              //输入图片验证码背景
        private EditText writecodeTxt;            //接收输入验证码文字

        private SimpleDraweeView codepic;              //图片验证码

        private LinearLayout poppaycontent;            //内容
        private Button poppaysurebtn;                  //确定按钮
        private Button poppaycancelbtn;                //取消按钮

        /**
         * The layout is inflated and set as the content, then the popup is shown at the top of the
         * parent's window. The child views are looked up from the inflated view after showing, and
         * the first picture download starts at once.
         */
        public CodePopWindow(Context mContext, View parent) {
            super(parent);
            View view = View.inflate(mContext, R.layout.getpiccode_pop_window, null);
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // Focusable lets the EditText inside the popup take keyboard input, and with outside
            // touches off, taps outside do not close it.
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();

            piccodeback = (LinearLayout) view.findViewById(R.id.piccodeback);
            writecodeTxt = (EditText) view.findViewById(R.id.writecodeTxt);
            codepic = (SimpleDraweeView) view.findViewById(R.id.codepic);
            poppaycontent = (LinearLayout) view.findViewById(R.id.poppaycontent);
            poppaysurebtn = (Button) view.findViewById(R.id.poppaysurebtn);
            poppaycancelbtn = (Button) view.findViewById(R.id.poppaycancelbtn);

            StaticData.linearlayoutnowscale(piccodeback, 613, 80);
            StaticData.imageviewnowscale(codepic,120,70);
            StaticData.linearlayoutnowscale(poppaycontent, 710, 313);
            StaticData.buttonnowscale(poppaysurebtn, 260, 100);
            StaticData.buttonnowscale(poppaycancelbtn, 260, 100);

            getPicCode(UrlVO.Host_Url+"users/requestAuPic");

            // Tapping the picture downloads a new one; each download also stores the newest
            // session cookie.
            codepic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPicCode(UrlVO.Host_Url+"users/requestAuPic");
                }
            });

            // The popup is dismissed before the check, so a blank entry only shows a toast and the
            // user must tap get-code again. A non-blank entry is trimmed into codestr and the SMS
            // code request starts.
            poppaysurebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if(writecodeTxt.getText().toString().trim().equals("")){
                        Toast.makeText(ForgetPwActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                    }else{
                        codestr = writecodeTxt.getText().toString().trim();
                        gettokendata(UrlVO.getcode_Url);
                    }
                }
            });
            poppaycancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });
        }

        /**
         * 图片二进制下载
         *
         * @param path
         */
        private void getPicCode(final String path) {
          // Runs the download on a new thread and posts the result back with runOnUiThread. The
          // response body is read fully into memory, decoded into a Bitmap, and shown in codepic.
          new Thread() {
            @Override
            public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connect and read each time out after 5 seconds; a timeout lands in the catch
                // below and shows the failure toast.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                // The cookie header is read after getInputStream, once the response headers are
                // in. A non-empty value is stored through UrlVO.saveShareData under the key
                // JSESSIONID.
                String cookie = conn.getHeaderField("set-cookie");
                if(cookie != null&&cookie.length() > 0){
                    UrlVO.saveShareData("JSESSIONID",cookie,ForgetPwActivity.this);
                }
                // Copies the stream in chunks of up to 1024 bytes until read returns -1, the end
                // of the stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outstream.write(buffer, 0, len);
                }
                outstream.close();
                inStream.close();
                byte[] data = outstream.toByteArray();
                // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
                // image, and that null is then passed to setImageBitmap.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                runOnUiThread(new Runnable() {
                    public void run() {
                        codepic.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // Any exception, including a bad URL, a timeout or a read failure, ends in this
                // single toast, and no bitmap is set.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ForgetPwActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } finally {
                // The connection is released on both the success path and the failure path.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            }
          }.start();
        }

    }

    /**
     * 发送验证码
     */
    private void gettokendata(final String url) {
        // Requests an SMS code by posting the phone number, the goal "forget" and the picture
        // code, then reports the result to gettokenHandler. what 0 means the call returned
        // "success", and the handler then reads the reply body; what 1 means any other return
        // value or an exception.
        new Thread() {
            @Override
            public void run() {
                Message msg = gettokenHandler.obtainMessage();
                try {

                    UrLClient urlclient = new UrLClient();
                    // The client is attached before the request so the handler can read either its
                    // reply body or its wrongstr message.
                    msg.obj = urlclient;
                    JSONObject obj = new JSONObject();
                    obj.put("mobile", forgetphoneTxt.getText().toString().trim());
                    obj.put("goal", "forget");
                    obj.put("au_img_code",codestr);
                    String httpstr = urlclient.postsendCookiesData(url, obj, ForgetPwActivity.this);
                    if (httpstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                gettokenHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Handles the SMS code request's result on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler gettokenHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    // A null or empty reply body ends handling silently, without a toast or popup.
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    String successstr = jsonGet.getReturnValue(httpstr, "success");
                    // A "success" field of "1" starts a 60-second countdown with one tick per
                    // second and blocks further taps until onFinish. Any other value shows the
                    // ErrorReport text for the reply's "code" field.
                    if (successstr.equals("1")) {
                        mc = new MyCount(60000, 1000);
                        mc.start();
                        getConfirBtn.setClickable(false);
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    // Transport-level failures show the client's wrongstr text as a toast.
                    Toast.makeText(ForgetPwActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 完成修改密码
     */
    public class registerBtnOnClick implements View.OnClickListener {
        /**
         * Checks the form and, when every check passes, starts the three-request chain check code,
         * set password, log in.
         */
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                // hideSoftInputFromWindow用于隐藏虚拟键盘
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            backBtn.requestFocus();
            // The checks run in order and only the first failing one is shown: phone, SMS code,
            // new password, repeated password, then equality. All texts are trimmed, so "abc " and
            // "abc" count as equal.
            if (forgetphoneTxt.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "请输入注册时手机号", false);
            } else if (forgetcodeTxt.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "请输入验证码", false);
            } else if (forgetnewpwdTxt.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "请输入新密码", false);
            } else if (forgetagainpwdTxt.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "请再次输入新密码", false);
            } else if (!forgetagainpwdTxt.getText().toString().trim().equals(forgetnewpwdTxt.getText().toString().trim())) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, "两次密码输入不一致 ，请重新输入", false);
            } else {
                // The button is both unclickable and disabled while the chain runs, so a second
                // tap cannot start a parallel chain. The code-check and password handlers turn it
                // back on when their step fails.
                completBtn.setClickable(false);
                completBtn.setEnabled(false);
                checkData(UrlVO.checkcode_Url);
            }
        }
    }

    /**
     * 验证验证码
     *
     * @param path
     */
    private void checkData(final String path) {
        // Posts the typed SMS code as au_code and reports to checktokenHandler, using the same
        // what 0/1 scheme as gettokendata.
        new Thread() {
            @Override
            public void run() {
                Message msg = checktokenHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    JSONObject obj = new JSONObject();
                    obj.put("au_code", forgetcodeTxt.getText().toString().trim());
                    String httpstr = urlclient.postsendCookiesData(path, obj, ForgetPwActivity.this);
                    if (httpstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                checktokenHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * On a "success" field of "1" it goes on to the password request; on every other result except
     * an empty reply body it re-enables the complete button and shows the error.
     */
    @SuppressLint("HandlerLeak")
    Handler checktokenHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    String successstr = jsonGet.getReturnValue(httpstr, "success");
                    if (successstr.equals("1")) {
                        getForgetPwd(UrlVO.forgetpwd_Url);
                    } else {
                        completBtn.setEnabled(true);
                        completBtn.setClickable(true);
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    completBtn.setEnabled(true);
                    completBtn.setClickable(true);
                    Toast.makeText(ForgetPwActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 忘记密码接口
     *
     * @param url
     */
    private void getForgetPwd(final String url) {
        // Posts the trimmed new password as upassword and reports to forgetpwdHandler, again with
        // what 0 for a "success" return value and 1 otherwise.
        new Thread() {
            public void run() {
                Message msg = forgetpwdHandler.obtainMessage();
                try {
                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    JSONObject obj = new JSONObject();
                    obj.put("upassword", forgetnewpwdTxt.getText().toString().trim());
                    String returnstr = urlclient.postsendCookiesData(url, obj,ForgetPwActivity.this);
                    if (returnstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                forgetpwdHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Handles the password change result on the main thread, and re-enables the complete button on
     * the same failure paths as checktokenHandler.
     */
    @SuppressLint("HandlerLeak")
    Handler forgetpwdHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    String successstr = jsonGet.getReturnValue(httpstr, "success");
                    if (successstr.equals("1")) {
                        Toast.makeText(ForgetPwActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // After a successful change the same phone number and new password are
                        // used to log in.
                        getlogindata(UrlVO.login_Url);
                    } else {
                        completBtn.setEnabled(true);
                        completBtn.setClickable(true);
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    completBtn.setEnabled(true);
                    completBtn.setClickable(true);
                    Toast.makeText(ForgetPwActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 用户登录
     *
     * @param url
     */
    private void getlogindata(final String url) {

        // Logs in with the phone number as uname and the new password as upassword. It uses
        // postCookiesData rather than the postsendCookiesData call used by the earlier steps.
        new Thread() {
            @Override
            public void run() {
                Message msg = loginHandler.obtainMessage();
                try {

                    UrLClient urlclient = new UrLClient();
                    msg.obj = urlclient;
                    // 传入服务器需要的参数
                    JSONObject obj = new JSONObject();
                    obj.put("uname", forgetphoneTxt.getText().toString().trim());
                    obj.put("upassword", forgetnewpwdTxt.getText().toString().trim());
                    String webreturnstr = urlclient
                            .postCookiesData(url, obj,ForgetPwActivity.this);
                    if (webreturnstr.equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                loginHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Finishes the chain on the main thread. It does not touch the complete button, so after a
     * login failure that button stays disabled.
     */
    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();

                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }

                    String successstr = jsonGet.getReturnValue(httpstr, "success");
                    // A successful login saves the account, password, a logged-in flag and a fixed
                    // city name through UrlVO.saveShareData before opening the home screen.
                    if (successstr.equals("1")) {
                        UrlVO.saveShareData("account", forgetphoneTxt.getText().toString().trim(), ForgetPwActivity.this);
                        UrlVO.saveShareData("pwd", forgetnewpwdTxt.getText().toString().trim(), ForgetPwActivity.this);
                        UrlVO.saveShareData("islogin", "true", ForgetPwActivity.this);
                        UrlVO.saveShareData("cityname", "上海市", ForgetPwActivity.this);
                        // The home activity is started without calling finish(), so this screen
                        // stays on the back stack.
                        Intent intent = new Intent(ForgetPwActivity.this, HomeMainAcitivity.class);
                        startActivity(intent);
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ForgetPwActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }

                    break;
                case 1:
                    Toast.makeText(ForgetPwActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };


}
