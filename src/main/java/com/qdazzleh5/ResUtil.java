/*
 * Turns resource names into ids in the app's own package; getIdentifier returns 0 for a missing
 * name.
 */
package com.qdazzleh5;

import android.content.Context;

// Looks up the app's resources by name.
public class ResUtil {
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name) {
        // A missing string name gives id 0, for which getString throws
        // Resources.NotFoundException.
        return context.getString(getIdentifier(context, name, "string"));
    }
}
