/*
 * Shows the about layout, with the app name from GVar set into its txt_app_name text view.
 */
package com.alsaza.easy_scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ActivityAbout extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.txt_app_name)).setText(GVar.appName);
    }
}
