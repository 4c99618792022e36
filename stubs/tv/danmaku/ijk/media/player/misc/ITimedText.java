// Stand-in for ijkplayer's timed-text (subtitle) item, which no registry serves.
package tv.danmaku.ijk.media.player.misc;

import android.graphics.Rect;

public interface ITimedText {
    Rect getBounds();

    String getText();
}
