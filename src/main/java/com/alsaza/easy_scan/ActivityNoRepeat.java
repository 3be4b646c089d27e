/*
 * Stores each barcode at most once: a barcode DbManager already holds only plays a warning, and
 * otherwise it is added with qty 1 and the scan date. Refresh reloads mList, which the adapter
 * reads by reference, and the count text after every add, delete or clear. ExportTxt writes mList
 * as barcode,qty,date lines to norepeat.txt.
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
 * 去重扫描：已存的条码不再存。
 */
public class ActivityNoRepeat extends ScanActivity {
    DbManager dbManager = DbManager.getInstance();
    /**
     * Cleared and refilled in place, never replaced, because the adapter holds this same list.
     */
    List<Contract_rec.Rec_NoRepeat> mList = new ArrayList<>();
    AdapterNoRepeat adapter;
    TextView txtCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterNoRepeat(this, mList);
        // The adapter reports the record _id as a string; after confirmation that record is
        // deleted and the list reloaded.
        adapter.setOnItemClickListener((view, id) -> ConfirmDelete(() -> {
            dbManager.NoRepeat_Delete(Integer.parseInt(id));
            Refresh();
        }));
        txtCnt = InitView(R.layout.activity_norepeat, adapter);
        Refresh();
    }

    void Refresh() {
        mList.clear();
        mList.addAll(dbManager.NoRepeat_Query());
        adapter.notifyDataSetChanged();
        txtCnt.setText("记录数：" + dbManager.NoRepeat_Count());
    }

    @Override
    public void HandleBarcode(String data) {
        // The check goes to the database rather than mList, and unlike other modes it does not
        // depend on GVar.is_not_repeat.
        if (dbManager.NoRepeat_IsRecExist(data)) {
            SoundUtils.getInstance().playWarning();
            return;
        }
        Contract_rec.Rec_NoRepeat rec = new Contract_rec.Rec_NoRepeat();
        rec.barcode = data;
        rec.qty = 1;
        rec.scan_date = ScanDate();
        dbManager.NoRepeat_Add(rec);
        Refresh();
        SoundUtils.getInstance().playSuccess();
    }

    @Override
    public void ExportTxt() {
        List<String> lines = new ArrayList<>();
        for (Contract_rec.Rec_NoRepeat rec : mList) {
            lines.add(rec.barcode + "," + rec.qty + "," + rec.scan_date);
        }
        WriteExport("norepeat.txt", lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sub, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuAction(item, R.layout.activity_setting_norepeat, () -> {
            dbManager.NoRepeat_Clear();
            Refresh();
        }) || super.onOptionsItemSelected(item);
    }
}
