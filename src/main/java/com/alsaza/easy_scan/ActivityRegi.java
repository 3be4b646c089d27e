/*
 * Shows the device serial number as text and as a QR code, and lets the user enter an activation
 * key by typing it, scanning it with the camera or decoding it from a picked photo. Scanning and
 * photo decoding both end in HandleBarcode, which only fills the key field. The key is checked
 * only when actionOK runs. A valid key is saved to the default shared preferences under "key" and
 * sets GVar.IsOK, which locks the key field and OK button the next time the screen is created.
 * State shared with the rest of the app lives in GVar: sn, key, IsOK and the request codes that
 * route permission and activity results.
 */
package com.alsaza.easy_scan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsaza.veclib.HelperReg;
import com.alsaza.veclib.PubUtils;
import com.alsaza.veclib.SoundUtils;
import com.king.zxing.CaptureActivity;
import com.king.zxing.util.CodeUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityRegi extends AppCompatActivity {
    private ImageView imageCode;
    EditText editTextSN;
    EditText editTextKey;
    Button buttonOK;
    /**
     * Counts failed key checks on this screen; onCreate resets it to zero, so the limit applies
     * each time the screen is opened.
     */
    int nTryTimes;
    /**
     * A single worker thread, so picked photos are decoded one after another off the UI thread; it
     * is created in onCreate and shut down in onDestroy.
     */
    private ExecutorService mThreadPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mThreadPool = Executors.newSingleThreadExecutor();

        imageCode=findViewById(R.id.imageCode);
        editTextSN=findViewById(R.id.edit_sn);
        editTextKey=findViewById(R.id.edit_key);
        buttonOK=findViewById(R.id.btOK);
        // A null key listener blocks typing, but setText still works, so the serial cannot be
        // edited yet is filled in below.
        editTextSN.setKeyListener(null);
        // Once registered, typing a key and pressing OK are locked; HandleBarcode can still write
        // into the key field because it uses setText.
        if(GVar.IsOK)  {
            editTextKey.setKeyListener(null);
            buttonOK.setEnabled(false);
        }
        editTextSN.setText(GVar.sn);
        editTextKey.setText(GVar.key);
        nTryTimes=0;
        // The QR image encodes the same serial that editTextSN shows.
        createQRCode(GVar.sn);
    }
    @Override
    protected void onDestroy() {
        // Photos still being decoded finish; the executor's thread ends with the screen.
        mThreadPool.shutdown();
        super.onDestroy();
    }
    public void actionOK(View view){
        String skey=editTextKey.getText().toString();

        // The serial, the fixed string "EasyScan" and the typed key go to HelperReg, and only a
        // true result registers the app.
        if(HelperReg.CheckActiveKeyEasy(GVar.sn,"EasyScan",skey)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            GVar.key=skey;
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("key", GVar.key);
            // commit writes synchronously, so the key is stored before the screen finishes.
            editor.commit();

            Toast.makeText(ActivityRegi.this, "注册成功", Toast.LENGTH_SHORT).show();
            SoundUtils.getInstance().playSuccess();
            GVar.IsOK=true;

            finish();
            return;
        }
        Toast.makeText(ActivityRegi.this, "注册码不正确", Toast.LENGTH_SHORT).show();
        SoundUtils.getInstance().playWarning();
        nTryTimes++;
        // Equality is enough because the screen finishes at the third failure: failures one and
        // two leave it open, and failure three closes it.
        if(nTryTimes==3) finish();


    }
    public void actionCancel(View view){
        finish();
    }

    /**
     * 生成二维码
     */
    private void createQRCode(String sval) {

        // Decoding the logo resource and encoding a 400-pixel QR bitmap run on a fresh thread;
        // views may only be touched on the UI thread, hence runOnUiThread.
        new Thread(()->{
            Bitmap bitmap = CodeUtils.createQRCode(sval, 400, BitmapFactory.decodeResource(getResources(), R.drawable.easy));
            runOnUiThread(()->{
                imageCode.setImageBitmap(bitmap);
            });

        }
        ).start();
    }
    /**
     * 扫描
     */
    public void actionRequestScan(View view) {
        // Request codes REQUEST_PERMISSION_CAMERA, REQUEST_PERMISSION_PHOTO, REQUEST_SCAN and
        // REQUEST_PHOTO must stay distinct, because the result callbacks dispatch on them.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            actionScan(view);
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // Below Android M there is no runtime permission request, so a denied check there
            // leads to no request and the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, GVar.REQUEST_PERMISSION_CAMERA);
            }

        } else {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }
    public void actionRequestPhoto(View view) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            actionScanPhoto(view);
        } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GVar.REQUEST_PERMISSION_PHOTO);
            }
        } else {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers an empty result array
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == GVar.REQUEST_PERMISSION_CAMERA) {

            // Only one permission is requested, so the first result decides; actionScan ignores
            // its View argument, so passing null is fine.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，调用API
                actionScan(null);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == GVar.REQUEST_PERMISSION_PHOTO) {

            // actionScanPhoto also ignores its View argument, so it is called with null.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，调用API
                actionScanPhoto(null);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "没有读取照片权限", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * 扫描
     */
    public void actionScan(View v){
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this,R.anim.in,R.anim.out);
        Intent intent = new Intent(this,CaptureActivity.class);
        intent.putExtra(GVar.KEY_TITLE,"条码扫描");
        intent.putExtra(GVar.KEY_IS_CONTINUOUS,false);

        // The result comes back in onActivityResult under REQUEST_SCAN as the "SCAN_RESULT" extra.
        ActivityCompat.startActivityForResult(this, intent ,GVar.REQUEST_SCAN,options.toBundle());
    }

    /**
     * 扫描图片
     */
    public void actionScanPhoto(View v){

        Intent intentPhoto = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // setDataAndType sets both values at once; calling setData and setType separately would
        // let each one clear the other.
        intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        startActivityForResult(intentPhoto ,GVar.REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans or picks, and results with no Intent, are ignored.
        if(resultCode == RESULT_OK){

            if(data == null){
                return;
            }
            switch (requestCode){
                case GVar.REQUEST_SCAN:
                    String result = data.getStringExtra("SCAN_RESULT");
                    HandleBarcode(result);
                    break;
                case GVar.REQUEST_PHOTO:
                    parsePhoto(data);
                    break;
                default:
                    break;
            }

        }
    }

    public void HandleBarcode(String Barcode) {
        // The scanned text is only placed in the field; it is not checked until the user presses
        // OK.
        editTextKey.setText(Barcode);
        SoundUtils.getInstance().playSuccess();

    }
    private void parsePhoto(Intent data) {
        // An empty or null path ends the photo scan here without any message.
        final String path = PubUtils.getImagePath(this ,data);
        Log.d("PhotoScan" ,"path:" + path);
        if(TextUtils.isEmpty(path)){
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Decoding runs on mThreadPool, and the result is passed back on the UI thread
                // because HandleBarcode changes a view.
                final String result = CodeUtils.parseCode(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HandleBarcode(result);
                    }
                });
            }
        });
    }

    /**
     * Returns the activity itself as its Context.
     */
    private Context getContext(){
        return this;
    }

}
