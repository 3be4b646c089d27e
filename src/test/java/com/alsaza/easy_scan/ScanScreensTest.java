/*
 * Runs each scanning screen end to end against a ComsysServer on this machine. Scans arrive as
 * camera results or as Newland broadcasts. The tests check the counter, the list rows, the sounds
 * played, the exported file and what reaches the server. Before each test the server starts on a
 * free port, GVar's two ports point at it, and the preferences are written. Only then does the
 * main screen start, so it loads those values. The server is closed after each test.
 */
package com.alsaza.easy_scan;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsaza.easy_scan.data.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import comsys.ComsysServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanScreensTest extends AppSetup {

    @Rule
    public TemporaryFolder pc = new TemporaryFolder();
    ServerSocket server;
    ActivityMain main;

    /** The PC program stand-in on this machine, and server_ip pointed at it in the settings. */
    @Before
    public void startPcProgram() throws Exception {
        server = ComsysServer.start(0, pc.getRoot());
        // Both ports point at the one server. The ports live in GVar, not in the preferences.
        GVar.server_port = server.getLocalPort();
        GVar.server_port_scanner = server.getLocalPort();
        // The preferences cut a 4-character part from position 3 of our label (XYZM123-LOT gives
        // M123) and a 4-character part from position 0 of the customer's code. commit() writes
        // synchronously, so startMain reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_ip", "127.0.0.1").putString("material_pos", "3")
                .putString("material_len", "4").putString("cust_material_pos", "0")
                .putString("cust_material_len", "4").putBoolean("is_not_repeat", true).commit();
        main = startMain();
    }

    @After
    public void stopPcProgram() throws Exception {
        server.close();
    }

    static View row(ScanActivity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list is measured and laid out at 480 x 800, so its children are the current rows.
        // getChildAt reaches only rows placed inside that area, in on-screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(index);
    }

    static String rowText(ScanActivity screen, int index, int id) {
        return ((TextView) row(screen, index).findViewById(id)).getText().toString();
    }

    static File exported(String name) {
        // Exports go to EasyScan/<name> on external storage.
        return new File(Environment.getExternalStorageDirectory(), "EasyScan/" + name);
    }

    static List<String> export(ScanActivity screen, String name) throws Exception {
        // The toast must name the full path of the exported file. The file is then read back line
        // by line.
        shadowOf(screen).clickMenuItem(R.id.action_export);
        assertEquals("已导出：" + exported(name).getPath(), ShadowToast.getTextOfLatestToast());
        return Files.readAllLines(exported(name).toPath());
    }

    /** Deletes the first row after confirming, then clears the rest. */
    static void deleteThenClear(ScanActivity screen, int rows) {
        // Tapping a row asks whether to delete it, and confirm() presses the positive button. The
        // counter then drops by one before the clear menu item empties the list.
        row(screen, 0).performClick();
        confirm();
        assertEquals("记录数：" + (rows - 1), text(screen, R.id.txt_cnt));
        shadowOf(screen).clickMenuItem(R.id.action_clear);
        assertEquals("确定清空全部记录？", shadowOf(dialog()).getMessage());
        confirm();
        assertEquals("记录数：0", text(screen, R.id.txt_cnt));
    }

    @Test
    public void normalStoresEveryScanAndSendsTheExportToThePc() throws Exception {
        ActivityNormal screen = open(main, "简单扫描", ActivityNormal.class);
        // Simple mode stores a repeated code as a new row, so three scans give three rows.
        cameraScan(screen, "A100");
        broadcastScan(screen, "B200");
        broadcastScan(screen, "A100");
        assertEquals("记录数：3", text(screen, R.id.txt_cnt));
        assertEquals("B200", rowText(screen, 1, R.id.txt_barcode));
        // The date column is written as yyyy-MM-dd HH:mm:ss.
        assertTrue(rowText(screen, 0, R.id.txt_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(sounds().wasResourcePlayed(R.raw.success));

        List<String> lines = export(screen, "normal.txt");
        assertEquals(3, lines.size());
        // Each line starts with barcode and quantity. B200 is second in the file, as it is in the
        // list.
        assertTrue(lines.get(1).startsWith("B200,1,"));

        shadowOf(screen).clickMenuItem(R.id.action_send);
        File received = new File(pc.getRoot(), "normal.txt");
        // Sending runs on another thread. A dialog titled 发送 means it has finished, and the file
        // on the server must then match the export byte for byte.
        waitFor(() -> dialog() != null && "发送".contentEquals(shadowOf(dialog()).getTitle()));
        assertArrayEquals(Files.readAllBytes(exported("normal.txt").toPath()), Files.readAllBytes(received.toPath()));
        deleteThenClear(screen, 3);
    }

    @Test
    public void sendWithThePcProgramStoppedShowsTheConnectionError() throws Exception {
        ActivityNormal screen = open(main, "简单扫描", ActivityNormal.class);
        cameraScan(screen, "A100");
        // With the server closed the connection fails. The error dialog names the server_ip taken
        // from the preferences.
        server.close();
        shadowOf(screen).clickMenuItem(R.id.action_send);
        waitFor(() -> dialog() != null && "错误".contentEquals(shadowOf(dialog()).getTitle()));
        assertEquals("无法连接至服务器：127.0.0.1", shadowOf(dialog()).getMessage());
        assertTrue(sounds().wasResourcePlayed(R.raw.warning));
    }

    @Test
    public void noRepeatRefusesAStoredBarcode() throws Exception {
        ActivityNoRepeat screen = open(main, "去重扫描", ActivityNoRepeat.class);
        cameraScan(screen, "A100");
        // The repeated A100 is refused with the warning sound and is not stored, so three scans
        // give two rows.
        broadcastScan(screen, "A100");
        assertTrue(sounds().wasResourcePlayed(R.raw.warning));
        broadcastScan(screen, "B200");
        assertEquals("记录数：2", text(screen, R.id.txt_cnt));
        List<String> lines = export(screen, "norepeat.txt");
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith("B200,1,"));
        deleteThenClear(screen, 2);
    }

    @Test
    public void accumAddsOneToAStoredBarcode() throws Exception {
        ActivityAccum screen = open(main, "累加扫描", ActivityAccum.class);
        cameraScan(screen, "A100");
        // Each repeat adds 1 to the stored quantity. A100 three times gives 3 and B200 gives 1,
        // and A100 keeps row 0.
        broadcastScan(screen, "A100");
        broadcastScan(screen, "B200");
        broadcastScan(screen, "A100");
        assertEquals("记录数：2", text(screen, R.id.txt_cnt));
        assertEquals("3", rowText(screen, 0, R.id.txt_qty));
        assertEquals("1", rowText(screen, 1, R.id.txt_qty));
        assertTrue(export(screen, "accum.txt").get(0).startsWith("A100,3,"));
        deleteThenClear(screen, 2);
    }

    @Test
    public void samePairsOurLabelWithTheCustomersCode() throws Exception {
        ActivitySame screen = open(main, "多码同品", ActivitySame.class);
        // XYZM123-LOT is our label and cuts to M123. The screen holds the label and plays the
        // query sound while it waits for the customer code.
        cameraScan(screen, "XYZM123-LOT");
        assertEquals("XYZM123-LOT", text(screen, R.id.txt_barcode_std));
        assertTrue(sounds().wasResourcePlayed(R.raw.query));
        // M123 matches the held M123, so the pair is stored as OK and the held label is cleared.
        broadcastScan(screen, "M123");
        assertEquals("", text(screen, R.id.txt_barcode_std));
        broadcastScan(screen, "XYZM123-LOT");
        // M124 against M123 does not match, so this second pair is stored as NG.
        broadcastScan(screen, "M124");
        assertEquals("记录数：2", text(screen, R.id.txt_cnt));
        // newest first
        assertEquals("NG", rowText(screen, 0, R.id.txt_qty));
        assertEquals("OK", rowText(screen, 1, R.id.txt_qty));
        assertEquals("XYZM123-LOT", rowText(screen, 1, R.id.txt_barcode_std));
        // The first 20 characters of the newest line: label, customer code and result.
        assertEquals("XYZM123-LOT,M124,NG,", export(screen, "same.txt").get(0).substring(0, 20));
        deleteThenClear(screen, 2);
    }

    @Test
    public void sameRefusesAStoredPairWhenRepeatsAreOff() throws Exception {
        ActivitySame screen = open(main, "多码同品", ActivitySame.class);
        // is_not_repeat is true from the preferences, so the second identical pair is not stored.
        // Once it is false, the same pair is stored again.
        for (int i = 0; i < 2; i++) {
            broadcastScan(screen, "XYZM123");
            broadcastScan(screen, "M123");
        }
        assertEquals(1, DbManager.getInstance().Same_Count());
        GVar.is_not_repeat = false;
        broadcastScan(screen, "XYZM123");
        broadcastScan(screen, "M123");
        assertEquals(2, DbManager.getInstance().Same_Count());
    }

    @Test
    public void sameComparesPartsCutShortAtTheCodesEnd() {
        // Material takes len characters from pos and stops at the code's end. XYZM1 from 3 gives
        // M1, and a code shorter than pos gives an empty string.
        assertEquals("M1", ActivitySame.Material("XYZM1", 3, 4));
        assertEquals("", ActivitySame.Material("XY", 3, 4));
        assertEquals("XYZM", ActivitySame.Material("XYZM123", 0, 4));
    }

    @Test
    public void scannerSendsToItsPortAndMarksTheRecordsSent() throws Exception {
        ActivityScanner screen = open(main, "扫描枪", ActivityScanner.class);
        // Repeats are off in this mode's settings, so the second A100 is not stored.
        cameraScan(screen, "A100");
        broadcastScan(screen, "A100");
        broadcastScan(screen, "B200");
        assertEquals("记录数：2", text(screen, R.id.txt_cnt));
        // The qty column stays empty until a record has been sent. After action_send_scan the send
        // thread marks each sent row OK.
        assertEquals("", rowText(screen, 0, R.id.txt_qty));
        shadowOf(screen).clickMenuItem(R.id.action_send_scan);
        waitFor(() -> "OK".equals(rowText(screen, 1, R.id.txt_qty)));
        assertEquals("OK", rowText(screen, 0, R.id.txt_qty));
        // The server side writes scanner.txt, and it begins with the first record, A100.
        assertEquals("A100,0,", new String(Files.readAllBytes(new File(pc.getRoot(), "scanner.txt").toPath())).substring(0, 7));
        deleteThenClear(screen, 2);
    }

    @Test
    public void modeSettingsOpenFromTheMenuAndReloadGVarOnReturn() throws Exception {
        ActivityScanner screen = open(main, "扫描枪", ActivityScanner.class);
        shadowOf(screen).clickMenuItem(R.id.action_setting);
        // The intent the menu item starts makes the settings screen show the scanner fragment,
        // which has two preferences.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivitySettingMain settings = Robolectric.buildActivity(ActivitySettingMain.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.fragment_setting);
        assertTrue(fragment instanceof FragSettingScanner);
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("127.0.0.1", fragment.findPreference("server_ip").getSummary());
        ((TwoStatePreference) fragment.findPreference("is_not_repeat")).setChecked(false);
        // Delivering the result reloads GVar. Repeats are now allowed, so two A100 scans give two
        // rows.
        shadowOf(screen).receiveResult(intent, 0, null);
        assertFalse(GVar.is_not_repeat);
        broadcastScan(screen, "A100");
        broadcastScan(screen, "A100");
        assertEquals("记录数：2", text(screen, R.id.txt_cnt));
    }
}
