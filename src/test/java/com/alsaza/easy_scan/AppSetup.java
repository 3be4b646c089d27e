/*
 * Resets the app's static state before each test, as if a new process had started, and grants
 * camera and storage. It then offers static helpers that drive screens the way a user would: find
 * a button by its label, open the screen a tap starts, send a scan from the camera or from a
 * Newland broadcast, read text, confirm dialogs, and poll the main looper for work done on other
 * threads. The helpers expect activities built with setup(), so their views exist. Most helpers
 * call idle() so that posted main-thread work runs before the caller asserts.
 */
package com.alsaza.easy_scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alsaza.easy_scan.data.DbHelper;
import com.alsaza.easy_scan.data.DbManager;
import com.alsaza.veclib.SoundUtils;
import com.king.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a fresh process would start it: Robolectric keeps the app's static singletons from
 * test to test, so they are cleared here; the device grants camera and storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSetup {

    @Before
    public void freshProcess() throws Exception {
        // Sets to null each static field whose type is its own class, which is the singleton each
        // of these classes holds. The next getInstance then builds a new object instead of reusing
        // the previous test's object and database. f.set(null, null) needs the field to be static.
        for (Class<?> c : new Class<?>[]{DbManager.class, DbHelper.class, SoundUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The app writes sn itself at start. MainMenuTest expects "" when phone permission is
        // missing, so a value left by an earlier test has to be cleared here.
        GVar.sn = "";
        GVar.HardWare = 0;
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is not in this list. A test that needs it grants it before calling
        // startMain.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static ActivityMain startMain() {
        // setup() runs create, start and resume, so the returned menu has its views and receivers
        // in place.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button button(Activity activity, String label) {
        return find(activity.findViewById(android.R.id.content), label);
    }

    /**
     * Searches the tree depth first and returns the first Button whose text equals label exactly,
     * or null. A label that is not found makes the caller's click throw NullPointerException.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the button with that label and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, String label, Class<T> screen) {
        // Under Robolectric the click only records the Intent in the shadow and starts nothing.
        // The target is therefore built here from that same Intent, which keeps its extras.
        button(from, label).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the scan button; the camera screen answers with code. */
    static void cameraScan(Activity activity, String code) {
        // The app starts CaptureActivity for a result. receiveResult hands RESULT_OK, with the
        // code under SCAN_RESULT, straight to the screen's onActivityResult.
        button(activity, "扫描").performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** A Newland scanner's broadcast. */
    static void broadcastScan(Activity activity, String code) {
        // This goes through the receiver the screen registered. Delivery is posted to the main
        // looper, so idle() must run before the caller checks anything.
        activity.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_BARCODE1", code).putExtra("SCAN_STATE", "ok"));
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Gives the most recently shown dialog, or null if none has been shown yet.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm() {
        // Throws NullPointerException if no dialog has been shown. idle() runs whatever the
        // positive button posts.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ShadowSoundPool sounds() throws Exception {
        // SoundUtils keeps its SoundPool private, so it is read by reflection. The shadow can then
        // report which raw resource was played.
        Field pool = SoundUtils.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(SoundUtils.getInstance()));
    }

    /** Runs the main looper until condition holds (work done on other threads), 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep give the 10 s limit. Each round idles the looper so that
        // results posted back from worker threads are applied. The final assert fails the test if
        // the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
