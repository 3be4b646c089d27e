/*
 * Stand-in for the iData scanner service interface (a device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;

import java.util.ArrayList;
import java.util.List;

public class iScanInterface {
    public final List<IScanListener> listeners = new ArrayList<>();

    public iScanInterface(Context context) {
    }

    public void registerScan(IScanListener listener) {
        listeners.add(listener);
    }

    public void unregisterScan(IScanListener listener) {
        listeners.remove(listener);
    }
}
