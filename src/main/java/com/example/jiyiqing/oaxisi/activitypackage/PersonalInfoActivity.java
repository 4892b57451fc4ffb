/*
 * Edits the user's profile from values kept in shared data: photo_id, true_name, mobile, province,
 * city and address. The address is changed through ChangeAddressActivity (request 0) and the photo
 * through the system image picker (request 1); both results arrive in onActivityResult. Saving
 * posts the name and address, while a picked photo is turned into a file and uploaded as Base64.
 * Both requests store their client in urlclient and report to infoHandler, which finishes with
 * RESULT_OK when the reply's "success" is "1" and otherwise shows a popup or a toast.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 个人信息: edits the name and address that Fragment_Me stored, and uploads a new photo. It
 * finishes with RESULT_OK after a successful save or upload.
 */
public class PersonalInfoActivity extends Activity {
    private Button backBtn, saveBtn;
    private SimpleDraweeView photoImg;
    private EditText nameText;
    private TextView mobileText, addressText;
    /**
     * Kept as three values, not as the display text, because the save request sends province and
     * city as one nested object and address on its own.
     */
    private String province, city, address;
    private WarnPopWindow alertpop;
    private UrLClient urlclient;
    private Json jsonGet = new Json();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        MyApplication.addActivity(this);
        province = UrlVO.getShareData("province", this);
        city = UrlVO.getShareData("city", this);
        address = UrlVO.getShareData("address", this);
        init();
    }

    private void init() {
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        photoImg = (SimpleDraweeView) findViewById(R.id.photoImg);
        StaticData.imageviewnowscale(photoImg, 116, 116);
        // The photo is loaded from the server by id, built as Host_Url + "users/readImage?id=" +
        // the stored photo_id.
        photoImg.setImageURI(Uri.parse(UrlVO.Host_Url + "users/readImage?id=" + UrlVO.getShareData("photo_id", this)));
        photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                // Request code 1 marks the image picker's result in onActivityResult.
                startActivityForResult(i, 1);
            }
        });
        nameText = (EditText) findViewById(R.id.nameText);
        nameText.setText(UrlVO.getShareData("true_name", this));
        mobileText = (TextView) findViewById(R.id.mobileText);
        mobileText.setText(UrlVO.getShareData("mobile", this));
        addressText = (TextView) findViewById(R.id.addressText);
        addressText.setText(province + city + address);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PersonalInfoActivity.this, ChangeAddressActivity.class);
                i.putExtra("province", province);
                i.putExtra("city", city);
                i.putExtra("address", address);
                // The current three parts go to ChangeAddressActivity and come back under the same
                // extra names with request code 0.
                startActivityForResult(i, 0);
            }
        });
        saveBtn = (Button) findViewById(R.id.saveBtn);
        StaticData.buttonnowscale(saveBtn, 710, 100);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateinfo(UrlVO.updateinfo_Url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the address and photo as they are, for both request
        // codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 0) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            address = data.getStringExtra("address");
            // The parts are joined with no separator, the same way init builds the first display
            // text.
            addressText.setText(province + city + address);
        } else if (requestCode == 1) {
            String path = getPath(data.getData());
            if (path == null) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The decoded bitmap is passed to StaticData.createDir with the name "photo.jpg", and
            // the string it returns is the path of the file that is uploaded.
            Bitmap bitmap = StaticData.getimage(path, null);
            uploadphoto(UrlVO.uploadphoto_Url, StaticData.createDir("photo.jpg", bitmap));
        }
    }

    // 选中图片的文件路径
    private String getPath(Uri uri) {
        // A "file" URI already carries the path; any other URI is looked up through the MediaStore
        // DATA column, and a missing cursor or empty result gives null.
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    private void updateinfo(final String url) {
        new Thread() {
            public void run() {
                Message msg = infoHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    JSONObject obj = new JSONObject();
                    // Body shape: {"true_name": name, "city": {"province": p, "city": c},
                    // "address": a}, where the name is taken trimmed from the field at send time.
                    obj.put("true_name", nameText.getText().toString().trim());
                    JSONObject json = new JSONObject();
                    json.put("province", province);
                    json.put("city", city);
                    obj.put("city", json);
                    obj.put("address", address);
                    if (urlclient.postsendCookiesData(url, obj, PersonalInfoActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                infoHandler.sendMessage(msg);
            }
        }.start();
    }

    private void uploadphoto(final String url, final String path) {
        new Thread() {
            public void run() {
                Message msg = infoHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    File file = new File(path);
                    // The buffer is sized to the file, and the loop repeats because one read call
                    // may fill only part of it; a 300000-byte file ends with read equal to 300000.
                    byte[] bytes = new byte[(int) file.length()];
                    FileInputStream in = new FileInputStream(file);
                    int read = 0;
                    while (read < bytes.length) {
                        read += in.read(bytes, read, bytes.length - read);
                    }
                    in.close();
                    JSONObject obj = new JSONObject();
                    // NO_WRAP keeps the Base64 text on one line, so the JSON string holds no line
                    // breaks.
                    obj.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
                    if (urlclient.postsendCookiesData(url, obj, PersonalInfoActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                infoHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler infoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (httpstr == null || httpstr.equals("")) {
                        return;
                    }
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        // Save and upload share this handler, so success of either one ends the
                        // screen with RESULT_OK.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(PersonalInfoActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    Toast.makeText(PersonalInfoActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops results still queued so the handler does not run against a destroyed activity.
        infoHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
}
