/*
 * Stand-in for the iData device's scan listener interface (part of that device's system, served
 * by no registry).
 */
package android.os;

public interface IScanListener {
    void onScanResults(String data, int type, long decodeTime, long keyDownTime, String imagePath);
}
