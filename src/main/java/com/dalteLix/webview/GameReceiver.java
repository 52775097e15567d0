/*
 * Keeps the latest broadcast's sessionStatus extra in a static flag that other code reads.
 */
package com.dalteLix.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the publisher SDK's sign-in session broadcast: true once a player logs in, false after logout.
public class GameReceiver extends BroadcastReceiver {
    public static boolean sessionStatus = false;

    public void onReceive(Context context, Intent intent) {
        // A broadcast that lacks the extra resets the flag to false.
        sessionStatus = intent.getBooleanExtra("sessionStatus", false);
    }
}
