// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.listener;

import java.util.HashMap;

public interface GamedreamerMemberBindListener {
    void onLogout();

    void onBind(HashMap<String, Object> map);

    void onClose();
}
