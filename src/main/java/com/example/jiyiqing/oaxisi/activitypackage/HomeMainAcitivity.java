/*
 * Hosts the app's two main screens in a FragmentTabHost whose visible tab strip is a RadioGroup
 * rather than the host's own indicators. Each checked radio button selects the tab at the matching
 * index in the fragments array. The back key hands control to MyApplication.exit() instead of
 * closing just this screen.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;

public class HomeMainAcitivity extends FragmentActivity {

    private FragmentTabHost mTabHost;
    private RadioGroup tab_menu;
    private RadioButton tab_aci;
    private RadioButton tab_friend;
    /**
     * Tab order: index 0 is Fragment_Data and index 1 is Fragment_Me, the same indices the radio
     * listener passes to setCurrentTab.
     */
    private final Class[] fragments = {
            Fragment_Data.class,
            Fragment_Me.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main_acitivity);
        MyApplication.addActivity(this);

        initView();
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any addTab call; the tab fragments are swapped inside
        // R.id.realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        final int count = fragments.length;
        for (int i = 0; i < count; i++) {
            // Tag and indicator are just the index as text, "0" and "1"; what the user actually
            // taps is the RadioGroup.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
            mTabHost.addTab(tabSpec, fragments[i], null);
        }
        tab_menu = (RadioGroup) findViewById(R.id.tab_menu);
        StaticData.radiogroupnowscale(tab_menu, 0, 111);
        tab_aci = (RadioButton) findViewById(R.id.tab_aci);
        tab_friend = (RadioButton) findViewById(R.id.tab_friend);

        tab_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rb) {
                // Any checked ID other than the two buttons leaves the current tab unchanged.
                switch (rb) {
                    case R.id.tab_aci:
                        mTabHost.setCurrentTab(0);
                        break;
                    case R.id.tab_friend:
                        mTabHost.setCurrentTab(1);
                        break;
                }
            }
        });

        //选中第一个
        mTabHost.setCurrentTab(0);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the back key's down event is consumed here; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyApplication.exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
