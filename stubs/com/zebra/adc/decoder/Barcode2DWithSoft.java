/*
 * Stand-in for the CipherLab 2D decoder library (a scanner device's library that no registry
 * serves): only the members this app calls, so that its code runs without the device.
 */
package com.zebra.adc.decoder;

import android.content.Context;

public class Barcode2DWithSoft {
    public interface ScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    private static Barcode2DWithSoft instance;
    public ScanCallback callback;

    public static Barcode2DWithSoft getInstance() {
        if (instance == null) instance = new Barcode2DWithSoft();
        return instance;
    }

    public boolean open(Context context) {
        return true;
    }

    public void setParameter(int parameter, int value) {
    }

    public void setScanCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** The laser engine is the device: nothing is read here. */
    public void scan() {
    }

    public void stopScan() {
    }

    public void close() {
    }
}
