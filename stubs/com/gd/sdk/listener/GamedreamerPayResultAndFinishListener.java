// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.listener;

public interface GamedreamerPayResultAndFinishListener {
    void onPayResult(boolean isSuccess, int point);

    void onFinish();
}
