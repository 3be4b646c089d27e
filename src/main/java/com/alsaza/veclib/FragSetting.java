/*
 * Shows each preference's value as its summary. setAllSummary registers this fragment as the
 * change listener and feeds each current value once through onPreferenceChange, and later changes
 * go through the same method. It reads the screen, so call it only after the preferences are
 * added.
 */
package com.alsaza.veclib;

import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;

/**
 * 设置界面基类：每一项的当前值显示为摘要，值改变时随之更新。
 */
public abstract class FragSetting extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    public void setAllSummary() {
        PreferenceScreen screen = getPreferenceScreen();
        // Only direct children of the screen are visited; preferences inside a category get no
        // listener or summary.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            p.setOnPreferenceChangeListener(this);
            if (p instanceof EditTextPreference)
                onPreferenceChange(p, ((EditTextPreference) p).getText());
            else if (p instanceof TwoStatePreference)
                onPreferenceChange(p, ((TwoStatePreference) p).isChecked());
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean)
            preference.setSummary((Boolean) newValue ? "开" : "关");
        else
            preference.setSummary(String.valueOf(newValue));
        // Returning true lets every new value be saved. Booleans read 开 or 关 and anything else
        // goes through String.valueOf, so a null text shows null.
        return true;
    }
}
