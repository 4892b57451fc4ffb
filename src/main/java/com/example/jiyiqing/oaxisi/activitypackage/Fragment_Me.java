/*
 * Shows the user's profile and settings screen. It loads the profile and the latest published
 * version number on background threads; each thread posts a message to a main-thread handler,
 * which reads the reply and updates fields and views. The profile fields are stored in shared data
 * before they are shown. Clicks open other activities, toggle push delivery through JPush, check
 * for an update, clear the cache, or log out. Every confirmation is a full-screen popup built from
 * one alert layout, kept in a field and dismissed before a new one of its kind is shown.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.DataCleanManager;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The views are held as fields because the handlers and click listeners update them after init has
 * run.
 */
public class Fragment_Me extends Fragment {
    private View parentView = null;
    private TextView meTitle;
    private TextView bangdingText, userName,tuichuText,xiugaiText,yijianText,haopingText,guanyuText;
    private SimpleDraweeView photomy;
    private Button kaiguanNum;
    private WarnPopWindow alertpop;
    /**
     * Both handlers use this parser. They are created without a looper argument, so they run on
     * the thread that built the fragment and their uses of the parser never overlap.
     */
    private Json jsonGet = new Json();
    private TextView jianchaText, versionNum,huancunNum;
    /**
     * A worker thread sets each client before posting its message, and the matching handler then
     * reads the reply body from that client.
     */
    private UrLClient urlclient,versionclient;

    private OutPopWindow outpop;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and filled once. Later calls reuse it, so init and the first
        // profile load run only on the first call.
        if (parentView == null) {
            parentView = inflater.inflate(R.layout.fragment_me, null);
            init(parentView);
            gerPersonData(UrlVO.person_Url);
        }
        // A reused view may still be attached to the container from an earlier call. A view can
        // have only one parent, and adding it again while attached would throw, so it is detached
        // here first.
        ViewGroup parent = (ViewGroup) parentView.getParent();
        if (parent != null) {
            parent.removeView(parentView);
        }
        // Unlike the profile load, the version check runs on every call, so version is refetched
        // each time the view is returned.
        getVersion();
        return parentView;
    }

    @SuppressLint("HandlerLeak")
    Handler personHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has nowhere to go.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr != null && !httpstr.equals("")) {
                        // The body must carry success equal to "1". Its data object then holds the
                        // profile, and a nested city object holds province and city.
                        if( jsonGet.getReturnValue(httpstr, "success").equals("1")){
                            String datastr=jsonGet.getReturnValue(httpstr, "data");
                            String citystr = jsonGet.getReturnValue(datastr, "city");
                            // Each field is written to shared data first, and the name and photo
                            // below are read back from those stored values.
                            UrlVO.saveShareData("mobile", jsonGet.getReturnValue(datastr, "mobile"),getActivity());
                            UrlVO.saveShareData("password", jsonGet.getReturnValue(datastr, "password"),getActivity());
                            UrlVO.saveShareData("true_name", jsonGet.getReturnValue(datastr, "true_name"),getActivity());
                            UrlVO.saveShareData("photo_id", jsonGet.getReturnValue(datastr, "photo_id"),getActivity());
                            UrlVO.saveShareData("province", jsonGet.getReturnValue(citystr, "province"),getActivity());
                            UrlVO.saveShareData("city", jsonGet.getReturnValue(citystr, "city"),getActivity());
                            UrlVO.saveShareData("address", jsonGet.getReturnValue(datastr, "address"),getActivity());

                            // The photo is fetched by id from the host; for example, a photo_id of
                            // 42 gives Host_Url followed by users/readImage?id=42.
                            Uri uri1 = Uri.parse(UrlVO.Host_Url+"users/readImage?id="+UrlVO.getShareData("photo_id",getActivity()));
                            photomy.setImageURI(uri1);
                            userName.setText(UrlVO.getShareData("true_name",getActivity()));
                        }
                        else{
                            // Any warning already on screen is closed so that only one stays
                            // visible. The new warning shows the text ErrorReport maps from the
                            // reply's code.
                            if (alertpop != null) {
                                alertpop.dismiss();
                            }
                            alertpop = new WarnPopWindow(getActivity(), meTitle,ErrorReport.ErrorReportStr( jsonGet.getReturnValue(httpstr, "code")), false);
                        }
                    }
                    break;
                case 1:

                    // wrongstr is the error text the client kept for the failed request.
                    Toast.makeText(getActivity(), urlclient.wrongstr,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the cookie-carrying request off the main thread and hands the result to personHandler.
     * urlclient is assigned before the message is sent, so the handler always finds it set.
     */
    private void gerPersonData(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = personHandler.obtainMessage();

                try {
                    urlclient = new UrLClient();
                    // Only the exact return "success" gives what 0. Any other return, or an
                    // exception, gives what 1.
                    if (urlclient.getSendCookiesData(url,getActivity()).equals("success")) {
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
     * Latest version code published by the server. It stays 0 until a reply with success "1"
     * arrives, and jianchaText compares it with versioncode.
     */
    int version=0;
    /**
     * Name and code of the installed package, both read in init from PackageManager.
     */
    String versionName;
    int versioncode;
    /**
     * Handles only what 0. A failed check posts what 1, which matches no case and leaves version
     * unchanged.
     */
    Handler versionHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    String httpstr = versionclient.getInput();
                    if (httpstr != null && !httpstr.equals("")) {
                        if( jsonGet.getReturnValue(httpstr, "success").equals("1")){

                            String datastr=jsonGet.getReturnValue(httpstr, "data");
                            // The data object's version entry is read as an int, so it compares
                            // numerically with the installed versionCode.
                            version= jsonGet.getReturnInt(datastr, "version");
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };


    @SuppressLint("HandlerLeak")
    private void getVersion() {
        new Thread() {
            @Override
            public void run() {
                Message msg = versionHandler.obtainMessage();

                try {
                    versionclient = new UrLClient();
                    if (versionclient.getData(UrlVO.getversion_Url, getActivity()).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }

                versionHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Binds every view and listener. It must run before personHandler handles a reply, because
     * that handler writes to photomy and userName, which are assigned here.
     */
    private void init(View view) {
        meTitle = (TextView) view.findViewById(R.id.meTitle);
        StaticData.textviewnowscale(meTitle,0,88);
        bangdingText = (TextView) view.findViewById(R.id.bangdingText);
        //设置绑定设备
        bangdingText.setOnClickListener(new bangdingTextOnClick());
        userName = (TextView) view.findViewById(R.id.userName);
        photomy = (SimpleDraweeView) view.findViewById(R.id.photomy);
        StaticData.imageviewnowscale(photomy,116,116);
        photomy.setOnClickListener(new photoBgOnClick());

        jianchaText = (TextView) view.findViewById(R.id.jianchaText);
        jianchaText.setOnClickListener(new jianchaTextOnClick());
        versionNum = (TextView) view.findViewById(R.id.versionNum);
        try {
            // getActivity() is non-null here because init runs from onCreateView, while the
            // fragment is attached.
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
             versionName= pi.versionName;
            versioncode= pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The label is "Ver" followed by the name; for example, versionName 1.2 gives "Ver1.2".
        versionNum.setText("Ver"+versionName);
        qinglicontent= (LinearLayout) view.findViewById(R.id.qinglicontent);
         huancunNum= (TextView) view.findViewById(R.id.huancunNum);
        qinglicontent.setOnClickListener(new qinglicontentClick());
         yijianText= (TextView) view.findViewById(R.id.yijianText);
        yijianText.setOnClickListener(new yijianTextOnClick());
        haopingText= (TextView) view.findViewById(R.id.haopingText);
        haopingText.setOnClickListener(new haopingTextOnClick());
        guanyuText= (TextView) view.findViewById(R.id.guanyuText);
        guanyuText.setOnClickListener(new guanyuTextOnClick());
        kaiguanNum=(Button)view.findViewById(R.id.kaiguanNum);
        StaticData.buttonnowscale(kaiguanNum,94,60);
        // ispushclose holds "true" while push is off. A click flips the stored value and the
        // switch image. JPush is called only when its stopped state disagrees with the new
        // setting, so resume or stop is never repeated.
        kaiguanNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UrlVO.getShareData("ispushclose",getActivity()).equals("true")){
                    kaiguanNum.setBackgroundResource(R.drawable.tuion);
                    UrlVO.saveShareData("ispushclose","false",getActivity());
                    if(JPushInterface.isPushStopped(getActivity())){
                        JPushInterface.resumePush(getActivity());
                    }
                }else{
                    kaiguanNum.setBackgroundResource(R.drawable.tuioff);
                    UrlVO.saveShareData("ispushclose","true",getActivity());
                    if(!JPushInterface.isPushStopped(getActivity())){
                        JPushInterface.stopPush(getActivity());
                    }
                }
            }
        });
        xiugaiText= (TextView) view.findViewById(R.id.xiugaiText);
        xiugaiText.setOnClickListener(new xiugaiTextOnClick());
        tuichuText= (TextView) view.findViewById(R.id.tuichuText);
        tuichuText.setOnClickListener(new tuichuTextOnClick());
        // Any stored value other than "false" shows the off image. The switch therefore starts on
        // only when "false" has been saved.
        if(UrlVO.getShareData("ispushclose",getActivity()).equals("false")){
            kaiguanNum.setBackgroundResource(R.drawable.tuion);
        }else{
            kaiguanNum.setBackgroundResource(R.drawable.tuioff);
        }
        try {
            // The cache size text comes from DataCleanManager. If that call throws, the label
            // keeps its layout text.
            huancunNum.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Request code 0 is the one photoBgOnClick uses. When the personal info screen finishes with
     * RESULT_OK, the profile is fetched again, which refreshes the stored fields, the name and the
     * photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                gerPersonData(UrlVO.person_Url);

            }
        }
    }
    public class photoBgOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(),
                    PersonalInfoActivity.class);
            // Started through the fragment, so the result comes back to this fragment's
            // onActivityResult with request code 0.
            startActivityForResult(intent, 0);

        }

    }
    public class xiugaiTextOnClick implements View.OnClickListener{
        public void onClick(View view){
            Intent intent = new Intent(getActivity(),
                    ChangePasswordActivity.class);
            startActivity(intent);
        }
    }
    public class guanyuTextOnClick implements View.OnClickListener{
        public void onClick(View view){
           // Opens the about page in whichever app handles ACTION_VIEW for web links.
           Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.purifier-maker.example/chn/about.asp#aboutShow3"));
            startActivity(i);
        }
    }
    public class yijianTextOnClick implements View.OnClickListener {

        public void onClick(View view) {
            Intent  intent = new Intent(getActivity(),
                    FeedbackActivity.class);
            startActivity(intent);
        }

    }
    public class haopingTextOnClick implements View.OnClickListener{
        public void onClick(View view){
            // When the app store package is installed, the app's detail page is opened inside that
            // store. Otherwise a popup offers to download the store.
            if(isAvilible(getActivity(),"com.tencent.android.qqdownloader")){

                launchAppDetail("com.example.demouser.purifier", "com.tencent.android.qqdownloader");
            }else{
                if(installPop!=null){
                    installPop.dismiss();
                }
                installPop=new InstallPop(getActivity(),meTitle);
            }
        }
    }
    /**
     * Kept so that a repeated click dismisses the earlier popup before showing a new one.
     */
    InstallPop  installPop;
    /**
     * Scans every installed package and compares names ignoring case. It returns at the first
     * match, and returns false when nothing matches or the list is empty.
     */
    private boolean isAvilible(Context context, String packageName){
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for(int i = 0; i < pinfo.size(); i++){
            String pn = pinfo.get(i).packageName;
            if(pn.equalsIgnoreCase(packageName)){
               return  true;
            }
        }
       return false;
    }
    /**
     * Creating one displays it: the constructor fills the whole screen and shows it at the top of
     * parent. It takes focus and ignores outside touches, so only its two buttons close it.
     */
    public class InstallPop extends PopupWindow {
        private LinearLayout popbackgroundImg;
        private TextView popText;
        private Button alertcancelBtn, alertsureBtn;

        public InstallPop(Context mContext, View parent) {
            super(parent);
            View view = View
                    .inflate(mContext, R.layout.alertpopwindow, null);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();
            popbackgroundImg = (LinearLayout) view
                    .findViewById(R.id.popbackgroundImg);
            popText = (TextView) view.findViewById(R.id.popText);

            alertcancelBtn = (Button) view
                    .findViewById(R.id.alertcancelBtn);
            alertsureBtn = (Button) view
                    .findViewById(R.id.alertsureBtn);
            popText.setText("没有安装应用宝,请去安装");
            StaticData.linearlayoutnowscale(popbackgroundImg,500,313);
            StaticData.buttonnowscale(alertcancelBtn,250,117);
            StaticData.buttonnowscale(alertsureBtn,250,117);
            alertsureBtn.setText("安装");
            alertcancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InstallPop.this.dismiss();

                }

            });
            alertsureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismisses the popup first, then opens the store's download page through
                    // ACTION_VIEW.
                    InstallPop.this.dismiss();
                    Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.tencent.android.qqdownloader");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            });


        }

    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // Adds NEW_TASK, so the store opens as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/**
 * Kept so that a new update popup replaces any popup already shown.
 */
private JiancePopWindow jiancePopWindow;
    private class jianchaTextOnClick implements View.OnClickListener{
        public void onClick(View view){
            // For example, a server version of 12 against an installed code of 10 shows the update
            // popup. If no version reply has succeeded, version is still 0 and the toast saying
            // the app is current appears.
            if(version>versioncode){
                if(jiancePopWindow!=null){
                    jiancePopWindow.dismiss();
                }
                jiancePopWindow=new JiancePopWindow(getActivity(),meTitle);
            }else{
                Toast.makeText(getActivity(), "已是最新版本",
                        Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Uses the same layout and behaviour as InstallPop, with the text and confirm button set for
     * an update. Confirming opens the app's download page.
     */
    public class JiancePopWindow extends PopupWindow {
        private LinearLayout popbackgroundImg;
        private TextView popText;
        private Button alertcancelBtn, alertsureBtn;

        public JiancePopWindow(Context mContext, View parent) {
            super(parent);
            View view = View
                    .inflate(mContext, R.layout.alertpopwindow, null);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();
            popbackgroundImg = (LinearLayout) view
                    .findViewById(R.id.popbackgroundImg);
            popText = (TextView) view.findViewById(R.id.popText);

            alertcancelBtn = (Button) view
                    .findViewById(R.id.alertcancelBtn);
            alertsureBtn = (Button) view
                    .findViewById(R.id.alertsureBtn);
            popText.setText("发现新版本,是否更新");
            StaticData.linearlayoutnowscale(popbackgroundImg,500,313);
            StaticData.buttonnowscale(alertcancelBtn,250,117);
            StaticData.buttonnowscale(alertsureBtn,250,117);
            alertsureBtn.setText("更新");
            alertcancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    JiancePopWindow.this.dismiss();

                }

            });
            alertsureBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                     JiancePopWindow.this.dismiss();
                    Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.demouser.purifier");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            });


        }

    }
    /**
     * Opens the binding screen with empty device id, type and device name extras.
     */
    private class bangdingTextOnClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(getActivity(),
                    BindingActivity.class);
            intent.putExtra("deviceid","");
            intent.putExtra("type","");
            intent.putExtra("devicename","");
            startActivity(intent);
        }
    }



    /**
     * Drops any profile reply already queued when the fragment pauses. A worker thread still
     * running can post after this, and versionHandler messages are left alone.
     */
    @Override
    public void onPause() {
        if(personHandler!=null){
            personHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }
    Animatable animatable;
    private TextView qingliText;
    private LinearLayout qinglicontent;
    private ClearPopWindow clearPopWindow;


    /**
     * Logout confirmation. popText is not set here, so the popup shows whatever text the layout
     * holds.
     */
    public class OutPopWindow extends PopupWindow {
        private LinearLayout popbackgroundImg;
        private TextView popText;
        private Button alertcancelBtn, alertsureBtn;

        public OutPopWindow(Context mContext, View parent) {
            super(parent);
            View view = View
                    .inflate(mContext, R.layout.alertpopwindow, null);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();
            popbackgroundImg = (LinearLayout) view
                    .findViewById(R.id.popbackgroundImg);
            popText = (TextView) view.findViewById(R.id.popText);

            alertcancelBtn = (Button) view
                    .findViewById(R.id.alertcancelBtn);
            alertsureBtn = (Button) view
                    .findViewById(R.id.alertsureBtn);
            StaticData.linearlayoutnowscale(popbackgroundImg,500,313);
            StaticData.buttonnowscale(alertcancelBtn,250,117);
            StaticData.buttonnowscale(alertsureBtn,250,117);
            alertcancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    OutPopWindow.this.dismiss();

                }

            });
            alertsureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OutPopWindow.this.dismiss();
                    // Clears the login keys and every profile field that personHandler saved, so
                    // none of the previous user's profile stays stored.
                    UrlVO.clearShareData("account", getActivity());
                    UrlVO.clearShareData("pwd", getActivity());
                    UrlVO.clearShareData("islogin",getActivity());
                    UrlVO.clearShareData("nowsndevice",getActivity());
                    UrlVO.clearShareData("cityname",getActivity());
                    for (String key : new String[]{"mobile", "password", "true_name", "photo_id", "province", "city", "address"}) {
                        UrlVO.clearShareData(key, getActivity());
                    }

                    // CLEAR_TOP removes any activities above an existing MainActivity in the task
                    // before it is shown. The current activity is also finished.
                    Intent i=new Intent(getActivity(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().finish();
                }

            });


        }

    }
    private class tuichuTextOnClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if(outpop!=null){
                outpop.dismiss();
            }
            outpop = new OutPopWindow(getActivity(), meTitle);

        }

    }
    /**
     * The prompt copies huancunNum's label when the popup is built, so it shows the size computed
     * in init, or "0M" after a clear.
     */
    public class ClearPopWindow extends PopupWindow {
        private LinearLayout popbackgroundImg;
        private TextView popText;
        private Button alertcancelBtn, alertsureBtn;

        public ClearPopWindow(Context mContext, View parent) {
            super(parent);
            View view = View
                    .inflate(mContext, R.layout.alertpopwindow, null);
            this.setWidth(LayoutParams.MATCH_PARENT);
            this.setHeight(LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            this.setOutsideTouchable(false);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.TOP, 0, 0);
            this.update();
            popbackgroundImg = (LinearLayout) view
                    .findViewById(R.id.popbackgroundImg);
            popText = (TextView) view.findViewById(R.id.popText);

            alertcancelBtn = (Button) view
                    .findViewById(R.id.alertcancelBtn);
            alertsureBtn = (Button) view
                    .findViewById(R.id.alertsureBtn);
            popText.setText("当前缓存"+huancunNum.getText().toString().trim()+"，是否清理？");
            StaticData.linearlayoutnowscale(popbackgroundImg,500,313);
            StaticData.buttonnowscale(alertcancelBtn,250,117);
            StaticData.buttonnowscale(alertsureBtn,250,117);
            alertcancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ClearPopWindow.this.dismiss();

                }

            });
            alertsureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearPopWindow.this.dismiss();

                    try {
                        DataCleanManager.clearAllCache(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The label is set to "0M" even when clearing throws, because the exception is
                    // caught above.
                    huancunNum.setText("0M");
                }

            });


        }

    }
    /**
     * Replaces any open clear-cache popup with a new one anchored on meTitle.
     */
    private class qinglicontentClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
          if(clearPopWindow!=null){
              clearPopWindow.dismiss();
          }
            clearPopWindow = new ClearPopWindow(getActivity(), meTitle);
           }

    }
    private boolean istuioff=false;

}
