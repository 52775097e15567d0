// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.listener;

import com.gd.sdk.dto.Server;

public interface GamedreamerCheckServerListener {
    void onCheckServer(Server server);
}
