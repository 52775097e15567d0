/*
 * Writes the message to Android's log at info level under the given tag.
 */
package com.qdazzle.base_lib;

// The library's log.
public class QLog {
    public static void Log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
