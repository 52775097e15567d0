/*
 * Reports the app's current memory use as the Java heap in use plus native heap allocations.
 */
package com.qdazzle.base_lib;

import android.content.Context;
import android.os.Debug;

// What the device tells of the app.
public class DeviceInfoManager {
    // The memory the app uses now (Java heap and native heap), in MB.
    public static double getRunningMemory(Context context) {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory() + Debug.getNativeHeapAllocatedSize();
        // Divides the byte count by 1048576; for example, 52428800 bytes gives 50.0.
        return used / (1024.0 * 1024.0);
    }
}
