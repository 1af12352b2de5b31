/*
 * Holds the player's fixed build tag and version strings, exposes them through static getters, and
 * logs both together under the IJKMEDIA tag.
 */
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

import cn.jiajixin.nuwa.Hack;

public class Version {
    private static final String VersionName = "WsPlayer tag: r35794";
    private static final String VersionCode = "V1.5.0";

    public Version(){
        // Keeps a reference to Nuwa's Hack class from this class
        Class<Hack> hackClass = Hack.class;
    }

    public static String getVersionName() {
        return Version.VersionName;
    }
    
    public static String getVersionCode() {
        return Version.VersionCode;
    }

    /**
     * Writes the name and then the code, separated by a space, at info level.
     */
    public static void dumpVersion() {
        Log.i("IJKMEDIA", "WsPlayer current version: " + Version.VersionName + " " + Version.VersionCode);
    }
}
