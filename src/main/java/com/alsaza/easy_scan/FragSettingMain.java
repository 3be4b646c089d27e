/*
 * Loads R.xml.frag_setting_main into this preference fragment, then calls the inherited
 * setAllSummary once those preferences have been added.
 */
package com.alsaza.easy_scan;

import android.os.Bundle;

import com.alsaza.veclib.FragSetting;

public class FragSettingMain extends FragSetting {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.frag_setting_main);
        setAllSummary();
    }
}
