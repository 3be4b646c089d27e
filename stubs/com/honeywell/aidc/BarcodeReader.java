/*
 * Stand-in for the Honeywell AIDC SDK (a scanner device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    public final List<BarcodeListener> barcodeListeners = new ArrayList<>();
    public final List<TriggerListener> triggerListeners = new ArrayList<>();
    private boolean claimed;

    /**
     * Ignores the properties given, where the Honeywell SDK applies them to the scanner.
     */
    public void setProperties(Map<String, Object> properties) {
    }

    public void claim() throws ScannerUnavailableException {
        claimed = true;
    }

    public void release() {
        claimed = false;
    }

    public void close() {
        release();
    }

    public void addBarcodeListener(BarcodeListener listener) {
        barcodeListeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
        triggerListeners.add(listener);
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }

    public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (!claimed) throw new ScannerNotClaimedException();
    }

    public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (!claimed) throw new ScannerNotClaimedException();
    }

    public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException {
        if (!claimed) throw new ScannerNotClaimedException();
    }
}
