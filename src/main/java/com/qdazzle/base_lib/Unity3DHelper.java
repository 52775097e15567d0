/*
 * Holds the game's activity for folder lookups, returns the device's language and keeps a language
 * the game sets. init must run before getSdcardCachePath.
 */
package com.qdazzle.base_lib;

import android.app.Activity;

import java.io.File;
import java.util.Locale;

// The game's activity, its language and its cache folder on the sdcard.
public class Unity3DHelper {
    private static Activity sActivity;
    private static String sLanguage;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    // The app's external cache folder, ending with a separator.
    public static String getSdcardCachePath() {
        File dir = sActivity.getExternalCacheDir();
        // When no external cache folder is available, the internal cache folder is used instead.
        if (dir == null) {
            dir = sActivity.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
