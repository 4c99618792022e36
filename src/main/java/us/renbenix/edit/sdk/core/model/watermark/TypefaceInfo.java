package us.renbenix.edit.sdk.core.model.watermark;

import android.content.Context;
import android.graphics.Typeface;

import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * One font file under the assets folder watermark/font; its name (the file name without its
 * extension) is the one that a text mark's font name refers to.
 */
public class TypefaceInfo {
    private final String mFileName;
    private final String mName;
    private Typeface mTypeface;

    public TypefaceInfo(String fileName) {
        mFileName = fileName;
        int dot = fileName.lastIndexOf('.');
        mName = dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** Loads the font from the assets; it stays null when the file is no font. */
    public void loadTypeface(Context context) {
        try {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "watermark/font/" + mFileName);
        } catch (RuntimeException e) {
            SdkLog.e("Failed load typeface:" + mFileName + "," + e.getMessage());
        }
    }

    public String getName() {
        return mName;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
