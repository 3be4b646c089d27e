/*
 * Shows one stored code as text and as a QR image. On creation it reads the saved value from
 * preferences, or a default, and draws its QR image. Each scan delivered to HandleBarcode replaces
 * the value, redraws the text and image, saves the value and plays the success sound.
 */
package com.alsaza.easy_scan;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaza.veclib.SoundUtils;
import com.king.zxing.util.CodeUtils;

public class ActivityMyBar extends ScanActivity
{
    TextView mTextBarcode;
    private ImageView imageCode;
    /**
     * The current code, shared by HandleBarcode, onResume, ReadSetting and WriteSetting.
     */
    String sBarcode;

    @Override
    public void HandleBarcode(String s)
    {
        // Must be assigned before WriteSetting, which saves this field rather than the argument.
        sBarcode = s;
        mTextBarcode.setText(sBarcode);
        createQRCode(sBarcode);
        WriteSetting();
        SoundUtils.getInstance().playSuccess();
    }

    @Override
    public void ExportTxt()
    {

    }

    private void createQRCode(String str) {
        // Builds a 400-pixel QR bitmap with the easy drawable as its logo off the UI thread, then
        // posts the image update back to it. Views must be touched only on the UI thread.
        new Thread(() -> {
            /*生成二维码参数*/
            Bitmap bitmap = CodeUtils.createQRCode(str, 400, BitmapFactory.decodeResource(getResources(), R.drawable.easy));
            runOnUiThread(() -> imageCode.setImageBitmap(bitmap));
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mTextBarcode = findViewById(R.id.txt_barcode);
        imageCode = findViewById(R.id.imageCode);
        // Must come after the findViewById calls, because createQRCode's posted update uses
        // imageCode.
        ReadSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never sets this text itself, so this is what shows the loaded code first.
        mTextBarcode.setText(sBarcode);
    }

    public void actionRequestScan(View view) {
        RequestCameraScan();
    }

    public void ReadSetting()
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the built-in default when nothing has been saved under MY_BAR1.
        sBarcode = p.getString("MY_BAR1", "1234567890");
        createQRCode(sBarcode);
    }

    public void WriteSetting()
    {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("MY_BAR1", sBarcode);
        // commit writes before returning; its success result is ignored.
        editor.commit();
    }
}
