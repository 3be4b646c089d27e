/*
 * Stand-in for the Honeywell AIDC SDK (a scanner device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.honeywell.aidc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BarcodeReadEvent {
    private final String barcodeData;
    private final Charset charset;

    public BarcodeReadEvent(String barcodeData) {
        this(barcodeData, StandardCharsets.UTF_8);
    }

    /** A label decoded by the scanner in the given charset. */
    public BarcodeReadEvent(String barcodeData, Charset charset) {
        this.barcodeData = barcodeData;
        this.charset = charset;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public Charset getCharset() {
        return charset;
    }
}
