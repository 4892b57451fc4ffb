/*
 * Drives a phone-number sign-up screen through two server round trips. Tapping the get-code button
 * with a phone number entered opens a pop-up that downloads a picture code and saves any session
 * cookie it sets. Confirming the typed picture code posts it with the phone number from a worker
 * thread, and a reply with success "1" starts a 60-second countdown that keeps the button
 * disabled. Tapping register checks that all four fields are filled and that the passwords match,
 * then posts the SMS code; a success reply opens InputInfoActivity with the phone and password.
 * Each worker thread hands its result to a main-thread Handler, and server failure codes appear in
 * one warning pop-up that replaces any earlier one.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

@SuppressLint("SetTextI18n")
public class RegisterActivity extends Activity {
    private Button backBtn;
    private Button getConfirBtn;
    private Button registerBtn;
    private Bitmap userIcon;
    /**
     * At most one warning pop-up is kept: every place that shows a new one dismisses the previous
     * one first.
     */
    private WarnPopWindow alertpop;
    private LinearLayout allClickLinear;
    // 声明EditText
    private TextView registerphontTxt;
    private TextView registercodeTxt;
    private TextView registerpwdTxt;
    private TextView registerpwdagainTxt;

    /**
     * Created only after the server accepts a code request; onDestroy cancels it.
     */
    private MyCount mc;//倒计时函数
    /**
     * Picture code confirmed in the pop-up; it is set on the main thread before gettokendata
     * starts and is sent as au_img_code.
     */
    private String codestr;
    /**
     * The picture-code pop-up last opened; each get-code tap replaces it, and onDestroy dismisses
     * it.
     */
    private CodePopWindow codepop;
    /**
     * One parser shared by both handlers, and it is called only on the main thread.
     */
    private Json jsonGet=new Json();
    private ImageView loginIcon;
    private ImageView confirmationIcon;
    private ImageView changePwIcon;
    private ImageView reChangePwIcon;
    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    Handler gettokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This runs on the main thread. The worker thread sets msg.what and hands its own
            // client over as msg.obj, and the response body is read back from it here.
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                	// A null or empty body ends this case with no visible change. With success "1"
                	// the button stays unclickable until the countdown's onFinish; any other value
                	// shows the server's code as text from ErrorReport.
                	String httpstr= urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                    	String success=jsonGet.getReturnValue(httpstr, "success");
                	if(success.equals("1")){
                		// 60000 ms in 1000 ms steps gives about sixty ticks, and each tick
                		// rewrites the button label.
                		mc = new MyCount(60000, 1000);
                        mc.start();
                        getConfirBtn.setClickable(false);
                	}else{
                		String codestr=jsonGet.getReturnValue(httpstr, "code");
                		if(alertpop!=null){
                          alertpop.dismiss();
                  	    }
                  	    alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,ErrorReport.ErrorReportStr(codestr),false);
                	}
                    }
                    break;
                case 1:
                	// Each request has its own client, so wrongstr belongs to this request.
                	Toast.makeText(RegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //post请求短信验证码
    private void gettokendata(final  String url){
        // The post is network work, so it runs off the main thread, and its result returns only
        // through gettokenHandler.
        new Thread() {
            @Override
            public void run() {
                // A result other than "success" is reported like a network error, with what 1.
                final Message msg = gettokenHandler.obtainMessage();
                try {
                    UrLClient urlclient=new UrLClient();
                    // The client is attached before the request so that the handler can read
                    // either its response body or its wrongstr from it.
                    msg.obj = urlclient;
                    JSONObject obj=new JSONObject();
                    // The JSON body holds the trimmed phone number, the fixed goal "regist" and
                    // the stored picture code.
                    obj.put("mobile", registerphontTxt.getText().toString().trim());
                    obj.put("goal", "regist");
                    obj.put("au_img_code", codestr);
                    if (urlclient.postsendCookiesData(url,obj,RegisterActivity.this).equals("success")) {
                        msg.what = 0;
                    } else {
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                // Each thread sends exactly one message, whichever branch set what.
                gettokenHandler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Follows the same pattern as gettokenHandler, but for the SMS-code check, and its success
     * case opens the next screen instead of starting a countdown.
     */
    Handler checktokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UrLClient urlclient = (UrLClient) msg.obj;
            switch (msg.what) {
                case 0:
                    String httpstr= urlclient.getInput();
                    if(httpstr!=null&&!httpstr.equals("")){
                       String success=jsonGet.getReturnValue(httpstr, "success");
                       // The trimmed password and phone go to InputInfoActivity as the "password"
                       // and "phone" extras. This activity is not finished, so Back from there
                       // returns to the filled form.
                       if(success.equals("1")){
                          Intent intent = new Intent(RegisterActivity.this,InputInfoActivity.class);
                          intent.putExtra("password",  registerpwdTxt.getText().toString().trim());
                          intent.putExtra("phone", registerphontTxt.getText().toString().trim());
                          startActivity(intent);
                       }else{
                           String codestr=jsonGet.getReturnValue(httpstr, "code");
                           if(alertpop!=null){
                              alertpop.dismiss();
                           }
                           alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,ErrorReport.ErrorReportStr(codestr),false);
                       }
                     }
                    break;
                case 1:
                	Toast.makeText(RegisterActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //post检验的后台数据
    private void checkData(final  String url){
        new Thread() {
            @Override
            public void run() {
                final Message msg = checktokenHandler.obtainMessage();
                try {
                    UrLClient urlclient=new UrLClient();
                    msg.obj = urlclient;
                    JSONObject obj=new JSONObject();
                    // Only the typed SMS code is posted here; the phone and passwords stay on this
                    // screen until the success reply.
                    obj.put("au_code", registercodeTxt.getText().toString().trim());
                    if (urlclient.postsendCookiesData(url,obj,RegisterActivity.this).equals("success")) {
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

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        //将activity添加到集合中
        MyApplication.addActivity(this);
        // 严格模式：检测磁盘和网络访问并记录日志
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        // With penaltyLog only, network or disk access on this thread is logged, not stopped.
        StrictMode.setThreadPolicy(policy);
        // Because penaltyDeath follows penaltyLog, a leaked SQLite object is logged and then ends
        // the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());
        // 初始化数据
        init();
    }
    //初始化
    private void init() {
        // 返回按钮
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 120, 88);
        backBtn.setOnClickListener(new backBtnOnClick());

        // 获取验证码
        getConfirBtn= (Button) findViewById(R.id.getConfirBtn);
        StaticData.buttonnowscale(getConfirBtn, 156, 60);
        getConfirBtn.setOnClickListener(new getConfirBtnOnClick());

        // 注册
        registerBtn= (Button) findViewById(R.id.registerBtn);
        StaticData.buttonnowscale(registerBtn, 710, 100);
        registerBtn.setOnClickListener(new registerBtnOnClick());
        
        // The four field icons are scaled with the same arguments, 36 and 42; loginIcon also takes
        // focus when the background is tapped.
        loginIcon= (ImageView) findViewById(R.id.loginIcon);
        StaticData.imageviewnowscale(loginIcon, 36, 42);
        
        confirmationIcon= (ImageView) findViewById(R.id.confirmationIcon);
        StaticData.imageviewnowscale(confirmationIcon, 36, 42);
        
        changePwIcon= (ImageView) findViewById(R.id.changePwIcon);
        StaticData.imageviewnowscale(changePwIcon, 36, 42);
        
        reChangePwIcon= (ImageView) findViewById(R.id.reChangePwIcon);
        StaticData.imageviewnowscale(reChangePwIcon, 36, 42);

        // 整体点击事件
        allClickLinear= (LinearLayout) findViewById(R.id.allClickLinear);
        // Taps on the page background hide the keyboard; see allClickLinearOnClick.
        allClickLinear.setOnClickListener(new allClickLinearOnClick());

        // 手机号
        registerphontTxt= (TextView) findViewById(R.id.registerphontTxt);

        // 验证码
        registercodeTxt= (TextView) findViewById(R.id.registercodeTxt);

        // 密码
        registerpwdTxt= (TextView) findViewById(R.id.registerpwdTxt);

        // 再次输入密码
        registerpwdagainTxt= (TextView) findViewById(R.id.registerpwdagainTxt);
    }



    @Override
    protected void onDestroy() {
        // Cancelling first keeps onTick and onFinish from reaching getConfirBtn after the activity
        // is gone.
        if(mc!=null){
            mc.cancel();
            mc=null;
        }
        // Pop-ups still showing are closed so their windows do not outlive the activity.
        if(codepop!=null){
            codepop.dismiss();
        }
        if(alertpop!=null){
            alertpop.dismiss();
        }
        // The form layout is swapped for an empty one before the superclass teardown; System.gc
        // only asks the runtime to collect.
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
    // 倒计时函数重写
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Restores the label, background and clickability that onTick and the success handler
            // changed.
            getConfirBtn.setText("获取验证码");
            getConfirBtn.setBackgroundResource(R.drawable.getconfirbtnimg);
            getConfirBtn.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remainder: with 42,700 ms left the label reads
            // "42s后获取".
            getConfirBtn.setText(millisUntilFinished / 1000 + "s后获取"); // 剩余秒数显示
            // The grey background marks the countdown; clickability stays off from the success
            // handler until onFinish.
            getConfirBtn.setBackgroundResource(R.drawable.configgrey);
        }
    }

    //获取图片的验证码
    public  class CodePopWindow extends PopupWindow {
        private LinearLayout piccodeback;
        private EditText writecodeTxt;
        private SimpleDraweeView codepic;
        private LinearLayout poppaycontent;
        private Button poppaysurebtn,poppaycancelbtn;
        @SuppressLint({"DefaultLocale", "DrawAllocation"})
        public  CodePopWindow(final Context mContext, View parent ) {
            super(parent);
            View view = View.inflate(mContext, R.layout.getpiccode_pop_window, null);
            setWidth(LayoutParams.FILL_PARENT);
            setHeight(LayoutParams.FILL_PARENT);
            setFocusable(true);
            setOutsideTouchable(false);
            setContentView(view);
            // Anchored at the top of the parent's window with no offset.
            showAtLocation(parent, Gravity.TOP, 0, 0);
            update();
            piccodeback= (LinearLayout) view.findViewById(R.id.piccodeback);
            StaticData.linearlayoutnowscale(piccodeback, 613, 80);

            writecodeTxt= (EditText) view.findViewById(R.id.writecodeTxt);
            codepic=(SimpleDraweeView) view.findViewById(R.id.codepic);
            StaticData.imageviewnowscale(codepic, 120, 70);
            poppaycontent=(LinearLayout) view.findViewById(R.id.poppaycontent);
            StaticData.linearlayoutnowscale(poppaycontent, 710, 313);

            poppaysurebtn=(Button) view.findViewById(R.id.poppaysurebtn);
            StaticData.buttonnowscale(poppaysurebtn, 260, 100);

            poppaycancelbtn= (Button) view.findViewById(R.id.poppaycancelbtn);
            StaticData.buttonnowscale(poppaycancelbtn, 260, 100);

            getPicCode(UrlVO.Host_Url+"users/requestAuPic");
            codepic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPicCode(UrlVO.Host_Url+"users/requestAuPic");
                }
            });
            poppaysurebtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pop-up closes before the check, so an empty entry only shows the toast,
                    // and the get-code button must be tapped again for a new pop-up.
                    dismiss();
                    if(writecodeTxt.getText().toString().trim().equals("")){
                    	Toast.makeText(RegisterActivity.this, "请输入图片验证码", Toast.LENGTH_SHORT).show();
                    }else{
                    // The trimmed code is stored on the activity before the request thread starts,
                    // and that thread reads it from there.
                    codestr=writecodeTxt.getText().toString().trim();
                    gettokendata(UrlVO.getcode_Url);
                    }
                }
            });
            poppaycancelbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        //获取图片验证码
        private void getPicCode(final String path){
          // The download runs on a worker thread; the picture or the toast is shown on the main
          // thread.
          new Thread() {
            @Override
            public void run() {
             HttpURLConnection conn=null;
        	 try {    
        		 URL url=new URL(path);
        		 conn=(HttpURLConnection) url.openConnection();
        		 conn.setRequestMethod("GET");
        		 // Connecting and each read are limited to 5000 ms. Any failure, including a
        		 // timeout, ends in the toast below.
        		 conn.setConnectTimeout(5000);
        		 conn.setReadTimeout(5000);
        		 final InputStream inStream = conn.getInputStream();  
                 ByteArrayOutputStream outstream = new ByteArrayOutputStream();  
                 // The cookie from the picture response is saved under "JSESSIONID" before the
                 // body is read; an absent or empty header skips the save.
                 String cookie=conn.getHeaderField("set-cookie");
                 if(cookie!=null&&cookie.length()>0){
                	 UrlVO.saveShareData("JSESSIONID", cookie,RegisterActivity.this);
                 }
                 // Reads in chunks of up to 1024 bytes until read returns -1; a 2,500-byte picture
                 // might arrive as 1024, 1024 and 452 bytes.
                 byte[] buffer =  new byte[1024];  
                 int len =- 1;  
                 while ((len = inStream.read(buffer)) != - 1) {  
                        outstream.write(buffer, 0, len);  
                 }
                outstream.close();  
                inStream.close();  
         
                final byte[] data = outstream.toByteArray();  
         
                // decodeByteArray returns null when the bytes are not an image, and that null is
                // passed on to the view.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                runOnUiThread(new Runnable() {
                    public void run() {
                        codepic.setImageBitmap(bitmap);
                    }
                });
        	 } catch (Exception e) {
        		runOnUiThread(new Runnable() {
        		    public void run() {
        		        Toast.makeText(RegisterActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
        		    }
        		});
        	 } finally {
        		 // Disconnecting closes the stream too, also when the read failed partway.
        		 if(conn!=null){
        			 conn.disconnect();
        		 }
        	 }
            }
          }.start();
        }
    }


    // 获取验证码响应
    public  class getConfirBtnOnClick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Hides the keyboard and moves focus to backBtn, so no text field keeps focus before a
            // pop-up opens.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            backBtn.requestFocus();
            // Only a non-empty trimmed phone number opens the picture pop-up. Any earlier pop-up
            // is dismissed so that only one shows.
            if(registerphontTxt.getText().toString().trim().equals("")){
            	if(alertpop!=null){
                  alertpop.dismiss();
          	     }
          	    alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"请输入手机号",false);
            }else{
                if(codepop!=null){
                    codepop.dismiss();
                }
                codepop=new CodePopWindow(RegisterActivity.this, backBtn);
            }
        }
    }

    // 返回按钮响应
    public  class backBtnOnClick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    }

    // 点击空白响应
    public  class allClickLinearOnClick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // 获取InputMethodManager，隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Focus moves to loginIcon so that no text field keeps it once the keyboard hides.
            loginIcon.requestFocus();
        }
    }

    // 注册按钮响应
    public  class registerBtnOnClick implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // 获取InputMethodManager，隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // Fields are checked top to bottom, and only the first problem found is shown, each in
            // a fresh warning pop-up.
            backBtn.requestFocus();
            // 检测手机号是否为空
            if(registerphontTxt.getText().toString().trim().equals("")){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"请输入手机号",false);
            }
            // 检测验证码是否为空
            else if(registercodeTxt.getText().toString().trim().equals("")){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"请输入验证码",false);
            }
            // 检测密码是否为空
            else if(registerpwdTxt.getText().toString().trim().equals("")){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"请输入密码",false);
            }
            // 检测再次输入密码是否为空
            else if(registerpwdagainTxt.getText().toString().trim().equals("")){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"请再次输入密码",false);
            }
            // 检测两次密码输入是否一致
            else if(!registerpwdagainTxt.getText().toString().trim().equals(registerpwdTxt.getText().toString().trim())){
                if(alertpop!=null){
                    alertpop.dismiss();
                }
                // Both entries are trimmed before comparing, so "abc1 " and "abc1" count as the
                // same password.
                alertpop=new WarnPopWindow(RegisterActivity.this,backBtn,"两次密码输入不一致 ，请重新输入",false);
            }else{
                // All checks passed, so only now is the SMS code sent. The phone and password are
                // read again in the success handler.
                checkData(UrlVO.checkcode_Url);
            }
        }
    }
}
