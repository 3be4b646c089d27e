package com.alsaza.easy_scan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 设置界面。主菜单打开 activity_setting_main；各扫描界面以 EXTRA_LAYOUT 传入本模式的设置布局。
 */
public class ActivitySettingMain extends AppCompatActivity {
    public static final String EXTRA_LAYOUT = "layout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the preference fragment in fragment_setting.
        setContentView(getIntent().getIntExtra(EXTRA_LAYOUT, R.layout.activity_setting_main));
    }
}
