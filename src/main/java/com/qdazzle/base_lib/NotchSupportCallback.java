/*
 * Receives NotchSupport's cutout length on the UI thread.
 */
package com.qdazzle.base_lib;

// Told the length of the screen's cutout, in dp.
public interface NotchSupportCallback {
    void cutoutLengthAndroidP(float cutoutLengthDp);
}
