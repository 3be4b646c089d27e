/*
 * Pairs scans two at a time: the first is held as our label and the second is the customer
 * barcode. The pair is stored as OK when the material substrings cut from each, using the GVar
 * positions and lengths, are equal, and as NG otherwise. sBarcodeStd carries the state between the
 * two scans. Refresh reloads the shared mList from DbManager, and ExportTxt writes
 * label,barcode,result,date lines.
 */
package com.alsaza.easy_scan;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.alsaza.easy_scan.data.Contract_rec;
import com.alsaza.easy_scan.data.DbManager;
import com.alsaza.veclib.SoundUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多码同品：扫描交替进行，先扫我方标签，再扫客户条码；两者的物料部分相同为 OK，否则为 NG。
 */
public class ActivitySame extends ScanActivity {
    DbManager dbManager = DbManager.getInstance();
    List<Contract_rec.Rec_Same> mList = new ArrayList<>();
    AdapterSame adapter;
    TextView txtCnt;
    TextView txtBarcodeStd;
    //我方标签，扫描客户条码前不为 null
    String sBarcodeStd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterSame(this, mList);
        adapter.setOnItemClickListener((view, id) -> ConfirmDelete(() -> {
            dbManager.Same_Delete(Integer.parseInt(id));
            Refresh();
        }));
        txtCnt = InitView(R.layout.activity_same, adapter);
        txtBarcodeStd = findViewById(R.id.txt_barcode_std);
        Refresh();
    }

    void Refresh() {
        mList.clear();
        mList.addAll(dbManager.Same_Query());
        adapter.notifyDataSetChanged();
        txtCnt.setText("记录数：" + dbManager.Same_Count());
    }

    /**
     * 从 pos 起取 len 个字符，到条码末尾为止
     */
    static String Material(String barcode, int pos, int len) {
        // Clamping keeps substring from throwing: with "AB12345", pos 2 and len 3 give "123",
        // while pos 10 or a negative len give "". Two empty results are equal, so a pair with both
        // positions past the ends counts as OK.
        int start = Math.min(Math.max(pos, 0), barcode.length());
        return barcode.substring(start, Math.min(barcode.length(), start + Math.max(len, 0)));
    }

    @Override
    public void HandleBarcode(String data) {
        // Null means no label is pending, so this scan becomes the label and nothing is stored
        // yet.
        if (sBarcodeStd == null) {
            sBarcodeStd = data;
            txtBarcodeStd.setText(data);
            SoundUtils.getInstance().playQuery();
            return;
        }
        Contract_rec.Rec_Same rec = new Contract_rec.Rec_Same();
        rec.barcode_std = sBarcodeStd;
        rec.barcode = data;
        // The pending label is cleared before the repeat check, so a rejected pair also returns to
        // the first step.
        sBarcodeStd = null;
        txtBarcodeStd.setText("");
        if (GVar.is_not_repeat && dbManager.Same_IsRecExist(rec.barcode_std, rec.barcode)) {
            SoundUtils.getInstance().playWarning();
            return;
        }
        boolean same = Material(rec.barcode_std, GVar.material_pos, GVar.material_len)
                .equals(Material(rec.barcode, GVar.cust_material_pos, GVar.cust_material_len));
        // qty holds the text OK or NG here, not a count.
        rec.qty = same ? "OK" : "NG";
        rec.scan_date = ScanDate();
        dbManager.Same_Add(rec);
        Refresh();
        if (same)
            SoundUtils.getInstance().playSuccess();
        else
            SoundUtils.getInstance().playWarning();
    }

    @Override
    public void ExportTxt() {
        List<String> lines = new ArrayList<>();
        for (Contract_rec.Rec_Same rec : mList) {
            lines.add(rec.barcode_std + "," + rec.barcode + "," + rec.qty + "," + rec.scan_date);
        }
        WriteExport("same.txt", lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuAction(item, R.layout.activity_setting_same, () -> {
            dbManager.Same_Clear();
            Refresh();
        }) || super.onOptionsItemSelected(item);
    }
}
