/*
 * InitSmallPackageConfig walks assets/cache recursively and stores each file's asset path, such as
 * cache/js/main.js, in a set. InSmallPackageConfig then tells whether a requested path is in that
 * set. GetMIMEType picks a content type from the extension. Lookups made before init always return
 * false.
 */
package com.qdazzleh5;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// The small package: game files bundled in the app under assets/cache, answered without the network.
public class SmallPackageConfig {
    private static final Set<String> sFiles = new HashSet<>();
    private static final Map<String, String> sMimeTypes = new HashMap<>();

    static {
        sMimeTypes.put("html", "text/html");
        sMimeTypes.put("js", "application/javascript");
        sMimeTypes.put("css", "text/css");
        sMimeTypes.put("json", "application/json");
        sMimeTypes.put("png", "image/png");
        sMimeTypes.put("jpg", "image/jpeg");
        sMimeTypes.put("jpeg", "image/jpeg");
    }

    public static void InitSmallPackageConfig(Context context) {
        synchronized (sFiles) {
            sFiles.clear();
            try {
                addFiles(context.getAssets(), "cache");
            } catch (IOException e) {
                Log.e("SmallPackageConfig", "can't list assets/cache", e);
            }
        }
    }

    private static void addFiles(AssetManager assets, String dir) throws IOException {
        String[] names = assets.list(dir);
        // AssetManager.list returns an empty array for a file, so an entry without children is
        // taken as a file; an empty folder is added the same way.
        if (names == null || names.length == 0) {
            sFiles.add(dir);
            return;
        }
        for (String name : names) {
            addFiles(assets, dir + "/" + name);
        }
    }

    public static boolean InSmallPackageConfig(String assetPath) {
        synchronized (sFiles) {
            return sFiles.contains(assetPath);
        }
    }

    public static String GetMIMEType(String path) {
        // Takes the lower-cased text after the last dot; for example, logo.PNG gives image/png,
        // and an unknown or missing extension gives application/octet-stream.
        String type = sMimeTypes.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }
}
