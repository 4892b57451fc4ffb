/*
 * Stand-in for Facebook Fresco's SimpleDraweeView. Fresco's real AARs depend on support-v4 23 and
 * on native code that cannot load under Robolectric, so this is a plain ImageView whose
 * setImageURI fetches http/https images itself on a worker thread and shows them on the main
 * thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads an http or https URI in the background and shows it when decoded; a failed fetch or
     * undecodable bytes leave the current image unchanged. Any other URI is handed to ImageView.
     */
    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            super.setImageURI(uri);
            return;
        }
        final String address = uri.toString();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call fetches again on a new thread with no cache, unlike Fresco, which caches
        // images.
        Thread worker = new Thread(() -> {
            byte[] bytes = fetch(address);
            if (bytes == null) {
                return;
            }
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> setImageBitmap(bitmap));
        }, "SimpleDraweeView-fetch");
        worker.setDaemon(true);
        worker.start();
    }

    /** Returns the body of a successful GET, or null on any failure. */
    private static byte[] fetch(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
