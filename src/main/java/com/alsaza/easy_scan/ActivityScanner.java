/*
 * Records scans as rows with qty 0. The send menu item passes GVar.server_port_scanner and a
 * callback to SendExport; the callback sets qty to 1 on every stored row and reloads. With
 * GVar.is_not_repeat set, a barcode already stored is refused with a warning sound. Rows shown
 * come from DbManager through Refresh into the list the adapter reads.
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
 * 扫描枪：扫描存为数量 0，发送到电脑后置为 1（显示 OK）。
 */
public class ActivityScanner extends ScanActivity {
    DbManager dbManager = DbManager.getInstance();
    List<Contract_rec.Rec_Scanner> mList = new ArrayList<>();
    AdapterScanner adapter;
    TextView txtCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new AdapterScanner(this, mList);
        adapter.setOnItemClickListener((view, id) -> ConfirmDelete(() -> {
            dbManager.Scanner_Delete(Integer.parseInt(id));
            Refresh();
        }));
        txtCnt = InitView(R.layout.activity_scanner, adapter);
        Refresh();
    }

    void Refresh() {
        mList.clear();
        mList.addAll(dbManager.Scanner_Query());
        adapter.notifyDataSetChanged();
        txtCnt.setText("记录数：" + dbManager.Scanner_Count());
    }

    @Override
    public void HandleBarcode(String data) {
        if (GVar.is_not_repeat && dbManager.Scanner_IsRecExist(data)) {
            SoundUtils.getInstance().playWarning();
            return;
        }
        Contract_rec.Rec_Scanner rec = new Contract_rec.Rec_Scanner();
        rec.barcode = data;
        // 0 marks a row not yet sent; the send callback raises it to 1.
        rec.qty = 0;
        rec.scan_date = ScanDate();
        dbManager.Scanner_Add(rec);
        Refresh();
        SoundUtils.getInstance().playSuccess();
    }

    @Override
    public void ExportTxt() {
        List<String> lines = new ArrayList<>();
        for (Contract_rec.Rec_Scanner rec : mList) {
            lines.add(rec.barcode + "," + rec.qty + "," + rec.scan_date);
        }
        WriteExport("scanner.txt", lines);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item is handled before MenuAction, which receives the remaining items along
        // with this mode's settings layout.
        if (item.getItemId() == R.id.action_send_scan) {
            SendExport(GVar.server_port_scanner, () -> {
                // Each row the query returns is updated one by one, then Refresh reloads mList so
                // the adapter shows the new quantities.
                for (Contract_rec.Rec_Scanner rec : dbManager.Scanner_Query()) {
                    rec.qty = 1;
                    dbManager.Scanner_Update(rec);
                }
                Refresh();
            });
            return true;
        }
        return MenuAction(item, R.layout.activity_setting_scanner, () -> {
            dbManager.Scanner_Clear();
            Refresh();
        }) || super.onOptionsItemSelected(item);
    }
}
