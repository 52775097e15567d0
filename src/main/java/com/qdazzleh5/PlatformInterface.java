/*
 * Takes the page's JSON string and key and returns a string to the page.
 */
package com.qdazzleh5;

// A platform function that the page calls by name through common_sdk.callPlatformFunc.
public interface PlatformInterface {
    String PlatformFunc(String jsonString, String key);
}
