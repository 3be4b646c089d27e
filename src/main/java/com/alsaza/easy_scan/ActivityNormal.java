/*
 * Stores a new row for every scan, with qty 1 and the scan date, and never checks for repeats.
 * Refresh reloads mList in place and takes the count from a separate DbManager query; the adapter
 * reads that same list, so its rows change only after Refresh. ExportTxt writes the rows last
 * loaded to normal.txt, and the options menu passes this mode's settings layout and a clear action
 * to MenuAction.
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
 * 简单扫描：每次扫描各存一条。
 */
public class ActivityNormal extends ScanActivity {
    DbManager dbManager = DbManager.getInstance();
    List<Contract_rec.Rec_Simple> mList = new ArrayList<>();
    AdapterNormal adapter;
    TextView txtCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterNormal(this, mList);
        adapter.setOnItemClickListener((view, id) -> ConfirmDelete(() -> {
            dbManager.Simple_Delete(Integer.parseInt(id));
            Refresh();
        }));
        // InitView needs the adapter already built, and txtCnt must be set before Refresh writes
        // to it.
        txtCnt = InitView(R.layout.activity_normal, adapter);
        Refresh();
    }

    void Refresh() {
        mList.clear();
        mList.addAll(dbManager.Simple_Query());
        adapter.notifyDataSetChanged();
        txtCnt.setText("记录数：" + dbManager.Simple_Count());
    }

    @Override
    public void HandleBarcode(String data) {
        Contract_rec.Rec_Simple rec = new Contract_rec.Rec_Simple();
        rec.barcode = data;
        rec.qty = 1;
        rec.scan_date = ScanDate();
        dbManager.Simple_Add(rec);
        Refresh();
        SoundUtils.getInstance().playSuccess();
    }

    @Override
    public void ExportTxt() {
        List<String> lines = new ArrayList<>();
        for (Contract_rec.Rec_Simple rec : mList) {
            lines.add(rec.barcode + "," + rec.qty + "," + rec.scan_date);
        }
        WriteExport("normal.txt", lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When MenuAction returns false, the item falls through to the default handling.
        return MenuAction(item, R.layout.activity_setting_normal, () -> {
            dbManager.Simple_Clear();
            Refresh();
        }) || super.onOptionsItemSelected(item);
    }
}
