/*
 * Registers GetNotchLength, which returns sNotchLengthFloat as text, for example "0.0" until a
 * cutout length is stored there.
 */
package com.qdazzleh5;

import android.app.Activity;

// Platform functions of the library itself.
public class PlatformInterfaceDelegation {
    public static float sNotchLengthFloat = 0;

    public static void Init(Activity activity) {
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
            public String PlatformFunc(String jsonString, String key) {
                return String.valueOf(PlatformInterfaceDelegation.sNotchLengthFloat);
            }
        });
    }
}
