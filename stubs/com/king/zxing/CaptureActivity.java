/*
 * Stand-in for the camera scan screen of the com.king.zxing QR library (its support-library
 * version is not served). The camera is a device: this screen only shows the title it is given;
 * a decoded code comes back to the caller as the "SCAN_RESULT" extra with RESULT_OK.
 */
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("key_title"));
    }
}
