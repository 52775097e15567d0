/*
 * Holds one game callback in a static field; a later init replaces it.
 */
package com.qdazzle.base_lib;

// Keeps the game's callback for the library.
public class CallbackToGame {
    private static CallbackInterface sCallback;

    public static void init(CallbackInterface callback) {
        sCallback = callback;
    }
}
