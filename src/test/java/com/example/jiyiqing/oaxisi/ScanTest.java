/*
 * Feeds camera preview frames holding generated QR codes to ScanActivity and checks what it
 * returns. A known code comes back with the server's record for it and the caller's nowdevice, an
 * unknown one with an empty string, and a blank frame with nothing; back gives RESULT_CANCELED.
 */
package com.example.jiyiqing.oaxisi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.example.jiyiqing.oaxisi.activitypackage.ScanActivity;
import com.example.jiyiqing.oaxisi.urlget.Json;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class ScanTest extends AppTestBase {

    private ScanActivity open(String nowdevice) throws Exception {
        login();
        return launch(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("nowdevice", nowdevice));
    }

    /** Shows the preview frame to the camera the screen opened: the code centred, white around it. */
    static void show(ScanActivity scan, String code) throws Exception {
        // Reads the private camera field and builds a frame of the preview size in a YUV 4:2:0
        // layout: width × height luma bytes set to 255, white, followed by half as many chroma
        // bytes set to 128, the neutral value.
        Field field = ScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (code != null) {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            // Centres a 200 × 200 code; for a 640 × 480 preview it starts at column 220 and row
            // 140, and each dark module sets its luma byte to 0.
            int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (matrix.get(x, y)) {
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        // Delivers the frame through the preview callback the activity registered.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedCodeIsLookedUpAndReturned() throws Exception {
        ScanActivity scan = open("E1001");
        show(scan, "S2002");
        waitFor(scan::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        Json json = new Json();
        assertEquals("S2002", json.getReturnValue(result.getStringExtra("infostr"), "equipment_id"));
        assertEquals("sensor", json.getReturnValue(result.getStringExtra("infostr"), "equipment_type"));
        assertEquals("E1001", result.getStringExtra("nowdevice"));
    }

    @Test
    public void frameWithoutCodeIsSkippedUnknownCodeReturnsEmptyBackCancels() throws Exception {
        ScanActivity scan = open("");
        // A frame without a code does not finish the screen, so the unknown code that follows is
        // the one answered.
        show(scan, null);
        show(scan, "X9999");
        waitFor(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("", shadowOf(scan).getResultIntent().getStringExtra("infostr"));

        ScanActivity other = launch(ScanActivity.class);
        other.findViewById(R.id.backBtn).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
