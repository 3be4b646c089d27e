/*
 * Stand-in for the Honeywell AIDC SDK (a scanner device's library that no registry serves):
 * only the members this app calls, so that its code runs without the device.
 */
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
}
