/*
 * Scans QR codes from the camera preview and looks up the device they name. The camera is opened
 * and its preview started in onResume and released in onPause. Each frame goes to onPreviewFrame
 * until one decodes; the text becomes a one-element equip_id list posted to getdevice_Url.
 * isdecoded stops further decoding while the lookup runs, and deviceHandler resets it on failure
 * so scanning resumes, or on success returns infostr and the caller's nowdevice with RESULT_OK.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.popwindowpackage.WarnPopWindow;
import com.example.jiyiqing.oaxisi.staticpackage.MyApplication;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.ErrorReport;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.example.jiyiqing.oaxisi.urlget.UrLClient;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 扫一扫: decodes the camera preview frames as QR codes. The code read is an equipment_id; its
 * record is looked up and returned as "infostr" ("" when none), with "nowdevice" passed back.
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback {
    private Button backBtn;
    private SurfaceView previewView;
    private Camera camera;
    /**
     * True from the first decoded frame until the lookup fails; while true, frames are ignored so
     * only one request is in flight.
     */
    private boolean isdecoded = false;
    private WarnPopWindow alertpop;
    private UrLClient urlclient;
    private Json jsonGet = new Json();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        MyApplication.addActivity(this);
        backBtn = (Button) findViewById(R.id.backBtn);
        StaticData.buttonnowscale(backBtn, 128, 88);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns RESULT_CANCELED with no extras.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        previewView = (SurfaceView) findViewById(R.id.previewView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opened in onResume and released in onPause, so the camera is held only while the
            // screen is in front; if opening fails only a toast is shown and camera stays null,
            // which onPause checks.
            camera = Camera.open();
            camera.setPreviewDisplay(previewView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before the camera is released so no frame is delivered to
            // this activity afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isdecoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The default preview format, NV21, begins with a full-size luminance plane, which is
            // what this source reads; the crop is the whole frame and the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws when a frame holds no readable code, so the next line runs only after
            // a real decode.
            String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            isdecoded = true;
            getinfo(UrlVO.getdevice_Url, code);
        } catch (Exception e) {
            // 此帧没有二维码，等下一帧
        }
    }

    private void getinfo(final String url, final String code) {
        new Thread() {
            public void run() {
                Message msg = deviceHandler.obtainMessage();
                try {
                    urlclient = new UrLClient();
                    JSONObject jsonall = new JSONObject();
                    JSONArray jsonarr = new JSONArray();
                    // The code is sent as a list with one element: {"equip_id": [code]}.
                    jsonarr.put(code);
                    jsonall.put("equip_id", jsonarr);
                    if (urlclient.postsendCookiesData(url, jsonall, ScanActivity.this).equals("success")) {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 1;
                }
                deviceHandler.sendMessage(msg);
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    Handler deviceHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String httpstr = urlclient.getInput();
                    if (jsonGet.getReturnValue(httpstr, "success").equals("1")) {
                        ArrayList<String> dataarr = new ArrayList<String>();
                        dataarr = jsonGet.getJSONnokeytitle(dataarr, httpstr, "data");
                        Intent i = new Intent();
                        // The first string of the reply's "data" array is returned, or "" when the
                        // array is empty.
                        i.putExtra("infostr", dataarr.size() == 0 ? "" : dataarr.get(0));
                        // nowdevice is passed back unchanged from the launching intent so the
                        // caller can tell which entry the scan was for.
                        i.putExtra("nowdevice", getIntent().getStringExtra("nowdevice"));
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        // Clearing the flag lets the next preview frame be decoded again after a
                        // server error.
                        isdecoded = false;
                        if (alertpop != null) {
                            alertpop.dismiss();
                        }
                        alertpop = new WarnPopWindow(ScanActivity.this, backBtn, ErrorReport.ErrorReportStr(jsonGet.getReturnValue(httpstr, "code")), false);
                    }
                    break;
                case 1:
                    // After a network failure scanning resumes as well.
                    isdecoded = false;
                    Toast.makeText(ScanActivity.this, urlclient.wrongstr, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Drops results still queued so the handler does not finish or show popups for a destroyed
        // activity.
        deviceHandler.removeCallbacksAndMessages(null);
        setContentView(R.layout.empty);
        System.gc();
        super.onDestroy();
    }
}
