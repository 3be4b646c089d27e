/*
 * Checks the main menu's title and buttons, and that values saved through the main settings
 * fragment reach GVar. The menu reloads GVar when it gets the settings screen's result.
 * Robolectric does not deliver that result when an activity finishes, so each test finishes the
 * settings screen and hands the result over itself. A number setting that does not parse keeps its
 * default.
 */
package com.alsaza.easy_scan;

import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppSetup {

    static PreferenceFragmentCompat preferences(ActivitySettingMain settings) {
        // The settings screen holds its preference fragment in the fragment_setting container.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
    }

    @Test
    public void startsOnTheMainMenuWithoutPhonePermission() {
        ActivityMain main = startMain();
        assertEquals("专业扫码 V1.17", main.getSupportActionBar().getTitle());
        for (String label : new String[]{"简单扫描", "去重扫描", "累加扫描", "多码同品", "扫描枪", "我的条码", "设置", "注册", "关于"}) {
            assertNotNull(label, button(main, label));
        }
        // Phone permission was not granted, so the serial stays as freshProcess left it.
        assertEquals("", GVar.sn);
    }

    @Test
    public void mainSettingsChangedAreInGVarBackOnTheMenu() {
        ActivityMain main = startMain();
        ActivitySettingMain settings = open(main, "设置", ActivitySettingMain.class);
        PreferenceFragmentCompat fragment = preferences(settings);
        EditTextPreference ip = (EditTextPreference) fragment.findPreference("server_ip");
        assertEquals("192.168.0.104", ip.getSummary());
        // setText does not run the change listener on its own. Calling the listener first does
        // what the edit dialog does before saving, and a false return leaves the old value in
        // place.
        if (ip.callChangeListener("127.0.0.1")) ip.setText("127.0.0.1");
        assertEquals("127.0.0.1", ip.getSummary());
        EditTextPreference pos = (EditTextPreference) fragment.findPreference("material_pos");
        pos.setText("5");
        SwitchPreferenceCompat repeat = (SwitchPreferenceCompat) fragment.findPreference("is_not_repeat");
        assertEquals("开", repeat.getSummary());
        repeat.setChecked(false);
        settings.finish();
        // Answers the menu's request for settings with code 0 and no data. This triggers the menu
        // to reload GVar from the preferences.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 0, null);
        assertEquals("127.0.0.1", GVar.server_ip);
        assertEquals(5, GVar.material_pos);
        // cust_material_len was never written in this test, so 20 is the value GVar holds when
        // that key is unset.
        assertEquals(20, GVar.cust_material_len);
        assertFalse(GVar.is_not_repeat);
    }

    @Test
    public void aSettingThatIsNotANumberKeepsItsDefault() {
        ActivityMain main = startMain();
        ActivitySettingMain settings = open(main, "设置", ActivitySettingMain.class);
        ((EditTextPreference) preferences(settings).findPreference("material_len")).setText("abc");
        settings.finish();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 0, null);
        // "abc" is not a number, so material_len stays at its default of 10.
        assertEquals(10, GVar.material_len);
    }
}
