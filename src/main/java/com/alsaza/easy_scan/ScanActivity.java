/*
 * Gives an activity base class that gathers barcode input from several kinds of handheld scanner
 * and from the camera, and hands every decoded string to the subclass through HandleBarcode.
 * onCreate builds the broadcast receivers, filters and vendor objects, and onResume and onPause
 * register and release them in matching pairs, with the vendor-specific parts chosen by
 * GVar.HardWare. Camera scanning and export both check a runtime permission first; when it is
 * missing, the work is resumed in onRequestPermissionsResult. The record-screen helpers build the
 * list view, write an export file under external storage, send it from a background thread and
 * route menu actions, with sExportPath carrying the last export path between WriteExport and
 * SendExport.
 */
package com.alsaza.easy_scan;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IScanListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaza.veclib.PubUtils;
import com.example.iscandemo.iScanInterface;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.king.zxing.CaptureActivity;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply HandleBarcode, the single sink for every decode path, and ExportTxt, which
 * RequestExport and the file-permission callback run once storage access is granted.
 */
public abstract class ScanActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * 基础设置
     */
    public abstract void HandleBarcode(String data);

    public abstract void ExportTxt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ////////////////////////////////////////////////初始化接收信息 - 可启用
        //初始化 iWrist
        CreateReceiverIWrist();
        // The action matches the one that onResume asks the iWrist scanner service to broadcast,
        // so the filter and that configuration must be kept in step.
        mFilter_IWrist = new IntentFilter("com.android.server.scannerservice.broadcast");

        //初始化 接收器 Newland
        CreateReceiverNewland();
        mFilter_NewLand = new IntentFilter("nlscan.action.SCANNER_RESULT");
        //Urovo
        CreateReceiverUrovo();
        mFilter_Urovo = new IntentFilter("android.intent.ACTION_DECODE_DATA");
        //Moby
        mReceiver_Moby = new ScanActivity.DecodeReceiver_Moby();
        // Unlike the other broadcast scanners, Moby uses a named inner class, and its filter takes
        // the action from that class's constant.
        mFilter_Moby = new IntentFilter(ScanActivity.DecodeReceiver_Moby.ACTION_BROADCAST_RECEIVER);
        //Honeywell
        if (GVar.HardWare == GVar.HoneyWell_EDA50K) {
            // The Honeywell reader is taken from ActivityMain rather than created here, and it may
            // be null, which is why onResume and onPause test it before use.
            barcodeReader_HoneyWell = ActivityMain.getBarcodeObject();
        }

        //CipherLab
        if (GVar.HardWare == GVar.CW_X70) {
            barcode2DWithSoft_CW = Barcode2DWithSoft.getInstance();
            // The callback is built once here and attached to the CipherLab engine on each scan in
            // ScanBarcode.
            CreateScanCallBack();
        }

        //iData
        if (GVar.HardWare == GVar.IDATA) {
            // The iData listener is built here but only registered with the interface in onResume.
            miScanInterface_IData = new iScanInterface(this);
            CreateListener_IDATA();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////// 解码部分开始

    /**
     * Honeywell
     */
    //Honeywell解码对象
    private BarcodeReader barcodeReader_HoneyWell;

    /**
     * The reader's event can arrive off the main thread, so decoding and HandleBarcode are posted
     * to the UI thread.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is encoded to bytes with the event's charset and then decoded again
                // with that same charset before it is delivered.
                byte[] barcodeData = event.getBarcodeData().getBytes(event.getCharset());
                try {
                    String Barcode = new String(barcodeData, event.getCharset());
                    HandleBarcode(Barcode);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * The trigger state drives aim, light and decode together, so pressing the trigger switches
     * all three on and releasing it switches them off.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        try {
            barcodeReader_HoneyWell.aim(event.getState());
            barcodeReader_HoneyWell.light(event.getState());
            barcodeReader_HoneyWell.decode(event.getState());
        } catch (ScannerNotClaimedException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A failed read is received but produces no action.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent arg0) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Newland
     */
    IntentFilter mFilter_NewLand = null;
    BroadcastReceiver mReceiver_NewLand = null;

    /**
     * A Newland broadcast is passed on only when SCAN_STATE equals "ok" and SCAN_BARCODE1 is
     * present; any other state is ignored.
     */
    public void CreateReceiverNewland() {
        mReceiver_NewLand = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String str = intent.getStringExtra("SCAN_BARCODE1");
                String status = intent.getStringExtra("SCAN_STATE");
                if ("ok".equals(status)) {
                    if (str == null) {
                        return;
                    }
                    HandleBarcode(str);
                }
            }
        };
    }

    /**
     * Urovo
     */
    BroadcastReceiver mReceiver_Urovo = null;
    IntentFilter mFilter_Urovo = null;

    public void CreateReceiverUrovo() {
        mReceiver_Urovo = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                byte[] barcode = intent.getByteArrayExtra("barcode");
                int barcodeLen = intent.getIntExtra("length", 0);
                // Rejects a missing array and any length outside 0..array size. For a 10-byte
                // array, a length of 8 decodes the first 8 bytes and a length of 12 drops the
                // broadcast; if the length extra is absent it defaults to 0, so an empty string is
                // delivered.
                if (barcode == null || barcodeLen < 0 || barcodeLen > barcode.length) {
                    return;
                }
                String data = new String(barcode, 0, barcodeLen);
                HandleBarcode(data);
            }
        };
    }

    /**
     * iWrist
     */
    BroadcastReceiver mReceiverIWrist = null;
    IntentFilter mFilter_IWrist = null;

    /**
     * The iWrist extra key "scannerdata_vec" is the one that onResume tells the scanner service to
     * use.
     */
    public void CreateReceiverIWrist() {
        mReceiverIWrist = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String bar_code = intent.getStringExtra("scannerdata_vec");
                HandleBarcode(bar_code);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the scanner service to publish results under the action and extra key that the
        // iWrist receiver listens for, and resends this request on every resume.
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("action_barcode_broadcast", "com.android.server.scannerservice.broadcast");
        intent.putExtra("key_barcode_broadcast", "scannerdata_vec");
        sendBroadcast(intent);

        // All four receivers and filters were created in onCreate, so they are not null here; each
        // registration is undone in onPause.
        registerReceiver(mReceiverIWrist, mFilter_IWrist);
        registerReceiver(mReceiver_NewLand, mFilter_NewLand);
        registerReceiver(mReceiver_Urovo, mFilter_Urovo);
        registerReceiver(mReceiver_Moby, mFilter_Moby);
        if (GVar.HardWare == GVar.HoneyWell_EDA50K) {
            if (barcodeReader_HoneyWell != null) {
                // register bar code event listener
                try {
                    // The scanner is claimed before listeners are added, and onPause removes the
                    // listeners before it releases the claim.
                    barcodeReader_HoneyWell.claim();
                    barcodeReader_HoneyWell.addBarcodeListener(this);

                    barcodeReader_HoneyWell.addTriggerListener(this);
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (GVar.HardWare == GVar.CW_X70) {
            if (barcode2DWithSoft_CW != null) {
                // The engine is opened on every resume and closed on every pause; the parameters
                // are applied only when opening succeeds.
                boolean bIsOpen = barcode2DWithSoft_CW.open(this);
                if (bIsOpen) {
                    barcode2DWithSoft_CW.setParameter(6, 1);
                    barcode2DWithSoft_CW.setParameter(22, 0);
                    barcode2DWithSoft_CW.setParameter(23, 55);
                    barcode2DWithSoft_CW.setParameter(402, 1);

                }
            }
        }

        // The iData listener is registered only for that hardware, matching the unregister call in
        // onPause.
        if (GVar.HardWare == GVar.IDATA) {
            miScanInterface_IData.registerScan(mReceiver_IData);
        }
    }

    /**
     * Mirrors onResume: the four receivers are unregistered, and each hardware branch releases
     * what its onResume branch acquired.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiverIWrist);
        unregisterReceiver(mReceiver_NewLand);
        unregisterReceiver(mReceiver_Urovo);
        unregisterReceiver(mReceiver_Moby);
        if (GVar.HardWare == GVar.HoneyWell_EDA50K) {
            if (barcodeReader_HoneyWell != null) {
                barcodeReader_HoneyWell.removeBarcodeListener(this);
                barcodeReader_HoneyWell.removeTriggerListener(this);
                barcodeReader_HoneyWell.release();
            }
        }

        if (GVar.HardWare == GVar.CW_X70) {
            if (barcode2DWithSoft_CW != null) {
                barcode2DWithSoft_CW.stopScan();
                barcode2DWithSoft_CW.close();
            }
        }

        if (GVar.HardWare == GVar.IDATA) {
            miScanInterface_IData.unregisterScan(mReceiver_IData);
        }
    }

    /**
     * CipherLab
     */
    Barcode2DWithSoft barcode2DWithSoft_CW = null;
    public Barcode2DWithSoft.ScanCallback ScanBack_CW = null;

    /**
     * Starts a decode on the CipherLab engine and then sets ScanBack_CW as its callback; results
     * reach HandleBarcode through onScanComplete.
     */
    private void ScanBarcode() {
        if (barcode2DWithSoft_CW != null) {
            barcode2DWithSoft_CW.scan();
            barcode2DWithSoft_CW.setScanCallback(ScanBack_CW);
        }

    }

    //添加SCNN按钮支持
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (GVar.HardWare == GVar.CW_X70) {
            // Only the first key-down event starts a scan, so holding key 139 or Enter does not
            // restart it on auto-repeat; other keys and other hardware fall through to the default
            // handling.
            if ((keyCode == 139 || keyCode == KeyEvent.KEYCODE_ENTER) && (event.getRepeatCount() == 0)) {
                ScanBarcode();
                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (GVar.HardWare == GVar.CW_X70) {
            // Releasing key 139 stops the scan, while Enter only starts one and does not stop it.
            if (keyCode == 139 && (event.getRepeatCount() == 0)) {
                barcode2DWithSoft_CW.stopScan();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public void CreateScanCallBack() {
        ScanBack_CW = new Barcode2DWithSoft.ScanCallback() {
            @Override
            public void onScanComplete(int i, int length, byte[] bytes) {
                // Only the first length bytes of the buffer are decoded, and a zero length
                // delivers nothing.
                if (length > 0) {
                    String barcode = new String(bytes, 0, length);
                    HandleBarcode(barcode);
                }
            }
        };
    }

    /**
     * iData
     */
    private iScanInterface miScanInterface_IData = null;
    private IScanListener mReceiver_IData = null;

    /**
     * Only the first argument, the result text, is passed on; the other result fields are ignored.
     */
    public void CreateListener_IDATA() {
        mReceiver_IData = new IScanListener() {
            @Override
            public void onScanResults(String s, int i, long l, long l1, String s1) {
                HandleBarcode(s);
            }
        };
    }

    /**
     * Moby
     */

    private BroadcastReceiver mReceiver_Moby = null;
    private IntentFilter mFilter_Moby = null;

    public class DecodeReceiver_Moby extends BroadcastReceiver {
        public static final String ACTION_BROADCAST_RECEIVER = "com.android.decodewedge.decode_action";
        public static final String EXTRA_BARCODE_STRING = "com.android.decode.intentwedge.barcode_string";
        public static final String EXTRA_BARCODE_TYPE = "com.android.decode.intentwedge.barcode_type";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Data from the Moby wedge is delivered only for the expected action, and a missing
            // barcode extra is skipped.
            if (action.equals(ACTION_BROADCAST_RECEIVER)) {
                String data_str = intent.getStringExtra(EXTRA_BARCODE_STRING);

                if (data_str != null) {
                    HandleBarcode(data_str);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////// 解码部分结束

    ////////////////////////////////////////////////////////////////////////////////// 扫码部分开始
    public void RequestCameraScan() {
        // Granted opens the camera right away; denied asks for permission on API 23 and later, and
        // the answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_CAMERA. Below
        // API 23 a denied result does nothing.
        int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            CameraScan();
        } else if (permissionResult == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, GVar.REQUEST_PERMISSION_CAMERA);
            }
        } else {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same permission flow as RequestCameraScan, with ExportTxt run either right away or
     * from onRequestPermissionsResult under REQUEST_PERMISSION_FILE.
     */
    public void RequestExport() {
        int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            ExportTxt();
        } else if (permissionResult == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GVar.REQUEST_PERMISSION_FILE);
            }
        } else {
            Toast.makeText(this, "非法返回值", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the zxing capture screen for a single scan, because continuous mode is off, using
     * custom enter and exit animations; the result comes back under REQUEST_SCAN.
     */
    public void CameraScan() {
        ActivityOptionsCompat TransformOut = ActivityOptionsCompat.makeCustomAnimation(
                this,
                R.anim.in,
                R.anim.out
        );
        Intent Camera = new Intent(ScanActivity.this, CaptureActivity.class);
        Camera.putExtra(GVar.KEY_TITLE, "条码扫描");
        Camera.putExtra(GVar.KEY_IS_CONTINUOUS, false);
        ActivityCompat.startActivityForResult(this, Camera, GVar.REQUEST_SCAN, TransformOut.toBundle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings are reloaded whenever the settings screen returns, whatever its result
        // code.
        if (requestCode == GVar.REQUEST_SETTING) {
            ActivityMain.LoadSetting(this);
        }
        // A camera result is used only when the capture screen returned OK with data, and the text
        // is read from the "SCAN_RESULT" extra.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == GVar.REQUEST_SCAN) {
                String result = data.getStringExtra("SCAN_RESULT");
                HandleBarcode(result);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if (grantResults.length == 0) {
            return;
        }

        // Each request asks for one permission, so only the first grant result is checked.
        if (requestCode == GVar.REQUEST_PERMISSION_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraScan();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "没有相机权限", Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == GVar.REQUEST_PERMISSION_FILE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ExportTxt();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "没有存储权限", Toast.LENGTH_LONG).show();
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////// 扫码部分结束

    ////////////////////////////////////////////////////////////////////////////////// 记录界面共用
    public void actionRequestScan(View view) {
        RequestCameraScan();
    }

    /**
     * 记录界面：加载布局，列表用 adapter，返回记录数文本框 txt_cnt
     */
    public TextView InitView(int layout, RecyclerView.Adapter<?> adapter) {
        // The layout must contain both recycler_view and txt_cnt, because the list is wired to
        // those ids and the count view is returned to the caller.
        setContentView(layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        return findViewById(R.id.txt_cnt);
    }

    /**
     * Formats the current time as year-month-day, then 24-hour hours, minutes and seconds, in the
     * default locale.
     */
    public static String ScanDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    //最近一次导出的文件
    String sExportPath;

    /**
     * 导出：外部存储 EasyScan 目录下的 sFileName，每条记录一行
     */
    public void WriteExport(String sFileName, List<String> lines) {
        // Exports always go into the EasyScan folder at the root of external storage.
        String sDir = Environment.getExternalStorageDirectory().getPath() + "/EasyScan/";
        // The old file is deleted before it is recreated, so each export replaces the previous
        // file instead of adding to it; the lines are then written one call per entry.
        PubUtils.deletefile(sDir, sFileName);
        PubUtils.makeFilePath(sDir, sFileName);
        for (String line : lines) {
            PubUtils.writeTxtToFile(line, sDir, sFileName);
        }
        // Storing the path lets SendExport learn which file was just written, and the media scan
        // makes the file visible to other apps.
        sExportPath = sDir + sFileName;
        PubUtils.notifySystemToScan(this, sExportPath);
        PubUtils.ToastMsg(this, "已导出：" + sExportPath, Toast.LENGTH_LONG);
    }

    /**
     * 导出后在后台发送到电脑程序，送达后提示并在界面线程执行 onSent
     */
    public void SendExport(final int port, final Runnable onSent) {
        // sExportPath is cleared first so the check below shows whether this call produced a file.
        // In this class only WriteExport sets it, so if RequestExport only asks for permission,
        // the path stays null and nothing is sent.
        sExportPath = null;
        RequestExport();
        final String sPath = sExportPath;
        if (sPath == null) {
            return;
        }
        // The network send runs on a worker thread; onSent is posted back to the UI thread and
        // runs only when SendBinCh reports success.
        new Thread(() -> {
            if (PubUtils.SendBinCh(GVar.server_ip, port, sPath, this)) {
                PubUtils.UIShowMsgCh("文件已发送：" + sPath, "发送", false, this);
                if (onSent != null) {
                    runOnUiThread(onSent);
                }
            }
        }).start();
    }

    /**
     * 菜单：导出、发送、清空（确认后执行 clearData）、本模式设置（settingLayout）
     */
    public boolean MenuAction(MenuItem item, int settingLayout, PubUtils.CallBackClearData clearData) {
        // Returns true for the four menu ids handled here and false otherwise, so the caller can
        // fall back to its own handling.
        switch (item.getItemId()) {
            case R.id.action_export:
                RequestExport();
                return true;
            case R.id.action_send:
                SendExport(GVar.server_port, null);
                return true;
            case R.id.action_clear:
                PubUtils.ConfirmClearData(this, "清空", "确定清空全部记录？", clearData);
                return true;
            // The settings screen is opened for a result so that onActivityResult reloads the
            // settings under REQUEST_SETTING.
            case R.id.action_setting:
                Intent intent = new Intent(this, ActivitySettingMain.class);
                intent.putExtra(ActivitySettingMain.EXTRA_LAYOUT, settingLayout);
                startActivityForResult(intent, GVar.REQUEST_SETTING);
                return true;
            default:
                return false;
        }
    }

    /**
     * 点击记录：确认后删除
     */
    public void ConfirmDelete(PubUtils.CallBackClearData delete) {
        // Uses the same confirmation helper as clearing, so the delete callback runs only after
        // the user confirms.
        PubUtils.ConfirmClearData(this, "删除", "确定删除该记录？", delete);
    }


}
