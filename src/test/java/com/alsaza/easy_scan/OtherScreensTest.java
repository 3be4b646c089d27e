/*
 * Covers the about, my-barcode and registration screens. A QR code is checked by its content:
 * qrText waits until the image is set, saves it as a PNG and decodes it with CodeUtils. For
 * registration, GVar.sn becomes Build.SERIAL only if READ_PHONE_STATE is granted before the main
 * screen starts.
 */
package com.alsaza.easy_scan;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageView;

import com.king.zxing.util.CodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherScreensTest extends AppSetup {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The text of the QR code an ImageView shows, read back from a saved picture. */
    String qrText(ImageView view) throws Exception {
        // The QR picture can be set from another thread, so the looper is polled until a drawable
        // appears.
        waitFor(() -> view.getDrawable() != null);
        File picture = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            ((BitmapDrawable) view.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return CodeUtils.parseCode(picture.getPath());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        ActivityAbout about = open(startMain(), "关于", ActivityAbout.class);
        assertEquals("专业扫码 V1.17", text(about, R.id.txt_app_name));
    }

    @Test
    public void myBarcodeShowsTheStoredCodeAndANewScanReplacesIt() throws Exception {
        ActivityMain main = startMain();
        ActivityMyBar myBar = open(main, "我的条码", ActivityMyBar.class);
        // 1234567890 is what the screen shows before any code has been scanned.
        assertEquals("1234567890", text(myBar, R.id.txt_barcode));
        assertEquals("1234567890", qrText(myBar.findViewById(R.id.imageCode)));
        cameraScan(myBar, "MY-CODE-9");
        assertEquals("MY-CODE-9", text(myBar, R.id.txt_barcode));
        myBar.finish();
        // Reopening the screen from the menu shows that the scanned code was saved, not only
        // displayed.
        ActivityMyBar again = open(main, "我的条码", ActivityMyBar.class);
        assertEquals("MY-CODE-9", text(again, R.id.txt_barcode));
        assertEquals("MY-CODE-9", qrText(again.findViewById(R.id.imageCode)));
    }

    @Test
    public void registrationShowsTheSerialAndRefusesWrongKeysThreeTimes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityMain main = startMain();
        assertEquals(Build.SERIAL, GVar.sn);
        // IsOK is cleared so that the screen checks keys as it does for an app that is not
        // registered.
        GVar.IsOK = false;
        ActivityRegi regi = open(main, "注册", ActivityRegi.class);
        assertEquals(Build.SERIAL, text(regi, R.id.edit_sn));
        assertEquals(Build.SERIAL, qrText(regi.findViewById(R.id.imageCode)));
        // Each of the first two refused keys leaves the screen open with a toast. A third tap,
        // with the last key still in the field, closes the screen, plays the warning sound and
        // leaves IsOK false.
        for (String key : new String[]{"", "12345-67890-12345"}) {
            ((EditText) regi.findViewById(R.id.edit_key)).setText(key);
            regi.findViewById(R.id.btOK).performClick();
            assertEquals("注册码不正确", ShadowToast.getTextOfLatestToast());
            assertFalse(regi.isFinishing());
        }
        regi.findViewById(R.id.btOK).performClick();
        assertTrue(regi.isFinishing());
        assertFalse(GVar.IsOK);
        assertTrue(sounds().wasResourcePlayed(R.raw.warning));
    }
}
