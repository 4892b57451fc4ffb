/*
 * Lets the user edit a province, city and street address and hands them back to the activity that
 * started it. onCreate fills the label and address field from the incoming extras. Tapping the
 * city label starts CityActivity with request code 0, and onActivityResult copies the picked
 * province and city into the fields and the label. The next button checks that the label and the
 * address are not blank, showing a warning pop window for the first one that is. Leaving by the
 * back key or the back button gives RESULT_CANCELED.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;

/**
 * Edits a province, city and street address and returns them to the caller; RESULT_CANCELED
 * means cancelled, RESULT_OK carries all three extras.
 */
public class ChangeAddressActivity extends Activity {
    /**
     * province and city start from the launch extras and are replaced by a CityActivity result.
     * The next button returns these fields, not the label text.
     */
    private String province;
    private String city;
    private String address;
    private TextView cityText;
    private EditText addressText;
    private Button backBtn;
    private Button nextBtn;
    /**
     * Only the latest warning pop window is kept, so it can be dismissed before the next one is
     * shown.
     */
    private WarnPopWindow alertpop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        MyApplication.addActivity(this);
        Intent i = getIntent();
        // Any of these extras may be null; the city text then stays empty until a city is picked.
        province = i.getStringExtra("province");
        city = i.getStringExtra("city");
        address = i.getStringExtra("address");
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 120, 88);
        backBtn.setOnClickListener(new backBtnclick());
        cityText = (TextView) findViewById(R.id.cityText);
        cityText.setText(province == null || city == null ? "" : province + city);
        cityText.setOnClickListener(new cityclick());
        nextBtn = (Button) findViewById(R.id.nextBtn);
        StaticData.buttonnowscale(nextBtn, 710, 100);
        nextBtn.setOnClickListener(new nextBtnOnClick());
        addressText = (EditText) findViewById(R.id.addressText);
        addressText.setText(address);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //监控/拦截/屏蔽返回键
        // Back is handled only on ACTION_DOWN so one press finishes once, returning
        // RESULT_CANCELED like the back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private class backBtnclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_CANCELED, i);
            finish();
        }
    }

    private class cityclick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The intype extra marks the request as an edit, and request code 0 is the value
            // onActivityResult checks.
            Intent i = new Intent(ChangeAddressActivity.this, CityActivity.class);
            i.putExtra("intype", "edit");
            startActivityForResult(i, 0);
        }
    }

    private class nextBtnOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) ChangeAddressActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(ChangeAddressActivity.this.getWindow().getDecorView().getWindowToken(), 0);
            }         //隐藏键盘
            // Moving focus to the back button after hiding the keyboard takes focus off the
            // address field.
            backBtn.requestFocus();
            // The city text is province plus city, so it is empty until both are given or picked.
            if (cityText.getText().toString().trim().equals("")) {
                // Dismissing first leaves at most one warning on screen when next is tapped
                // repeatedly.
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ChangeAddressActivity.this, backBtn, "请选择省市", false);
            } else if (addressText.getText().toString().trim().equals("")) {
                if (alertpop != null) {
                    alertpop.dismiss();
                }
                alertpop = new WarnPopWindow(ChangeAddressActivity.this, backBtn, "请输入地址", false);
            } else {
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                setResult(Activity.RESULT_OK, i);
                i.putExtra("city", city);
                i.putExtra("province", province);
                // The address goes back trimmed, so "  Main Rd 5 " is returned as "Main Rd 5".
                i.putExtra("address", addressText.getText().toString().trim());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled pick, leaves the current province, city and label
        // unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            cityText.setText(province + city);
        }
    }

    @Override
    protected void onDestroy() {
        setContentView(R.layout.empty);
        System.gc();    //告诉系统回收
        super.onDestroy();
    }
}
