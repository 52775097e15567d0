// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.listener;

import java.util.HashMap;

public interface GamedreamerLocalInfoListener {
    void onLocalInfo(HashMap<String, Object> map);

    void onFail(String message);
}
