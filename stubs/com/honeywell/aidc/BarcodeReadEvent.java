/*
 * Stand-in for the Honeywell AIDC SDK (a scanner device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.honeywell.aidc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BarcodeReadEvent {
    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }
}
