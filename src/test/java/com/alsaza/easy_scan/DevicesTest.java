/*
 * Feeds reads through the vendor scanner stubs by calling the listener or callback the app
 * registered: the Honeywell reader's listener list, the Zebra decoder's callback and the iData
 * interface's listener list. It checks the results on the screen's counter and in DbManager. It
 * also sends a file to a ComsysServer on a local port and fetches it back with PubUtils, and it
 * checks that CodeUtils gives null for empty input.
 */
package com.alsaza.easy_scan;

import android.view.KeyEvent;

import com.alsaza.easy_scan.data.DbManager;
import com.alsaza.veclib.PubUtils;
import com.king.zxing.util.CodeUtils;
import com.example.iscandemo.iScanInterface;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;

import comsys.ComsysServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hardware scanners' callbacks, and the file link to the PC program. */
public class DevicesTest extends AppSetup {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void honeywellReaderScansWhileTheScreenHoldsIt() {
        // The hardware kind is set before startMain, so the app's start code sees it. Listener 0
        // is the one the app added to the reader.
        GVar.HardWare = GVar.HoneyWell_EDA50K;
        ActivityNormal screen = open(startMain(), "简单扫描", ActivityNormal.class);
        ActivityMain.getBarcodeObject().barcodeListeners.get(0).onBarcodeEvent(new BarcodeReadEvent("H-1"));
        idle();
        assertEquals("记录数：1", text(screen, R.id.txt_cnt));
        // A GBK-tagged label with non-ASCII text has to be stored exactly as it was scanned.
        ActivityMain.getBarcodeObject().barcodeListeners.get(0).onBarcodeEvent(new BarcodeReadEvent("条码-2", Charset.forName("GBK")));
        idle();
        assertEquals("条码-2", DbManager.getInstance().Simple_Query().get(1).barcode);
        // In the stub reader, aim, light and decode throw ScannerNotClaimedException unless the
        // reader is claimed. A trigger after onPause therefore ends in this toast.
        screen.onPause();
        screen.onTriggerEvent(new TriggerStateChangeEvent(true));
        assertEquals("Scanner is not claimed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cipherLabAndIDataScansReachTheScreen() throws Exception {
        GVar.HardWare = GVar.CW_X70;
        ActivityNormal screen = open(startMain(), "简单扫描", ActivityNormal.class);
        screen.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        Barcode2DWithSoft.getInstance().callback.onScanComplete(0, 4, "C-12xx".getBytes());
        assertEquals("记录数：1", text(screen, R.id.txt_cnt));

        GVar.HardWare = GVar.IDATA;
        ActivityAccum accum = open(startMain(), "累加扫描", ActivityAccum.class);
        // The iData interface is a private field of ScanActivity, so reflection is used to reach
        // the listener that the accumulating screen registered.
        Field field = ScanActivity.class.getDeclaredField("miScanInterface_IData");
        field.setAccessible(true);
        ((iScanInterface) field.get(accum)).listeners.get(0).onScanResults("C-12", 0, 0, 0, null);
        assertEquals("C-12", DbManager.getInstance().Accum_Query().get(0).barcode);
    }

    @Test
    public void filesGoToThePcProgramAndComeBackInBlocks() throws Exception {
        File pc = folder.newFolder();
        // Port 0 lets the system choose a free port. The server stores what it receives in pc and
        // serves files back from that folder.
        ServerSocket server = ComsysServer.start(0, pc);
        try {
            ActivityAbout screen = open(startMain(), "关于", ActivityAbout.class);
            byte[] data = new byte[3000];
            // Seed 7 makes the 3000 bytes identical on every run, so any difference in the copy is
            // repeatable.
            new Random(7).nextBytes(data);
            File sent = new File(folder.getRoot(), "big.bin");
            Files.write(sent.toPath(), data);
            assertTrue(PubUtils.SendBinCh("127.0.0.1", server.getLocalPort(), sent.getPath(), screen));
            assertArrayEquals(data, Files.readAllBytes(new File(pc, "big.bin").toPath()));

            // The request names big.bin, the file the send above left in pc. A fresh folder keeps
            // the fetched copy apart from the original.
            File back = new File(folder.newFolder(), "big.bin");
            assertTrue(PubUtils.RecvBinCh("127.0.0.1", server.getLocalPort(), back.getPath(), screen));
            assertArrayEquals(data, Files.readAllBytes(back.toPath()));

            File missing = new File(folder.getRoot(), "none.txt");
            // A name the server does not have gives false and a dialog. The dialog is posted, so
            // idle() runs before it is read.
            assertFalse(PubUtils.RecvBinCh("127.0.0.1", server.getLocalPort(), missing.getPath(), screen));
            idle();
            assertEquals("文件不存在", shadowOf(dialog()).getMessage());
        } finally {
            server.close();
        }
    }

    @Test
    public void codeUtilsGivesNullForWhatItCannotEncodeOrRead() throws Exception {
        // Encoding empty text gives null. An empty file is not a picture, so parsing it also gives
        // null.
        assertNull(CodeUtils.createQRCode("", 400, null));
        assertNull(CodeUtils.parseCode(folder.newFile().getPath()));
    }
}
