// Stand-in for ijkplayer's native player (tv.danmaku.ijk.media.player.IjkMediaPlayer); ijkplayer and its
// native libraries are served by no registry. A player is a device that is not rebuilt: this one keeps the
// options it is given and, like the AndroidMediaPlayer stand-in, plays nothing but opens its source and
// reports to the app's listeners as a real player would.
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static int logLevel;
    private final Map<String, Object> options = new HashMap<String, Object>();

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }
}
