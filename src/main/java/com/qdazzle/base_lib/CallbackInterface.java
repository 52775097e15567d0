/*
 * Lets the library run a named function on a named game object and get a string back.
 */
package com.qdazzle.base_lib;

// How the library calls back into the game: a game object's name and the function to run.
public interface CallbackInterface {
    String callbackToGame(String gameObjectName, String strFunction);
}
