/*
 * Keeps one row per barcode with a scan count. HandleBarcode looks the barcode up in DbManager,
 * raises qty by one on a hit or adds a row with qty 1, then reloads. Refresh clears and refills
 * mList in place, because the adapter reads that same list, and shows the count from DbManager.
 * ExportTxt writes the rows last loaded as barcode,qty,date lines to accum.txt.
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
 * 累加扫描：已存的条码数量加一，新条码数量为一。
 */
public class ActivityAccum extends ScanActivity {
    DbManager dbManager = DbManager.getInstance();
    List<Contract_rec.Rec_Accum> mList = new ArrayList<>();
    AdapterAccum adapter;
    TextView txtCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterAccum(this, mList);
        // The listener is set before InitView so that rows created for the list already carry it.
        // The id arrives as a string and is parsed back to the record _id.
        adapter.setOnItemClickListener((view, id) -> ConfirmDelete(() -> {
            dbManager.Accum_Delete(Integer.parseInt(id));
            Refresh();
        }));
        txtCnt = InitView(R.layout.activity_accum, adapter);
        Refresh();
    }

    void Refresh() {
        mList.clear();
        mList.addAll(dbManager.Accum_Query());
        adapter.notifyDataSetChanged();
        txtCnt.setText("记录数：" + dbManager.Accum_Count());
    }

    @Override
    public void HandleBarcode(String data) {
        Contract_rec.Rec_Accum rec = dbManager.Accum_Get(data);
        if (rec != null) {
            // On a repeat only qty changes, so scan_date stays the date of the first scan.
            rec.qty = rec.qty + 1;
            dbManager.Accum_Update(rec);
        } else {
            rec = new Contract_rec.Rec_Accum();
            rec.barcode = data;
            rec.qty = 1;
            rec.scan_date = ScanDate();
            dbManager.Accum_Add(rec);
        }
        Refresh();
        SoundUtils.getInstance().playSuccess();
    }

    @Override
    public void ExportTxt() {
        List<String> lines = new ArrayList<>();
        for (Contract_rec.Rec_Accum rec : mList) {
            lines.add(rec.barcode + "," + rec.qty + "," + rec.scan_date);
        }
        WriteExport("accum.txt", lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuAction(item, R.layout.activity_setting_accum, () -> {
            dbManager.Accum_Clear();
            Refresh();
        }) || super.onOptionsItemSelected(item);
    }
}
