/*
 * Full-screen splash that records the screen's width scale against a 750-pixel design width in
 * shared data, shows the launch image, and after two seconds opens MainActivity and closes itself.
 */
package com.example.jiyiqing.oaxisi.activitypackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.jiyiqing.oaxisi.R;
import com.example.jiyiqing.oaxisi.staticpackage.StaticData;
import com.example.jiyiqing.oaxisi.urlget.UrlVO;

public class LaunchActivityActivity extends Activity {

    private DisplayMetrics dm;
    private float scale;
    private ImageView lunchimg;
    private Message m;
    /**
     * Created on the main thread, so the delayed runnable runs there; onDestroy clears its pending
     * work.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_launch);
        // 按设计宽度750px适配，StaticData的*nowscale方法读取"nowscale"
        dm = getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen gives 1080 / 750 = 1.44.
        scale = dm.widthPixels / 750f;
        // Saved as the text form of the float, e.g. "1.44".
        UrlVO.saveShareData("nowscale", String.valueOf(scale), this);
        lunchimg = (ImageView) findViewById(R.id.lunchimg);
        lunchimg.setImageBitmap(StaticData.readBitMap(this, R.drawable.launch_icon));

        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LaunchActivityActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so going back from
                // MainActivity does not return to it.
                LaunchActivityActivity.this.finish();
            }

        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base Activity handling of every key, back
        // included, is skipped on the splash.
        return false;
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed before its two seconds are up opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
