/*
 * Stand-in for the Honeywell AIDC SDK (a scanner device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.honeywell.aidc;

import android.content.Context;

public class AidcManager {
    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    /** The device service connects at once here. */
    public static void create(Context context, CreatedCallback callback) {
        callback.onCreated(new AidcManager());
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {
    }
}
