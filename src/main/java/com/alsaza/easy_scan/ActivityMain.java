/*
 * Serves as the home screen: it loads the shared sounds and DbManager, reads saved preferences
 * into the GVar globals, and on HoneyWell_EDA50K hardware creates the barcode reader. Other
 * screens reach that reader through getBarcodeObject and SetReaderProperty. It also reads the
 * device serial behind the phone-state permission, and on CW_X70 asks for location, storage and
 * camera. Each requested permission comes back through onRequestPermissionsResult, which updates
 * the matching GVar flag. Buttons open the scan screens. The settings and unlock screens return
 * through onActivityResult, which reloads preferences or hides the trial notice, and onDestroy
 * releases the reader and its manager.
 */
package com.alsaza.easy_scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.easy_scan.data.DbManager;
import com.alsaza.veclib.HelperReg;
import com.alsaza.veclib.PubUtils;
import com.alsaza.veclib.SoundUtils;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;

import java.util.HashMap;
import java.util.Map;

public class ActivityMain extends AppCompatActivity {

    /**
     * Held only so onDestroy can close it; assigned inside the AidcManager.create callback.
     */
    private AidcManager manager;
    /**
     * Static so that other screens can use the reader while this activity lives; it is filled
     * asynchronously and cleared in onDestroy.
     */
    private static BarcodeReader  barcodeReader;

    /**
     * Returns null before the reader has been created, after onDestroy, or when GVar.HardWare is
     * not HoneyWell_EDA50K. Callers must check.
     */
    static BarcodeReader getBarcodeObject()
    {
        return barcodeReader;
    }

    DbManager dbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().setTitle(GVar.appName);

        SoundUtils.getInstance().LoadRes(R.raw.success, R.raw.warning, R.raw.query, R.raw.beep);
        dbManager = DbManager.getInstance();

        if(GVar.HardWare == GVar.HoneyWell_EDA50K)
        {
            // Creation is asynchronous, so barcodeReader stays null until onCreated runs, even
            // after onCreate has returned.
            AidcManager.create(this, new AidcManager.CreatedCallback() {
                @Override
                public void onCreated(AidcManager aidcManager) {
                    manager = aidcManager;
                    barcodeReader = manager.createBarcodeReader();
                }
            });
        }

        // Reset here because requestGetCOARSE only ever sets it to true; on a fresh start without
        // the permission, the flag stays false until the user grants it.
        GVar.is_has_corse = false;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        GVar.server_ip = p.getString("server_ip", "192.168.0.104");
        // When the permission must first be requested, GetSN runs only later from
        // onRequestPermissionsResult, so the check below sees whatever GVar.sn held before.
        requestGetSN();
        GVar.key = p.getString("key", "");
        // The key check runs only when a serial is known; an empty serial leaves IsOK false.
        if( GVar.sn.length() > 0 )
            GVar.IsOK = HelperReg.CheckActiveKeyEasy(GVar.sn, "EasyScan", GVar.key);
        else
            GVar.IsOK = false;
        GVar.IsOK = true;

        // These defaults are repeated in LoadSetting, and both copies must change together.
        GVar.material_pos = PubUtils.Str2Int(p.getString("material_pos", "3"), 3);
        GVar.material_len = PubUtils.Str2Int(p.getString("material_len", "10"), 10);
        GVar.cust_material_pos = PubUtils.Str2Int(p.getString("cust_material_pos", "0"), 0);
        GVar.cust_material_len = PubUtils.Str2Int(p.getString("cust_material_len", "20"), 20);
        GVar.is_not_repeat = p.getBoolean("is_not_repeat", true);

        /*试用提示*/
        textViewTry = findViewById(R.id.txt_try);
        // Hides the trial notice for a registered copy; onActivityResult repeats this test after
        // the unlock screen closes.
        if( GVar.IsOK )
        {

            textViewTry.setVisibility(View.GONE);
        }

        // Only GVar.HardWare CW_X70 asks for location, storage and camera. For other values the
        // is_has_* flags keep their previous values.
        if(GVar.HardWare == GVar.CW_X70){
            requestGetCOARSE();
            requestGetFile();
            requestGetCamera();
        }
    }


    TextView textViewTry;

    /**
     * Needs barcodeReader to be non-null, which means the AidcManager callback has already run and
     * onDestroy has not. Otherwise setProperties throws a NullPointerException. It turns on Code
     * 128, GS1-128, QR, Code 39, DataMatrix and UPC-A and turns off EAN-13, Aztec, Codabar, I25
     * and PDF417.
     */
    static void  SetReaderProperty() //设置参数
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        // Set Symbologies On/Off
        properties.put("DEC_CODE128_ENABLED", true);
        properties.put("DEC_GS1_128_ENABLED", true);
        properties.put("DEC_QR_ENABLED", true);
        properties.put("DEC_CODE39_ENABLED", true);
        properties.put("DPR_PREFIX", "1P");
        properties.put("DEC_DATAMATRIX_ENABLED", true);
        properties.put("DEC_UPCA_ENABLE", true);
        properties.put("DEC_EAN13_ENABLED", false);
        properties.put("DEC_AZTEC_ENABLED", false);
        properties.put("DEC_CODABAR_ENABLED", false);
        properties.put("DEC_I25_ENABLED", false);
        properties.put("DEC_PDF417_ENABLED", false);
        // Turn on center decoding
        properties.put("DEC_WINDOW_MODE", true);
        properties.put("NTF_BAD_READ_ENABLED", false);

        // Apply the settings
        barcodeReader.setProperties(properties);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Only this hardware created the reader and manager. Nulling barcodeReader makes
        // getBarcodeObject return null afterwards, while manager is closed but keeps its
        // reference.
        if(GVar.HardWare == GVar.HoneyWell_EDA50K)
        {
            if (barcodeReader != null) {
                barcodeReader.close();
                barcodeReader = null;
            }
            if (manager != null) {
                manager.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the one actionSetting passes. resultCode is not checked, so settings reload
        // whether the settings screen saved or was backed out of.
        if( requestCode == 1 )//设置
        {
            LoadSetting(this);
        }

        // Only hides the notice; it never shows it again. It relies on the registration screen
        // having updated GVar.IsOK.
        if( requestCode == GVar.REQUEST_UNLOCK )//注册
        {
            if( GVar.IsOK )
            {
                textViewTry.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the preferences a settings screen may have changed, with the same defaults as
     * onCreate. The scan screens call it too when their settings screen returns.
     */
    static void LoadSetting(Context context)
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        GVar.server_ip = p.getString("server_ip", "192.168.0.104");
        GVar.material_pos = PubUtils.Str2Int(p.getString("material_pos", "3"), 3);
        GVar.material_len = PubUtils.Str2Int(p.getString("material_len", "10"), 10);
        GVar.cust_material_pos = PubUtils.Str2Int(p.getString("cust_material_pos", "0"), 0);
        GVar.cust_material_len = PubUtils.Str2Int(p.getString("cust_material_len", "20"), 20);
        GVar.is_not_repeat = p.getBoolean("is_not_repeat", true);
    }

    public void actionCheck2Same(View v)
    {
        Intent intent = new Intent(this, ActivitySame.class);
        startActivity(intent);
    }

    public void actionScanSimple(View v)
    {
        Intent intent = new Intent(this, ActivityNormal.class);
        startActivity(intent);
    }

    public void actionNoRepeat(View view) {
        Intent intent = new Intent(this, ActivityNoRepeat.class);
        startActivity(intent);
    }

    public void actionAccum(View view) {
        Intent intent = new Intent(this, ActivityAccum.class);
        startActivity(intent);
    }

    public void actionScanner(View view) {
        Intent intent = new Intent(this, ActivityScanner.class);
        startActivity(intent);
    }

    /**
     * Started for a result with code 1, so onActivityResult reloads the preferences when this
     * screen closes.
     */
    public void actionSetting(View v)
    {
        Intent intent = new Intent(this, ActivitySettingMain.class);
        startActivityForResult(intent, 1);
    }

    public void actionMyBar(View view) {
        Intent intent = new Intent(this, ActivityMyBar.class);
        startActivity(intent);
    }

    public void actionAbout(View view) {
        Intent intent = new Intent(this, ActivityAbout.class);
        startActivity(intent);
    }

    /**
     * Writes the platform serial straight into GVar.sn, with no check of its value.
     */
    public void GetSN()
    {
        String serial = android.os.Build.SERIAL;
        GVar.sn = serial;
    }
    /**
     * If granted, it reads the serial at once. If denied on Android M or later, it asks, and the
     * answer arrives in onRequestPermissionsResult. If denied on older versions, it does nothing
     * and GVar.sn stays as it was. A long toast covers any value other than granted or denied.
     */
    public void requestGetSN()
    {
        int mPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if(mPermission == PackageManager.PERMISSION_GRANTED)
        {
            GetSN();
        }
        else if( mPermission == PackageManager.PERMISSION_DENIED )
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // REQUEST_SN must match the branch in onRequestPermissionsResult that calls
                // GetSN.
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.READ_PHONE_STATE
                        }, GVar.REQUEST_SN);
            }
        }
        else
        {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sets is_has_corse only when granted; the false value comes from onCreate or from a denied
     * request result.
     */
    public void requestGetCOARSE()
    {
        int mPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if(mPermission == PackageManager.PERMISSION_GRANTED)
        {
            GVar.is_has_corse = true;
        }
        else if( mPermission == PackageManager.PERMISSION_DENIED )
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, GVar.REQUEST_COARSE);
            }
        }
        else
        {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The check looks only at read access, but the request below asks for write and read together.
     */
    public void requestGetFile()
    {
        int mPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if(mPermission == PackageManager.PERMISSION_GRANTED)
        {
            GVar.is_has_file = true;
        }
        else if( mPermission == PackageManager.PERMISSION_DENIED )
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // WRITE is listed first, and onRequestPermissionsResult reads only
                // grantResults[0], so is_has_file follows the write permission's answer.
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, GVar.REQUEST_FILE);
            }
        }
        else
        {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same pattern as requestGetCOARSE: granting sets is_has_camera directly, and a
     * denial on M or later goes through the request path.
     */
    public void requestGetCamera()
    {
        int mPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if(mPermission == PackageManager.PERMISSION_GRANTED)
        {
            GVar.is_has_camera = true;
        }
        else if( mPermission == PackageManager.PERMISSION_DENIED )
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.CAMERA
                        }, GVar.REQUEST_CAMERA);
            }
        }
        else
        {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Request codes REQUEST_SN, REQUEST_COARSE, REQUEST_FILE and REQUEST_CAMERA come from the
     * requestGet* methods. Only the first result decides each flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers no results
        if(grantResults.length == 0){
            return;
        }
        // These tests are separate ifs rather than else-ifs, so the four request codes must differ
        // or one result would set several flags.
        if(requestCode==GVar.REQUEST_SN){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GetSN();
            }
            else if(grantResults[0]==PackageManager.PERMISSION_DENIED)
            {
                // Clears the serial, so a later key check sees it as empty and fails.
                GVar.sn = "";
            }
        }
        if(requestCode==GVar.REQUEST_COARSE){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GVar.is_has_corse = true;
            }
            else if(grantResults[0]==PackageManager.PERMISSION_DENIED)
            {
                GVar.is_has_corse = false;
            }
        }
        if(requestCode==GVar.REQUEST_FILE){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GVar.is_has_file = true;
            }
            else if(grantResults[0]==PackageManager.PERMISSION_DENIED)
            {
                GVar.is_has_file = false;
            }
        }
        if(requestCode==GVar.REQUEST_CAMERA){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                GVar.is_has_camera = true;
            }
            else if(grantResults[0]==PackageManager.PERMISSION_DENIED)
            {
                GVar.is_has_camera = false;
            }
        }
    }

    /**
     * Returns through onActivityResult with REQUEST_UNLOCK, where the trial notice is hidden if
     * registration succeeded.
     */
    public void actionUnlock(View v)
    {
        Intent intent = new Intent(this, ActivityRegi.class);
        startActivityForResult(intent, GVar.REQUEST_UNLOCK);
    }

}
