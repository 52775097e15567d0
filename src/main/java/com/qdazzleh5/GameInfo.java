/*
 * Returns the game's settings from string and integer resources looked up by name. The game URL
 * comes from cdnUrl once that field is non-null, and from the game_url string otherwise.
 */
package com.qdazzleh5;

import android.content.Context;

// The game's settings, from res/values/game_info.xml.
public class GameInfo {
    // The CDN address the server hands out (BrowserActivity.DoGetRequest); it replaces game_url once set.
    public static String cdnUrl = null;

    public static String GetGameUrl(Context context) {
        return cdnUrl != null ? cdnUrl : ResUtil.getString(context, "game_url");
    }

    public static String GetAppId(Context context) {
        return ResUtil.getString(context, "app_id");
    }

    public static String GetChannelId(Context context) {
        return ResUtil.getString(context, "channel_id");
    }

    public static int GetBuildTime(Context context) {
        int id = context.getResources().getIdentifier("build_time", "integer", context.getPackageName());
        // Returns -1 when there is no build_time integer resource.
        return id == 0 ? -1 : context.getResources().getInteger(id);
    }
}
