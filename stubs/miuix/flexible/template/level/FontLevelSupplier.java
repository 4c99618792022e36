package miuix.flexible.template.level;

import android.content.Context;

/**
 * Stand-in for the vendor UI SDK's font level: level 2 when the user's font scale is large (1.3 or more), else 1.
 */
public class FontLevelSupplier implements LevelSupplier {
    private static final float LARGE_FONT_SCALE = 1.3f;

    private final Context mContext;

    public FontLevelSupplier(Context context) {
        mContext = context;
    }

    @Override
    public int getLevel() {
        return mContext.getResources().getConfiguration().fontScale >= LARGE_FONT_SCALE ? 2 : 1;
    }
}
