// Stand-in for the game publisher's SDK (com.gd.sdk), which no registry serves: only what BrowserActivity calls.
package com.gd.sdk.dto;

// A game server, known by its code.
public class Server {
    private String serverCode;

    public Server(String serverCode) {
        this.serverCode = serverCode;
    }

    public String toString() {
        return "Server{serverCode=" + this.serverCode + "}";
    }
}
