// Stand-in for the debug log of the ijkplayer library (tv.danmaku.ijk.media.player.pragma), which no
// registry serves: the error line that the people group helper writes, handed to android.util.Log.
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public class DebugLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
